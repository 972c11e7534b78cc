/*
 * Remembers which node held accessibility focus in each window and, when that window comes back,
 * finds a node with the same class and text or description and focuses it again. Focus events
 * schedule cacheFocusRunnable, which stores a NodeEntry under the current window key. Window-state
 * events set that key and schedule evictRunnable, which takes the entry out and hands it to
 * performEntryClick. Window-state events for three listed screen classes, and clicks on a matching
 * message, instead post clickReceiveRunnable after 500 ms. A config flag can make window changes
 * move the cursor to the top in place of restoring focus.
 */
package com.elvator.phoneapp.nodecache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.node.compat.tree.helper.InputFocusFinder;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.NotificationKeyHandler;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.googlecode.eyesfree.utils.NodeFilter;
import com.googlecode.eyesfree.utils.b_2;
import com.googlecode.eyesfree.utils.d_2;

import java.util.List;

@SuppressLint("NewApi")
public class EventNodeCache implements MyAccessibilityService.AccessibilityEventListener {
	/**
	 * Snapshot of a focused node, used both as the cached value and as the search criteria when
	 * restoring.
	 */
	public static class NodeEntry {
		private CharSequence className;
		private CharSequence description;
		private CharSequence text;

		public NodeEntry() {

		}

		/**
		 * Copies the fields so the reused pendingEntry can be overwritten later without changing
		 * an entry already in the cache.
		 */
		public NodeEntry(NodeEntry other) {
			this.className = other.className;
			this.text = other.text;
			this.description = other.description;
		}

		public CharSequence getClassName() {
			return this.className;
		}

		public void setClassName(CharSequence className) {
			this.className = className;
		}

		public CharSequence getDescription() {
			return this.description;
		}

		public void setDescription(CharSequence description) {
			this.description = description;
		}

		public CharSequence getText() {
			return this.text;
		}

		public void setText(CharSequence text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return "class:" + this.className + ", text:" + this.text + ", description:" + this.description;
		}
	}

	/**
	 * Keyed by "package,class" of a window; holds at most 64 windows and drops the least recently
	 * used.
	 */
	private final LruCache<String, NodeEntry> nodeCache = new LruCache<>(64);
	/**
	 * Set only by window-state events and read by both cache and evict runnables, so focus is
	 * recorded under the most recent window.
	 */
	private String currentKey = null;
	private final NodeEntry pendingEntry = new NodeEntry();
	private final Handler handler = new Handler();
	private final Runnable evictRunnable = new Runnable() {
		@Override
		public void run() {
			ProcessorEventQueue.cleanLastFocuseNode();
			// remove rather than get, so each entry is restored once; a missing key yields null,
			// which performEntryClick ignores.
			performEntryClick(nodeCache.remove(currentKey));
		}
	};

	private final Runnable jumpToTopRunnable = new Runnable() {
		@Override
		public void run() {
			ProcessorEventQueue.cleanLastFocuseNode();
			if (service.isTouchExplorationEnabled()) {
				service.getCursorController().jumpToTop();
			}
		}
	};

	/**
	 * True when the pending click came from a clicked transfer message; it selects the JSON that
	 * adds a text condition.
	 */
	private boolean transferPending = false;

	/**
	 * Joins each child's text, falling back to its description, and skips empty ones; children
	 * "OK", none and "Cancel" give "[OK, Cancel]". A leaf gives "[" plus its text, so a null text
	 * yields "[null]". Caching and matching both use it, so their strings compare equal.
	 */
	private String describeNode(AccessibilityNodeInfoCompat node) {
		StringBuilder text = null;
		int childCount = node.getChildCount();
		if (childCount > 0) {
			text = new StringBuilder();
			boolean first = true;
			for (int i = 0; i < childCount; i++) {
				CharSequence childText;
				AccessibilityNodeInfoCompat child = node.getChild(i);
				if (child != null) {
					childText = child.getText();
					if (TextUtils.isEmpty(childText)) {
						childText = child.getContentDescription();
					}

					if (!TextUtils.isEmpty(childText)) {
						if (first) {
							first = false;
							text.append(childText);
						} else {
							text.append(", " + childText);
						}
					}
					d_2.a(child);
				}
			}
			text.insert(0, "[");
			text.append("]");
		} else {
			text = new StringBuilder();
			text.append("[" + node.getText() + "]");
		}
		return text.toString();
	}

	/**
	 * Does nothing for a null entry, when the last package is the dialer, or when the root's
	 * package is ignored by NotificationKeyHandler. Otherwise it searches from the root with the
	 * filter and gives the first match accessibility focus (action 64).
	 */
	private void performEntryClick(final NodeEntry entry) {
		if (entry == null) {
			return;
		}
		if (TextUtils.equals("com.android.dialer", MyAccessibilityService.getLastPackageName())) {
			return;
		}

		AccessibilityNodeInfo root = service.getRootInActiveWindow();
		if (root != null) {
			if (root.getPackageName() != null
					&& NotificationKeyHandler.getInstance().isIgnoredPackage(root.getPackageName().toString())) {
				return;
			}

			final CharSequence targetClass = entry.getClassName();
			final CharSequence targetText = entry.getText();
			final CharSequence targetDescription = entry.getDescription();

			AccessibilityNodeInfoCompat nodeAccRoot = null;
			AccessibilityNodeInfoCompat nodeAccFind = null;

			try {
				nodeAccRoot = new AccessibilityNodeInfoCompat(root);
				NodeFilter filter = new NodeFilter() {
					@Override
					public boolean accept(Context ctx, AccessibilityNodeInfoCompat node) {
						boolean equalsClass = TextUtils.equals(node.getClassName(), targetClass);
						boolean equalsText = false;
						if (equalsClass) {
							final CharSequence nodeText = node.getText();
							final CharSequence nodeDesc = node.getContentDescription();
							CharSequence describeNodeText = nodeText;
							// Same fallback as cacheFocusRunnable, so a node with neither text nor
							// description is compared by its children summary.
							if (describeNodeText == null && nodeDesc == null) {
								describeNodeText = describeNode(node);
							}

							// Needs the same class plus matching text or description; an empty
							// value never matches, so an entry with blank fields does not pick an
							// arbitrary node.
							equalsText = (!TextUtils.isEmpty(describeNodeText) && TextUtils.equals(describeNodeText, targetText))
									|| (!TextUtils.isEmpty(node.getContentDescription())
											&& TextUtils.equals(node.getContentDescription(), targetDescription));
						}
						return equalsText;
					}
				};
				nodeAccFind = d_2.h(service, nodeAccRoot, filter);
				if (nodeAccFind != null) {
					nodeAccFind.performAction(64);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when the search throws, so both nodes are released on every path.
				d_2.a(nodeAccRoot, nodeAccFind);
			}
		}
	}

	private final Runnable clickReceiveRunnable = () -> {
		// The transfer case adds a text condition; otherwise the first childless Button with index
		// -1 is taken.
		final String json = transferPending
				? "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"\u6536\u6b3e\"}"
				: "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1}";
		final AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findNodeFromRoot(json, false);
		if (node != null) {
			// Action 64 requests accessibility focus on the found button.
			node.performAction(64);
			d_2.a(node);
		}
	};

	private final Runnable cacheFocusRunnable = new Runnable() {
		@Override
		public void run() {
			if (!TextUtils.isEmpty(currentKey)) {
				// 从窗口中查找焦点和其TEXT
				AccessibilityNodeInfoCompat findRoot = InputFocusFinder.getRootNode(service);
				AccessibilityNodeInfoCompat focusRoot = null;
				if (findRoot != null) {
					// 2 selects accessibility focus rather than input focus.
					focusRoot = findRoot.findFocus(2);
					if (focusRoot != null) {
						// 焦点节点
						final CharSequence text = focusRoot.getText();
						final CharSequence contentDescription = focusRoot.getContentDescription();

						CharSequence describeNodeText = text;
						if (describeNodeText == null && contentDescription == null) {
							describeNodeText = describeNode(focusRoot);
						}

						pendingEntry.setClassName(focusRoot.getClassName());
						pendingEntry.setText(describeNodeText);
						pendingEntry.setDescription(contentDescription);

						// A copy goes into the cache because pendingEntry is rewritten on every
						// run.
						final NodeEntry entry = new NodeEntry(pendingEntry);
						nodeCache.put(currentKey, entry);
					}
				}
				d_2.a(findRoot, focusRoot);
			}
		}
	};

	private final MyAccessibilityService service;

	public EventNodeCache(MyAccessibilityService service) {
		this.service = service;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		final int eventType = event.getEventType();

		// 进入微信红包或转账详情界面时，自动点击收款按钮
		boolean isReceiveUI = false;
		if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			final CharSequence className = event.getClassName();
			isReceiveUI = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyReceiveUI".equals(className);
			isReceiveUI = isReceiveUI || "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyNotHookReceiveUI"
					.equals(className);
			isReceiveUI = isReceiveUI || "com.tencent.mm.plugin.remittance.ui.RemittanceDetailUI"
					.equals(className);
		}
		if (isReceiveUI) {
			transferPending = false;
			// The 500 ms delay lets the screen fill before the search, and returning keeps these
			// screens out of focus caching.
			handler.postDelayed(clickReceiveRunnable, 500);
			return;
		}
		// 点击微信转账消息后，自动点击“收款”
		if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
			final List<CharSequence> texts = event.getText();
			// Matches only a click event carrying exactly three texts, with the fixed label in the
			// third place.
			if (texts != null && texts.size() == 3
					&& TextUtils.equals("微信转账", texts.get(2))) {
				transferPending = true;
				handler.postDelayed(clickReceiveRunnable, 500);
				return;
			}
		}

		// 是否启用辅助跟焦
		if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && Config.getInstance().GBool("TopAFEnable", false)) {
			// Removing before posting means a burst of window changes runs the jump only once, 100
			// ms after the last one.
			handler.removeCallbacks(jumpToTopRunnable);
			handler.postDelayed(jumpToTopRunnable, 100);
			return;
		}
		if (
			// 过滤事件类型
			b_2.a(event, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
				// 是否启用LRU焦点恢复
				&& Config.getInstance().GBool("LruAFEnable", true)
		) {
			// This package is left out of both recording and restoring.
			if (TextUtils.equals("com.dmrjkj.mmflutterclient", event.getPackageName())) {
				return;
			}
			if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				// 窗口切换后，恢复该窗口上次记录的焦点
				currentKey = event.getPackageName() + "," + event.getClassName();
				handler.removeCallbacks(evictRunnable);
				// The delay gives the new window time to build its nodes before the search runs.
				handler.postDelayed(evictRunnable, 100);
			} else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				// 记录当前窗口的焦点
				handler.removeCallbacks(cacheFocusRunnable);
				// Only the last focus event in a 100 ms burst is recorded.
				handler.postDelayed(cacheFocusRunnable, 100);
			}
		}
	}
}
