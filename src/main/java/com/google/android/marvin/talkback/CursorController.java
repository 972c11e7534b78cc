/*
 * Moves and queries the accessibility-focus "cursor" for an accessibility service, and turns
 * center-key presses into touch commands. Focus, input-focus and scroll events update shared
 * state: the granularity manager, a short history of recent trackable focused nodes, the last
 * editable node and a pending granularity-switch direction. navigateWithGranularity tries a series
 * of strategies in order: movement inside the current node, HTML element navigation for web
 * content, movement within a list with optional scrolling, plain tree traversal through
 * navigateFrom, and finally wrap-around if the edge was already reached. Key handling sends down,
 * up or tap commands as intents to a separate package, and can fall back to click actions on the
 * node. Node references obtained here are recycled in finally blocks or handed to an owner that
 * recycles them.
 */
package com.google.android.marvin.talkback;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import compat.common.accessibility.utils.ClassLoaderUtils;
import accessibility.node.compat.tree.helper.InputFocusFinder;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.NodeTextExtractor;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.GestureDispatcher;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.TouchExplorationManager;
import com.elvator.phoneapp.granularity.GranularityType;
import com.elvator.phoneapp.kc.R;
import com.google.android.marvin.utils.Role;
import com.google.android.marvin.utils.WindowManager;
import com.googlecode.eyesfree.utils.LogUtils;
import com.googlecode.eyesfree.utils.NodeFilter;
import com.googlecode.eyesfree.utils.NodeNavigator;
import com.googlecode.eyesfree.utils.NodeTraverser;
import com.googlecode.eyesfree.utils.NodeTypeChecker;
import com.googlecode.eyesfree.utils.NodeUtils;
import com.googlecode.eyesfree.utils.PreferenceUtils;
import com.googlecode.eyesfree.utils.WebNodeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CursorController implements MyAccessibilityService.AccessibilityEventListener {

	public static final int MIN_API_LEVEL = 16;

	/**
	 * Loaded by name so the class need not be on the compile path; it is passed to matchesAnyClass
	 * as one of the accepted list classes.
	 */
	private static final Class<?> CLASS_TOUCHWIZ_TWABSLISTVIEW =
			ClassLoaderUtils.loadClass("com.sec.android.touchwiz.widget.TwAbsListView");

	/**
	 * Several methods compare the direction against the literal 1 instead of these constants, so
	 * the values must stay 1 and -1. The same values are passed to NodeNavigator as its direction
	 * argument.
	 */
	private static final int NAVIGATION_DIRECTION_NEXT = 1;
	private static final int NAVIGATION_DIRECTION_PREVIOUS = -1;

	/**
	 * These four flags cache lookups for the lifetime of the process: each check runs once, and
	 * its result is reused even if the helper package is installed or removed later.
	 */
	private static boolean SystemOperationServiceSupport = false;
	private static boolean SystemOperationServiceChecked = false;
	private static boolean hasCheckedDMInstall = false;
	/**
	 * Starts as true, but isDMDeamonInstalled overwrites it with the real lookup before it is
	 * first read.
	 */
	private static boolean isDMInstalled = true;

	
	/**
	 * Accepts nodes that may scroll as lists for auto-scroll. RecyclerView variants and plain
	 * android.view.View are matched by exact class name; other nodes must match one of the listed
	 * widget classes. navigateWithGranularity combines this filter with a direction filter to find
	 * the enclosing collection.
	 */
	private static final NodeFilter FILTER_AUTO_SCROLL = new NodeFilter() {
		@Override
		public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
			final CharSequence className = node.getClassName();

			if (TextUtils.equals(className, "android.support.v7.widget.RecyclerView")
					|| TextUtils.equals(className, "androidx.recyclerview.widget.RecyclerView")
					|| TextUtils.equals(className, "com.android.internal.widget.RecyclerView")
					|| TextUtils.equals(className, "android.view.View")) {
				return true;
			}

			return NodeUtils.matchesAnyClass(context, node, AbsListView.class, AbsSpinner.class,
					ScrollView.class, HorizontalScrollView.class, CLASS_TOUCHWIZ_TWABSLISTVIEW);
		}
	};

	/**
	 * A narrower filter than FILTER_AUTO_SCROLL, used by list mode. It accepts only the two
	 * RecyclerView class names or AbsListView subclasses, so plain Views and scroll views are
	 * excluded.
	 */
	private static final NodeFilter FILTER_LIST_NODE = new NodeFilter() {
	    
		@Override
		public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
			final CharSequence className = node.getClassName();

			if (TextUtils.equals(className, "android.support.v7.widget.RecyclerView") ||
				TextUtils.equals(className, "androidx.recyclerview.widget.RecyclerView")) {
				
				return true;
			}

			return NodeUtils.matchesAnyClass(context, node, AbsListView.class);
		}
	};

	/** The accessibility service. */
	private final MyAccessibilityService mService;

	/** Controls cursor granularity. */
	private CursorGranularityManager mGranularityManager;
	/**
	 * May be null; every call site checks for null before notifying.
	 */
	private CursorControllerListener mListener;

	/**
	 * History of recent trackable focused nodes, oldest first, capped at 10 by putLastFocusNode.
	 * The list owns its nodes and recycles them on eviction. Reads and writes synchronize on the
	 * list itself.
	 */
	private final List<AccessibilityNodeInfoCompat> lastFocusWebNodes =
			new ArrayList<AccessibilityNodeInfoCompat>();

	/** The last focused editable node. */
	private AccessibilityNodeInfoCompat mLastEditable;

	/** Whether the cursor has reached the top or bottom edge. */
	private boolean mReachedEdge;

	/**
	 * Holds ACTION_NEXT_AT_MOVEMENT_GRANULARITY or ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY when
	 * navigation left a node in the middle of a granularity movement; 0 means none. The next
	 * accessibility-focus event consumes it and resets it to 0.
	 */
	private int mSwitchNodeWithGranularityDirection = 0;
	/**
	 * Time in ms of the last throttled backward scroll; attemptScrollAction refuses another one
	 * within 1000 ms of it.
	 */
	private long lastTimeAttemptScrollAction = 0;
	
	/**
	 * While true, navigateWithGranularity reports success without moving, unless full-screen
	 * reading is active. setIgnoreNavigate clears it 500 ms after setting it.
	 */
	private boolean ignoreNavigate = false;

	/**
	 * True from the moment a "down" command is sent until the matching "up" is sent or
	 * resetKeyPressed is called. It keeps repeated presses from sending more downs.
	 */
	private boolean keyPressed = false;

	/**
	 * Screen position of the last "down" command. Both values are set to -1 on each
	 * accessibility-focus event, and the release handler treats -1 as "no recorded position".
	 */
	private int keyPressedX, keyPressedY;

	/**
	 * Direction (+1 or -1) that checkScrollRunable uses once a delayed scroll completes.
	 */
	private int focusSearchDirection;

	/**
	 * Owned copy of the node that was current when an auto-scroll was started. It is released by
	 * releaseFocusNode.
	 */
	private AccessibilityNodeInfoCompat focusNode;

	/**
	 * Posted 300 ms after an auto-scroll that crossed into another collection. It moves focus
	 * onward from the saved node, but only if that node is still valid and still holds
	 * accessibility focus, so a focus change made by the user in the meantime is not overridden.
	 */
	private final Runnable checkScrollRunable = new Runnable() {

		@Override
		public void run() {
			// isNodeValid guards against a node that went stale while the runnable was waiting.
			if (NodeUtils.isNodeValid(focusNode)) {
				if (focusNode.isAccessibilityFocused()) {
					final AccessibilityNodeInfoCompat next = navigateFrom(focusNode,
							focusSearchDirection);
					// Move focus only if a target was found.
					if (next != null) {
						final boolean result = setCursor(next);
						if (result) {
							mReachedEdge = false;
						}
					}
					NodeUtils.recycle(next);
				}
			}
			// The saved node is released on every path, so each posting works on its own copy.
			releaseFocusNode();
		}
		
	};
	
	public CursorController(MyAccessibilityService service) {
		mService = service;

		mGranularityManager = new CursorGranularityManager(service);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// The focused source node feeds the granularity manager first, so that any pending
		// granularity movement below acts on the new node.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
			final AccessibilityNodeInfo sourceNode = event.getSource();
			if (sourceNode == null) {
				LogUtils.log(this, Log.WARN,
						"TYPE_VIEW_ACCESSIBILITY_FOCUSED event without a source.");
				return;
			}

			final AccessibilityNodeInfoCompat sourceNodeCompat = new AccessibilityNodeInfoCompat(
					sourceNode);

			// Must run before the pending-switch check: navigate and startFromLastNode act on
			// whatever node the manager currently tracks.
			mGranularityManager.onNodeFocused(sourceNodeCompat);

			// Continues a granularity movement that ran off the previous node. Forward movement
			// starts at the beginning of the new node. Backward movement first moves to the node's
			// end through startFromLastNode, then steps backward.
			if (mSwitchNodeWithGranularityDirection == AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY) {
				mGranularityManager.navigate(
						AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, true);
			} else if (mSwitchNodeWithGranularityDirection == AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY) {
				mGranularityManager.startFromLastNode();
				mGranularityManager.navigate(
						AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, true);
			}
			// Cleared so the pending direction applies only to the first focus event after it was
			// set.
			mSwitchNodeWithGranularityDirection = 0;

			// Ownership of sourceNodeCompat passes here: putLastFocusNode either stores it in the
			// history or recycles it.
			putLastFocusNode(sourceNodeCompat);

			// Clear the reached-edge state.
			mReachedEdge = false;
			// The old press position no longer matches the focused node, so it is reset to the -1
			// sentinel.
			keyPressedX = keyPressedY = -1;
		} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			final AccessibilityNodeInfo sourceNode = event.getSource();
			if (sourceNode == null) {
				return;
			}

			final AccessibilityNodeInfoCompat sourceNodeCompat = new AccessibilityNodeInfoCompat(
					sourceNode);

			// Only editable nodes, or nodes whose role is 4, are kept as mLastEditable; any other
			// source is recycled right away.
			if (!sourceNodeCompat.isEditable() && Role.getRole(sourceNodeCompat) != 4) {
				NodeUtils.recycle(sourceNodeCompat);
				return;
			}
			// The previous editable node is recycled before it is replaced, because this field
			// owns its node.
			NodeUtils.recycle(mLastEditable);
			mLastEditable = sourceNodeCompat;
		} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
			// A scroll event cancels any pending delayed focus move and drops the saved node.
			mService.handler.removeCallbacks(checkScrollRunable);
			releaseFocusNode();
		}
	}

	/**
	 * Asks the granularity manager to step the granularity at the cursor in the given direction.
	 * The listener hears about a change, with the hint flag set to true. Returns false if there is
	 * no cursor or the granularity did not change.
	 */
	private boolean adjustGranularity(int direction) {
		AccessibilityNodeInfoCompat current = null;

		try {
			current = getCursor();
			if (current == null) {
				return false;
			}

			final boolean changed = mGranularityManager.adjustGranularityAt(current, direction);
			if (changed && mListener != null) {
				mListener.onGranularityChanged(mGranularityManager.getCurrentGranularity(), true);
			}

			return changed;
		} finally {
			NodeUtils.recycle(current);
		}
	}

	/**
	 * Tries three strategies in turn. First, a forward move inside one specific web activity,
	 * where the cursor sits on a fixed notice text or on the node described as the continue text,
	 * clicks a node found by a JSON descriptor. Second, on API 33+ for two package names, a manual
	 * leaf-by-leaf walk replaces the HTML actions. Otherwise it performs the platform's next or
	 * previous HTML element action on the cursor.
	 */
	private boolean attemptHtmlNavigation(AccessibilityNodeInfoCompat cursor, int direction) {
		if (direction == NAVIGATION_DIRECTION_NEXT
				&& TextUtils.equals("com.tencent.mm.plugin.webview.ui.tools.WebViewUI",
						MyAccessibilityService.getCurrentClassName())) {
			if (TextUtils
					.equals(
							"该网页可能不是由微信提供，微信无法确保内容的安全性，如果要继续访问，请注意保护好个人信息。",
							cursor.getText())) {
				// The descriptor is matched by AccessibilityNodeHelper.findNodeFromRoot. The node
				// is recycled in finally whether or not the click succeeds; a failed click falls
				// through to the later strategies.
				final AccessibilityNodeInfoCompat continueBtn = AccessibilityNodeHelper.findNodeFromRoot("{\"childCount\":1,\"className\":\"android.view.View\",\"index\":3,\"desc\":\"继续访问\"}", true);
				if (continueBtn != null) {
					try {
						if (continueBtn.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)) {
							return true;
						}
					} finally {
						NodeUtils.recycle(continueBtn);
					}
				}
			} else {
				if (TextUtils.equals("继续访问", cursor.getContentDescription()) && TextUtils.equals("android.view.View", cursor.getClassName())) {
					final AccessibilityNodeInfoCompat btnBack = AccessibilityNodeHelper.findNodeFromRoot("{\"childCount\":1,\"className\":\"android.view.View\",\"desc\":\"返回\",\"index\":4}", true);
					if (btnBack != null) {
						try {
							if (btnBack.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)) {
								return true;
							}
						} finally {
							NodeUtils.recycle(btnBack);
						}
					}
				}
			}
		}
		
		// Starts from a copy of the cursor, or, if a node in the recent-focus history still
		// refreshes and equals the node recorded by ProcessorEventQueue, from that history node.
		// From there it follows NodeNavigator.findNext until it reaches a leaf with text, with a
		// description, or of class EditText that accepts focus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (Pattern.matches("^(com.tencent.mm|com.jingdong.app.mall)$", cursor.getPackageName())) {
				AccessibilityNodeInfoCompat curWebCursor = AccessibilityNodeInfoCompat.obtain(cursor);
				
				for (int i = 0; i < lastFocusWebNodes.size(); i++) {
					AccessibilityNodeInfoCompat n = lastFocusWebNodes.get(i);
					if (n.refresh() && n.equals(ProcessorEventQueue.mLastFocusedNode)) {
						curWebCursor = n;
						break;
					}
				}
				
				String lastText = null;
				String lastDesc = null;
				
				final Set<AccessibilityNodeInfoCompat> seen = new HashSet<AccessibilityNodeInfoCompat>();
				try {
										
					while(true) {
						// Moves one step in traversal order; reaching null ends the walk with
						// false.
						curWebCursor = NodeNavigator.findNext(curWebCursor, direction);
						if (curWebCursor == null) {
							break;
						}
						
						if (curWebCursor.getChildCount() == 0) {
							if (!TextUtils.isEmpty(curWebCursor.getText())) {
								lastText = curWebCursor.getText().toString().trim();
								// Reaching this fixed footer text stops the walk with false, so
								// focus is not moved onto it or past it.
								if (TextUtils.equals("网页由 mp.weixin.qq.com 提供", lastText)) {
									return false;
								}
							} else {
								lastText = null;
							}
							
							if (!TextUtils.isEmpty(curWebCursor.getContentDescription())) {
								lastDesc = curWebCursor.getContentDescription().toString().trim();
							} else {
								lastDesc = null;
							}
							
							// Focus is attempted only on leaves with something to announce or on
							// EditText. ACTION_SHOW_ON_SCREEN then scrolls the newly focused node
							// into view.
							if ((!TextUtils.isEmpty(lastText) || !TextUtils.isEmpty(lastDesc) || TextUtils.equals("android.widget.EditText", curWebCursor.getClassName()))
									&& curWebCursor.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS)) {
								curWebCursor.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN.getId());
								return true;
							}
						}
						
						// A node seen twice means the traversal is cycling, so the walk gives up.
						if (seen.contains(curWebCursor)) {
							return false;
						}
						
						seen.add(curWebCursor);
						if (curWebCursor == null) {
							break;
						}
						
						// WebNodeUtils.canContinueWeb can end the walk early at each visited node.
						if (!WebNodeUtils.canContinueWeb(curWebCursor)) {
							return false;
						}
					}
				} finally {
					NodeUtils.recycle(seen);
					NodeUtils.recycle(curWebCursor);
				}
				
				return false;
			}
		}
		
		// Move to the next or previous HTML element.
		final int action = (direction == NAVIGATION_DIRECTION_NEXT)
				? AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT
				: AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT;

		// The element-type argument is set to an empty string, and the result of the platform
		// action is returned directly.
		final Bundle arguments = new Bundle();
		arguments.putString(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_HTML_ELEMENT_STRING, "");

		return cursor.performAction(action, arguments);
	}

	/**
	 * Scrolls the best scrollable container around the cursor, with action SCROLL_FORWARD or
	 * SCROLL_BACKWARD. If that fails, it tries the best scrollable container found from the
	 * container's parent. Containers with role 10 are never scrolled. On success, the listener is
	 * notified and navigation is suppressed for 500 ms, so a follow-up gesture does not move focus
	 * while the content settles.
	 */
	private boolean attemptScrollAction(int action) {
		// Allow nav up/down to scroll parents.
		AccessibilityNodeInfoCompat current = null;
		AccessibilityNodeInfoCompat collection = null;

		try {
			current = getCursor();
			if (current == null) {
				return false;
			}

			collection = getBestScrollableNode(current);
			if (collection == null || Role.getRole(collection) == 10) {
				return false;
			}

			// Backward scrolls of containers whose resource IDs start with two fixed prefixes get
			// special handling before the generic scroll.
			if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD && collection.getViewIdResourceName() != null) {
				if (collection.getViewIdResourceName().startsWith("com.tencent.mm:id/d")) {
					// Example of the throttle: with the last scroll at 10000 ms and the current
					// time at 10600 ms, the difference is 600 < 1000, so the scroll is refused.
					// Math.abs makes a clock that went backwards count as recent as well.
					if (Math.abs(System.currentTimeMillis() - lastTimeAttemptScrollAction) < 1000) {
						return false;
					}
					
				    // The throttled scroll is allowed only when the cursor is a LinearLayout; the
				    // timestamp is stored only for an allowed scroll.
				    if (current == null || TextUtils.equals(current.getClassName(), "android.widget.LinearLayout")) {
					    lastTimeAttemptScrollAction = System.currentTimeMillis();
				    } else {
				    	return false;
				    }
				} else if (collection.getViewIdResourceName().startsWith("com.tencent.mm:id/g") &&
					   TextUtils.equals(current.getClassName(), "android.widget.TextView") &&
					   current.getText() != null && 
					   Pattern.matches("^微信(\\(\\d+\\))?$", current.getText())) {
					// The title regex matches a fixed word, optionally followed by a parenthesised
					// number. In that case, instead of scrolling, the cursor jumps to the bottom
					// of the screen through jumpToBottom.
					jumpToBottom();
					return true;
				}
			}

			// The container is tried first; the parent's container is asked only if this action
			// fails.
			boolean result = collection.performAction(action);
			if (!result) {
				final AccessibilityNodeInfoCompat parent = collection.getParent();
				if (parent != null) {
					final AccessibilityNodeInfoCompat parentCollection =
							getBestScrollableNode(parent);
					try {
						if (parentCollection != null
								&& Role.getRole(collection) != 10) {
							result = parentCollection.performAction(action);
						}
					} finally {
						NodeUtils.recycle(parent, parentCollection);
					}
				}
			}

			if (result && mListener != null) {
				mListener.onActionPerformed(action);
			}

			if (result) {
				// Starts the 500 ms window in which navigateWithGranularity ignores input.
				setIgnoreNavigate();
			}
			
			return result;
		} finally {
			NodeUtils.recycle(current, collection);
		}
	}

	/**
	 * Workaround for the platform permission-management activity. If the last child (when moving
	 * forward) or first child (when moving backward) of a visible ScrollView is off screen, it
	 * sends a vertical swipe to the helper package and reports success. Forward swipes from y 520
	 * up to y 260; backward swipes the opposite way. Any exception, including a missing
	 * ScrollView, is swallowed, and the method returns false.
	 */
	private boolean attemptScrollNestedScrollView(int direction) {
		if (TextUtils.equals(MyAccessibilityService.getCurrentClassName(), "com.android.permissioncontroller.permission.ui.ManagePermissionsActivity")) {
			final AccessibilityNodeInfoCompat scrollView = AccessibilityNodeHelper.findNodeFromRoot("{\"childCount\":-1,\"className\":\"android.widget.ScrollView\",\"index\":-1,\"visibleToUser\":true}", false);
			try {
				final AccessibilityNodeInfoCompat edgeItem = scrollView.getChild(direction == 1 ? scrollView.getChildCount() - 1 : 0);
				if (!edgeItem.isVisibleToUser()) {
					if (direction == 1) {
						sendSwipeToDeamon(160, 520, 160, 260);
					} else {
						sendSwipeToDeamon(160, 260, 160, 520);
					}
					
					return true;
				}
			} catch (Exception e) {}
		}
		return false;
	}

	/**
	 * Prefers the node AccessibilityNodeHelper reports as focused, except when the last package is
	 * one specific system UI plugin. When navigating forward, an accessibility-focused or
	 * input-focused editable node comes next. getCursor, which can return the window root, is the
	 * final fallback.
	 */
	private AccessibilityNodeInfoCompat getCurrentCursor(boolean isNavigatingForward) {
		AccessibilityNodeInfoCompat cursor = null;
		if (!TextUtils.equals("miui.systemui.plugin", MyAccessibilityService.getLastPackageName())) {
			cursor = AccessibilityNodeHelper.findFocusedNode();
			if (cursor != null) {
				return cursor;
			}
		}
		
		if (isNavigatingForward) {
			cursor = getAccessibilityFocusedOrInputFocusedEditableNode();
		}
		
        if (cursor == null) {
        	cursor = getCursor();
        }
        
        return cursor;
	}

	/**
	 * Walks the whole subtree so that getLast yields the final node in traversal order;
	 * wrap-around uses it as the start point for backward navigation.
	 */
	private static AccessibilityNodeInfoCompat getLastNodeFrom(AccessibilityNodeInfoCompat start) {
		final NodeTraverser traverser = NodeTraverser.of(start);
		traverser.traverseAll();
		return traverser.getLast();
	}
	
	/**
	 * On API 22+, and unless the last package is the excluded plugin, uses the root of the window
	 * that WindowManager reports as current. Any exception there is ignored. Otherwise, or if that
	 * yields no root, the active window's root is used. Returns null only when both are missing.
	 */
	@SuppressLint("NewApi")
	public static AccessibilityNodeInfoCompat getRootInAccessibilityFocusedWindow(
			AccessibilityService service) {
		if (service == null) {
			return null;
		}

		AccessibilityNodeInfo rootNode = null;

		// Use the root of the current window when available; otherwise
		// fall through to getRootInActiveWindow().
		try {
			if (Build.VERSION.SDK_INT >= 22 && !TextUtils.equals("miui.systemui.plugin", MyAccessibilityService.getLastPackageName())) {
				final List<AccessibilityWindowInfo> windows = service.getWindows();
				final WindowManager windowManager = new WindowManager(false);
				windowManager.setWindows(windows);
				
				final AccessibilityWindowInfo windowInfo = windowManager.getCurrentWindow(false);
				if (windowInfo != null) {
					rootNode = windowInfo.getRoot();
				}
			}
		} catch (Exception e) {
		}

		if (rootNode == null) {
			rootNode = service.getRootInActiveWindow();

			if (rootNode == null) {
				return null;
			}
		}

		return new AccessibilityNodeInfoCompat(rootNode);
	}

	/**
	 * The package lookup runs on the first call only; the release handlers use the cached answer
	 * to decide whether a "tap" command is enough or a click action must follow.
	 */
	private boolean isDMDeamonInstalled() {
		if (!hasCheckedDMInstall) {
			isDMInstalled = CommonUtils.isPackageInstalled(MyAccessibilityService.getInstance(), "com.elvator.dmoption");
			hasCheckedDMInstall = true;
		}
		
		return isDMInstalled;
	}

	/**
	 * True when the helper package declares a service for the SYSTEM_OPERATION action. The send
	 * methods then use startService; otherwise they broadcast the intent.
	 */
	public static boolean isSystemOperationServiceSupport(final Context context) {
		if (!SystemOperationServiceChecked) {
			final Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			intent.setPackage("com.elvator.dmoption");
			final PackageManager pm = context.getPackageManager();
			final List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
			SystemOperationServiceSupport = services != null && !services.isEmpty();
			SystemOperationServiceChecked = true;
		}
		return SystemOperationServiceSupport;
	}

	/**
	 * Web nodes count as visible even when isVisibleToUser is false.
	 */
	public static boolean isVisible(AccessibilityNodeInfoCompat node) {
		return (node != null) && (node.isVisibleToUser() || WebNodeUtils.isWebNode(node));
	}

	/**
	 * Used by wrap-around: if the start node is itself a navigation target, a copy of it is
	 * returned; otherwise the search begins from it. The caller owns the returned node.
	 */
	private AccessibilityNodeInfoCompat navigateSelfOrFrom(AccessibilityNodeInfoCompat start,
			int direction) {
		if (start == null) {
			return null;
		}

		if (NodeUtils.isNavigationTarget(mService, start)) {
			return AccessibilityNodeInfoCompat.obtain(start);
		}

		return navigateFrom(start, direction);
	}

	private boolean navigateWithGranularity(final int direction, boolean traverseWebContent, boolean autoScrollWithListTraverse) {
        return navigateWithGranularity(direction, traverseWebContent, autoScrollWithListTraverse, false);
    }

	/**
	 * Main navigation step. It returns true when focus or scroll position changed, or when the
	 * input is swallowed during the ignore window. Each strategy returns as soon as it succeeds,
	 * setting needNotifySwitchNodeWithGranularity. The finally block then clears the pending
	 * switch and the EventState entries 1 and 2 whenever nothing succeeded.
	 */
	private boolean navigateWithGranularity(final int direction, boolean traverseWebContent,
                boolean autoScrollWithListTraverse, boolean ignoreGranularity) {
		// Gestures arriving within 500 ms after a scroll are consumed without moving, unless
		// full-screen reading is running.
		if (ignoreNavigate && !mService.isFullScreenReadActive()) {
			return true;
		}
		
		int action;
		int scrollAction;
		// xor is the ±1 direction handed to NodeNavigator and navigateFrom. action and
		// scrollAction are the matching granularity and scroll actions for the same direction.
		int xor;
		if (direction == NAVIGATION_DIRECTION_NEXT) {
			action = AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY;
			scrollAction = AccessibilityNodeInfo.ACTION_SCROLL_FORWARD;
			xor = NAVIGATION_DIRECTION_NEXT;
		} else {
			action = AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY;
			scrollAction = AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
			xor = NAVIGATION_DIRECTION_PREVIOUS;
		}

		// Set on success; otherwise the pending granularity switch is cleared.
		boolean needNotifySwitchNodeWithGranularity = false;

		AccessibilityNodeInfoCompat current = null;
		AccessibilityNodeInfoCompat result = null;

		try {
			// Passing true lets an input-focused editable node serve as the starting point even
			// when it has no accessibility focus.
			current = getCurrentCursor(true);
			if (current == null) {
				return false;
			}

			// When the granularity is locked to the current node, a return of 1 from navigate
			// means it moved within the node. For a return of 0 on API 22+ in a non-editable node,
			// a granularity that is neither web nor native is carried over to the next node
			// through the pending direction. Any other granularity except LIST ends the gesture
			// here with false. LIST, and the carried-over case, fall through to node-to-node
			// navigation.
			if (!ignoreGranularity && mGranularityManager.isLockedTo(current)) {
				final int moved = mGranularityManager.navigate(action);
				if (moved == 1) {
					// Successful move within the current node.
					needNotifySwitchNodeWithGranularity = true;
					return true;
				}

				final CursorGranularity granularity =
						mGranularityManager.getCurrentGranularity();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
						&& moved == 0
						&& !current.isEditable()) {
					if (!CursorGranularity.isWebGranularity(granularity)
							&& !CursorGranularity.isNativeGranularity(granularity)) {
						// Continue the granularity movement in the next focused node.
						mSwitchNodeWithGranularityDirection = action;
						EventState.getInstance().addEvent(1);
						EventState.getInstance().addEvent(2);
					} else if (granularity != CursorGranularity.LIST) {
						return false;
					}
				} else if (granularity != CursorGranularity.LIST) {
					return false;
				}
			}
			
			// Guards against putLastFocusNode changing the history during iteration.
			synchronized (lastFocusWebNodes) {
				if (direction == NAVIGATION_DIRECTION_NEXT && !WebNodeUtils.isWebNode(current)) {
					// Going forward from a non-web node that has lost accessibility focus, with at
					// least 3 nodes in the history, HTML navigation is retried from the newest
					// valid web node backwards through the history. In every other case, HTML
					// navigation is tried only when the current node is itself a web node.
					if (!current.isAccessibilityFocused() && lastFocusWebNodes.size() >= 3) {
						for (int i = lastFocusWebNodes.size() - 1; i >= 0; i--) {
							AccessibilityNodeInfoCompat webNode = lastFocusWebNodes.get(i);
							if (WebNodeUtils.isWebNode(webNode) && NodeUtils.isNodeValid(webNode)) {
								if (attemptHtmlNavigation(webNode, direction)) {
									needNotifySwitchNodeWithGranularity = true;
									return true;
								}
							}
						}
					}
				} else {
					if (WebNodeUtils.isWebNode(current) && attemptHtmlNavigation(current, direction)) {
						needNotifySwitchNodeWithGranularity = true;
						return true;
					}
				}
			}
			
			final boolean autoScroll;
			// When the caller allows auto-scroll, the user preference decides; otherwise
			// auto-scroll is off.
			if (autoScrollWithListTraverse) {
				autoScroll = PreferenceUtils.getBoolean(PreferenceUtils.getPreferences(mService),
						mService.getResources(), R.string.pref_auto_scroll_key,
						R.bool.pref_auto_scroll_default);
			} else {
				autoScroll = autoScrollWithListTraverse;
			}


			if (autoScroll) {
				AccessibilityNodeInfoCompat nextCollection = null;
				AccessibilityNodeInfoCompat next = null;
				AccessibilityNodeInfoCompat collection = null;
				
				NodeFilter nodeFilter = (direction == 1) ? NodeUtils.FILTER_FORWARD : NodeUtils.FILTER_BACKWARD;
				try {
					// Finds, starting from the current node, a collection that matches both
					// FILTER_AUTO_SCROLL and the forward or backward filter for this direction.
					collection = NodeUtils
							.findMatchingNode(null, current, FILTER_AUTO_SCROLL.and(nodeFilter));
					
					if (collection != null) {
						// findNextIn restricts the search to the collection's subtree.
						next = NodeNavigator.findNextIn(collection, current, xor);
						HashSet<AccessibilityNodeInfoCompat> checked = new HashSet<AccessibilityNodeInfoCompat>();
						// Skips nodes that are not navigation targets. The checked set stops the
						// loop when findNextIn returns a node already visited.
						while(true) {
							checked.add(next);
							if (next != null && !NodeUtils.isNavigationTarget(mService, next)) {
								next = NodeNavigator.findNextIn(collection, next, xor);
								if (!checked.contains(next)) {
									continue;
								}
							}
							
							checked.remove(next);
							NodeUtils.recycle(checked);

							if (next != null) {
								final AccessibilityNodeInfoCompat currentParent = current.getParent();
								final AccessibilityNodeInfoCompat nextParent = next.getParent();
	
								try {
									// Focus moves directly only when the current node and the next
									// node are both direct children of the collection; otherwise
									// the code below tries scrolling.
									if (collection.equals(currentParent)
											&& collection.equals(nextParent)
											&& setCursor(next, true)) {
										mReachedEdge = false;
										needNotifySwitchNodeWithGranularity = true;
										return true;
									}
								} finally {
									NodeUtils.recycle(currentParent, nextParent);
								}
							}

							// No further node inside the collection, or the collection itself
							// returned, means the list end was reached, so the collection is
							// scrolled instead.
							if ((next == null || next.equals(collection)) && attemptScrollAction(scrollAction)) {
								needNotifySwitchNodeWithGranularity = true;
								return true;
							}
							
							nextCollection = NodeUtils.findMatchingNode(null, next, nodeFilter);
							// The next node lies in a different collection, so this one is
							// scrolled. checkScrollRunable is then scheduled for 300 ms later to
							// move onward from a saved copy of the current node. A scroll event
							// arriving before then cancels that delayed move.
							if (!collection.equals(nextCollection) && attemptScrollAction(scrollAction)) {
								// After scrolling, move focus once the list has settled.
								mService.handler.removeCallbacks(checkScrollRunable);
								releaseFocusNode();
								focusSearchDirection = xor;
								focusNode = AccessibilityNodeInfoCompat.obtain(current);
								mService.handler.postDelayed(checkScrollRunable, 300);
								needNotifySwitchNodeWithGranularity = true;
								return true;
							}
							break;
						}
					}
				} catch (Exception e) {
					// Any failure in the auto-scroll path is printed, and plain navigation below
					// still runs.
					e.printStackTrace();
				} finally {
					NodeUtils.recycle(collection, next, nextCollection);
				}
			}

			result = navigateFrom(current, xor);
			// With no next node, the permission-screen nested ScrollView workaround gets a chance
			// to scroll.
			if (result == null && attemptScrollNestedScrollView(direction)) {
				return true;
			}
			
			if (result != null && setCursor(result)) {
				mReachedEdge = false;
				needNotifySwitchNodeWithGranularity = true;
				return true;
			} else if (mReachedEdge && traverseWebContent) {
				mReachedEdge = false;

				final boolean result2 = navigateWrapAround(xor);
				needNotifySwitchNodeWithGranularity = result2;

				return result2;
			}

			// Play a sound and/or vibrate the device.
			mReachedEdge = true;
			final AppUtils.EffectType direction2 = (direction == NAVIGATION_DIRECTION_NEXT)
					? AppUtils.EffectType.EFFECT_REACH_END
					: AppUtils.EffectType.EFFECT_REACH_HEADER;
			// The effect is EFFECT_REACH_END when moving forward and EFFECT_REACH_HEADER when
			// moving backward.
			AppUtils.playEffect(mService, direction2);
		} finally {
			NodeUtils.recycle(current, result);

			// A pending granularity direction that led nowhere must not apply to some unrelated
			// later focus change, so it is cleared together with its EventState entries.
			if (!needNotifySwitchNodeWithGranularity) {
				mSwitchNodeWithGranularityDirection = 0;
				EventState.getInstance().clearEvent(1);
				EventState.getInstance().clearEvent(2);
			}
		}

		return false;
	}

	/*
	 * 列表浏览模式
	 **/
	private boolean navigateWithListMode(final int direction, boolean traverseWebContent, boolean autoScrollWithListTraverse) {
		// Finds the list around the cursor, then the child whose subtree holds accessibility
		// focus, and moves to the adjacent child. Example: focus in child 2 of 5 moving forward
		// lands on child 3. Focus in child 4 moving forward gives index 5 ≥ 5, so the list is
		// scrolled forward instead. Returns false when no list or focused child is found.
		AccessibilityNodeInfoCompat current = null;

		current = getCurrentCursor(true);
		if (current == null) {
			return false;
		}

		final NodeFilter nodeFilter = FILTER_LIST_NODE;
		AccessibilityNodeInfoCompat nextCollection = NodeUtils.findMatchingNode(null, current, nodeFilter);
		if (nextCollection != null) {
			AccessibilityNodeInfoCompat next = null;
			int index = -1;
			// findFocus on each child locates which direct child contains the accessibility focus;
			// each child and each focus result is recycled before the next iteration.
			for (int i = 0; i < nextCollection.getChildCount(); i++) {
				AccessibilityNodeInfoCompat child = nextCollection.getChild(i);
				if (child == null) {
					continue;
				}
				
				AccessibilityNodeInfoCompat accFocus = null;
				try {
					accFocus = child.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
					if (accFocus != null) {
						index = i;
						break;
					}
				} finally {
					NodeUtils.recycle(child, accFocus);
				}
			}
			
			if (index != -1) {
				index = index + (direction == 1 ? 1 : -1);
				try {
					if (index < 0) {
						return nextCollection.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
					} else if (index >= nextCollection.getChildCount()) {
						return nextCollection.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
					}
					
					next = nextCollection.getChild(index);
					if (next == null) {
						return false;
					}

					return setCursor(next, true);
				} finally {
					NodeUtils.recycle(next, nextCollection);
				}
			}

			NodeUtils.recycle(nextCollection);
		}

		return false;
	}

	/**
	 * Focuses the first target of the active window (direction +1) or the last one (direction -1),
	 * and recycles the found node afterwards.
	 */
	private boolean navigateWrapAround(int direction) {
		final AccessibilityNodeInfoCompat result = getWrapAroundNode(direction);
		if (result == null) {
			return false;
		}

		try {
			return setCursor(result);
		} finally {
			NodeUtils.recycle(result);
		}
	}

	/**
	 * Sends a "tap" command at fixed coordinates 240,700 to the helper package, as a service start
	 * when it declares the service and as a broadcast otherwise.
	 */
	public static void pressStartSpeakButton() {
        final Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
        intent.setPackage("com.elvator.dmoption");
        intent.putExtra("so", "tap");
        intent.putExtra("x", 240);
        intent.putExtra("y", 700);
        if (isSystemOperationServiceSupport(MyAccessibilityService.getInstance())) {
            MyAccessibilityService.getInstance().startService(intent);
        } else {
            MyAccessibilityService.getInstance().sendBroadcast(intent);
        }
	}

	/**
	 * Takes ownership of the node. A trackable node is appended, and the oldest entry is recycled
	 * once the size exceeds 10. A non-trackable node is recycled, and the whole history is
	 * recycled and cleared, so the list only ever holds an unbroken run of trackable focus.
	 */
	private void putLastFocusNode(AccessibilityNodeInfoCompat node) {
		synchronized (lastFocusWebNodes) {
			if (NodeTypeChecker.isTrackable(node)) {
				lastFocusWebNodes.add(node);
				if (lastFocusWebNodes.size() > 10) {
					final AccessibilityNodeInfoCompat oldNode = lastFocusWebNodes.remove(0);
					NodeUtils.recycle(oldNode);
				}				
			} else {
				NodeUtils.recycle(node);
				NodeUtils.recycle(lastFocusWebNodes);
				lastFocusWebNodes.clear();
			}
		}
	}

	/**
	 * Recycles the saved scroll node and nulls the field, so the node is not recycled twice.
	 */
	private void releaseFocusNode() {
		if (focusNode != null) {
			NodeUtils.recycle(focusNode);
			focusNode = null;
		}
	}

	/**
	 * Sends a "swipe" command from (x0,y0) to (x1,y1), using the same service-or-broadcast choice
	 * as the other send methods.
	 */
	public static void sendSwipeToDeamon(final int x0, final int y0, final int x1, final int y1) {
        final Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
        intent.setPackage("com.elvator.dmoption");
        intent.putExtra("so", "swipe");
        intent.putExtra("x0", x0);
        intent.putExtra("y0", y0);
        intent.putExtra("x1", x1);
        intent.putExtra("y1", y1);
        if (isSystemOperationServiceSupport(MyAccessibilityService.getInstance())) {
            MyAccessibilityService.getInstance().startService(intent);
        } else {
            MyAccessibilityService.getInstance().sendBroadcast(intent);
        }
	}

	/**
	 * When interceptedByTalkback is true, the node may first be brought into view. For one
	 * specific footer-link resource ID, this is done with an upward swipe sent to the helper
	 * package. On API 23+, it is done with ACTION_SHOW_ON_SCREEN when NodeUtils says it is needed.
	 * Only the result of the focus action is returned.
	 */
	@SuppressLint("NewApi")
	private boolean setCursor(AccessibilityNodeInfoCompat node, boolean interceptedByTalkback) {
		if (interceptedByTalkback) {
			if (TextUtils.equals(node.getViewIdResourceName(), "com.android.permissioncontroller:id/footer_link_2")) {
				sendSwipeToDeamon(160, 320, 160, 160);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				NodeUtils.needsShowOnScreen(mService, node)) {
				node.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN.getId());				
			}
		}

		final boolean result = node.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);

		return result;
	}
	
	/**
	 * Starts the 500 ms ignore window; see setIgnoreNavigate.
	 */
	private void setIgnoreNavigate() {
		setIgnoreNavigate(true);
	}

	/**
	 * Clears accessibility focus from whichever node currently holds it. Exceptions are printed
	 * rather than thrown.
	 */
	public void clearCursor() {
		try {
			final AccessibilityNodeInfoCompat accFocus = AccessibilityNodeHelper.findFocusedNode();
			if (accFocus != null && accFocus.isAccessibilityFocused()) {
				accFocus.performAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS);				
			}
			NodeUtils.recycle(accFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean clickCurrent() {
		return performAction(AccessibilityNodeInfo.ACTION_CLICK);
	}

	/**
	 * Logs the cursor's screen bounds and center point; this is the same center that the key
	 * handlers use for touch commands.
	 */
	public void dumpCurrentCursor() {
		AccessibilityNodeInfoCompat cursor = null;

		try {
			cursor = getCursor();
			if (cursor == null) {
				return;
			}

			final Rect rect = new Rect();
			cursor.getBoundsInScreen(rect);

			final int x = rect.centerX();
			final int y = rect.centerY();

			CommonUtils.logDebug("UtilDebug", "outBounds:" + rect.toShortString() + ", x:" + x
					+ ", y:" + y);
		} finally {
			NodeUtils.recycle(cursor);
		}
	}

	/**
	 * Searches the given node's subtree for accessibility focus. A result that is neither visible
	 * nor a web node is recycled and replaced by null. The caller owns a non-null result.
	 */
	public AccessibilityNodeInfoCompat getAccessibilityFocusedNode(AccessibilityNodeInfoCompat cursor) {
		if (cursor == null) {
			return null;
		}

		AccessibilityNodeInfoCompat accessibilityFocus = cursor
				.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
		if (accessibilityFocus == null) {
			return null;
		}
		else if (!isVisible(accessibilityFocus)) {
			NodeUtils.recycle(accessibilityFocus);
			return null;
		}

		return accessibilityFocus;
	}

	@SuppressLint("NewApi")
	public AccessibilityNodeInfoCompat getAccessibilityFocusedOrInputFocusedEditableNode() {
		final AccessibilityNodeInfoCompat root = getRootInAccessibilityFocusedWindow(mService);
		if (root == null) {
			return null;
		}

		AccessibilityNodeInfoCompat accessibilityFocus = getAccessibilityFocusedNode(root);
		if (accessibilityFocus == null) {
			final AccessibilityNodeInfoCompat inputFocus = getInputFocusedNode();
			if (inputFocus != null && inputFocus.isFocused()) {
				if (inputFocus.isEditable()) {
					accessibilityFocus = inputFocus;
				}
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && accessibilityFocus == null
				&& NodeUtils.isNodeValid(mLastEditable)) {
			final WindowManager windowManager = new WindowManager(false);
			windowManager.setWindows(mService.getWindows());

			if (windowManager.isInputWindowOnScreen()) {
				accessibilityFocus = AccessibilityNodeInfoCompat.obtain(mLastEditable);
			}
		}

		return accessibilityFocus;
	}
	
	/**
	 * Looks first for the nearest scrollable ancestor. Failing that, it looks for a scrollable
	 * child of the node's parent, which may be a sibling. The caller owns the result.
	 */
	public AccessibilityNodeInfoCompat getBestScrollableNode(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat collection =
                NodeUtils.findMatchingAncestor(mService, node, NodeUtils.SCROLLABLE_FILTER);
        if (collection != null) {
            return collection;
        }

        final AccessibilityNodeInfoCompat begin = NodeUtils.getParentSafely(node);

        collection = NodeUtils.findMatchingChild(mService, begin, NodeUtils.SCROLLABLE_FILTER);
        if (collection != null) {
            return collection;
        }

        return null;
    }

	@SuppressLint("NewApi")
	public AccessibilityNodeInfoCompat getCursor() {
		AccessibilityNodeInfo rootNode = null;

		// Use the root of the current window when available; otherwise
		// fall through to getRootInActiveWindow().
		if (Build.VERSION.SDK_INT >= 22 && !TextUtils.equals("miui.systemui.plugin", MyAccessibilityService.getLastPackageName())) {
			final List<AccessibilityWindowInfo> windows = mService.getWindows();
			final WindowManager windowManager = new WindowManager(false);
			windowManager.setWindows(windows);
			
			final AccessibilityWindowInfo windowInfo = windowManager.getCurrentWindow(false);
			if (windowInfo != null) {
				rootNode = windowInfo.getRoot();
			}
		}

		if (rootNode == null) {
			rootNode = mService.getRootInActiveWindow();

			if (rootNode == null) {
				return null;
			}
		}

		// Return the accessibility-focused node if it is relevant; otherwise
		// the last focused node or the root.
		final AccessibilityNodeInfoCompat root = new AccessibilityNodeInfoCompat(rootNode);
		final AccessibilityNodeInfoCompat accessibilityFocus = root
				.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
		if (accessibilityFocus == null) {
			if (!TextUtils.equals("miui.systemui.plugin", MyAccessibilityService.getLastPackageName())) {
				final AccessibilityNodeInfoCompat lastFocusedNode = ProcessorEventQueue.mLastFocusedNode;
				if (NodeUtils.isNodeValid(lastFocusedNode) && lastFocusedNode.isVisibleToUser()) {
					return AccessibilityNodeInfoCompat.obtain(lastFocusedNode);
				}
			}

			return root;
		}

		// The rejected focus node is recycled before falling back to the root.
		if (!NodeUtils.isRelevantFocus(accessibilityFocus)) {
			NodeUtils.recycle(accessibilityFocus);
			return root;
		}

		return accessibilityFocus;
	}

	/**
	 * Reports DEFAULT unless the manager's granularity is locked to this node.
	 */
	public CursorGranularity getGranularityAt(AccessibilityNodeInfoCompat node) {
		if (mGranularityManager.isLockedTo(node)) {
			return mGranularityManager.getCurrentGranularity();
		}

		return CursorGranularity.DEFAULT;
	}

	/**
	 * Asks InputFocusFinder for a starting node, then searches its subtree for input focus. The
	 * starting node is recycled; the caller owns the result.
	 */
	public AccessibilityNodeInfoCompat getInputFocusedNode() {
		final AccessibilityNodeInfoCompat activeRoot =
				InputFocusFinder.findFocusedNode(mService);

		if (activeRoot != null) {
			try {
				return activeRoot.findFocus(AccessibilityNodeInfoCompat.FOCUS_INPUT);
			} finally {
				NodeUtils.recycle(activeRoot);
			}
		}

		return null;
	}

	/**
	 * Uses the active window's root, not the accessibility-focused window. Going backward, it
	 * starts from the last node in traversal order; going forward, from the root itself. A fresh
	 * copy of the result is returned, because every local reference is recycled in finally.
	 */
	public AccessibilityNodeInfoCompat getWrapAroundNode(int direction) {
		AccessibilityNodeInfoCompat root = null;
		AccessibilityNodeInfoCompat last = null;
		AccessibilityNodeInfoCompat result = null;

		try {
			final AccessibilityNodeInfo rootPlatform = mService.getRootInActiveWindow();
			if (rootPlatform == null) {
				return null;
			}

			root = new AccessibilityNodeInfoCompat(rootPlatform);
			if (direction == NAVIGATION_DIRECTION_PREVIOUS) {
				last = getLastNodeFrom(root);
				result = navigateSelfOrFrom(last, direction);
			} else if (direction == NAVIGATION_DIRECTION_NEXT) {
				result = navigateSelfOrFrom(root, direction);
			}

			if (result == null) {
				LogUtils.log(this, Log.ERROR, "Failed to wrap navigation");
				return null;
			}

			return AccessibilityNodeInfoCompat.obtain(result);
		} finally {
			NodeUtils.recycle(root, last, result);
		}
	}

	public boolean isKeyPressed() {
		return keyPressed;
	}

	public boolean isSelectionModeActive() {
		return mGranularityManager.isSelectionModeActive();
	}

	/**
	 * Clears the last focused node and the cursor, and sets mReachedEdge to true. Then, 300 ms
	 * later, it runs previous on the service handler. Because the edge flag is already set, a
	 * previous call that finds no target takes the wrap-around path at once rather than first
	 * playing the edge effect.
	 */
	public boolean jumpToBottom() {
		ProcessorEventQueue.cleanLastFocuseNode();
		clearCursor();
		mReachedEdge = true;
		mService.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CursorController.this.previous(true, false);
			}
		}, 300);
		return true;
	}

	/**
	 * Mirror of jumpToBottom: the delayed next call can wrap to the first target of the active
	 * window.
	 */
	public boolean jumpToTop() {
		ProcessorEventQueue.cleanLastFocuseNode();
		clearCursor();
		mReachedEdge = true;
		mService.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CursorController.this.next(true, false);
			}
		}, 300);
		return true;
	}
	
	/**
	 * less scrolls backward and more scrolls forward; both go through attemptScrollAction,
	 * including its 500 ms ignore window.
	 */
	public boolean less() {
		return attemptScrollAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
	}

	public boolean longPressCurrent() {
		return performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
	}

	public boolean more() {
		return attemptScrollAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
	}

	/**
	 * Returns the next navigation target from current in the given direction, or null; the caller
	 * owns the result. Package-specific steps run around a generic search, which skips nodes that
	 * are not navigation targets and detects cycles with a seen set.
	 */
	public AccessibilityNodeInfoCompat navigateFrom(AccessibilityNodeInfoCompat current,
			int direction) {
		if (current == null) {
			return null;
		}

		AccessibilityNodeInfoCompat result = null;

		final Set<AccessibilityNodeInfoCompat> seen = new HashSet<AccessibilityNodeInfoCompat>();
		try {
			final String currentClass = MyAccessibilityService.getCurrentClassName();
			final String lastPackage = MyAccessibilityService.getLastPackageName();
			boolean useAccessibilityFocus = false;
			
			// On API 33+, when current belongs to the excluded plugin package, the search starts
			// at the node AccessibilityNodeHelper reports as focused and stays within current. The
			// skip loop below then continues in the same restricted way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && TextUtils.equals("miui.systemui.plugin", current.getPackageName())) {
				AccessibilityNodeInfoCompat rscNode = AccessibilityNodeHelper.findFocusedNode();
				if (rscNode != null) {
					result = NodeNavigator.findNextIn(current, rscNode, direction, true);
					if (result != null) {
						useAccessibilityFocus = true;
					}
				}
			}
			
			if (result == null) {
				result = NodeNavigator.findNext(current, direction);
			}
	
			// For two package names, when nothing was found: if the root has 3 or 7 children and
			// the last child's text equals a fixed word, that child is clicked. result itself is
			// left unchanged.
			if (result == null && ("com.taobao.taobao".equals(lastPackage) || "com.eg.android.AlipayGphone".equals(lastPackage))) {
				final AccessibilityNodeInfoCompat rootNode = getRootInAccessibilityFocusedWindow(mService);
				if (rootNode != null && (rootNode.getChildCount() == 3 || rootNode.getChildCount() == 7)) {
					final AccessibilityNodeInfoCompat lastChild = rootNode.getChild(rootNode
							.getChildCount() - 1);
					if (lastChild.getText() != null && "同意".equals(lastChild.getText().toString())) {
						lastChild.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					}
					NodeUtils.recycle(lastChild);
				}
				NodeUtils.recycle(rootNode);
			}
	
			// When NodeTextExtractor.isChecksumValid accepts the current activity class, password
			// layouts are handled specially and returned without the navigation-target check.
			// Going forward, that applies to an outer RelativeLayout wrapping one RelativeLayout
			// with 3 or 4 children: a TextView whose text contains the password word, an EditText
			// or unnamed class, and an ImageButton. Going backward, a TextView containing that
			// word is replaced by its grandparent, or by its parent if there is none.
			if (result != null && NodeTextExtractor.isChecksumValid(currentClass)) {
				if (direction == NAVIGATION_DIRECTION_NEXT) {
					if ("android.widget.RelativeLayout".equals(result.getClassName())
							&& result.getChildCount() == 1) {
						final AccessibilityNodeInfoCompat subRelativeLayout = result.getChild(0);
						final int childCount = subRelativeLayout.getChildCount();
						if ("android.widget.RelativeLayout".equals(subRelativeLayout.getClassName())
								&& (childCount == 3 || childCount == 4)) {
							final AccessibilityNodeInfoCompat child0 = subRelativeLayout.getChild(0);
							final AccessibilityNodeInfoCompat child1 = subRelativeLayout.getChild(1);
							final AccessibilityNodeInfoCompat child2 = subRelativeLayout.getChild(2);
							if (("android.widget.TextView".equals(child0.getClassName()))
									&& child0.getText() != null
									&& child0.getText().toString().contains("密码")
									&& (child1.getClassName() == null || "android.widget.EditText"
											.equals(child1.getClassName()))
									&& "android.widget.ImageButton".equals(child2.getClassName())) {
								return result;
							}
						}
					}
				} else {
					if ("android.widget.TextView".equals(result.getClassName())
							&& result.getText() != null
							&& result.getText().toString().contains("密码")) {
						if (result.getParent() != null) {
							if (result.getParent().getParent() != null) {
								return result.getParent().getParent();
							}
							return result.getParent();
						}
					}
				}
			}
	
			// Rejected nodes are remembered, so a traversal that loops back to one of them is
			// logged and stops.
			while (result != null && !NodeUtils.isNavigationTarget(mService, result)) {
				if (seen.contains(result)) {
					LogUtils.log(this, Log.ERROR, "Found duplicate during traversal: %s",
							result.getInfo());
					break;
				}
	
				LogUtils.log(this, Log.VERBOSE, "Search strategy rejected node: %s",
						result.getInfo());
				seen.add(result);
				if (useAccessibilityFocus) {
					result = NodeNavigator.findNextIn(current, result, direction, true);
				} else {
					result = NodeNavigator.findNext(result, direction);
				}
			}
			
			// For one live-stream activity, when no result was found or the result is an empty
			// LinearLayout, a neighbour is taken from the first ancestor with more than 5
			// children. Up to two siblings in the navigation direction are tried, wrapping past
			// either end. Example: current at index 4 moving forward tries indices 5, then 6.
			// Current at index 0 moving backward gives -1, which wraps to the last child.
			if (TextUtils.equals(currentClass, "com.ss.android.ugc.aweme.live.LiveDummyActivity")) {
				if (result == null || (TextUtils.equals("android.widget.LinearLayout", result.getClassName()) && result.getChildCount() == 0)) {
					try {
						for (AccessibilityNodeInfoCompat parent = current.getParent(); parent != null; parent = parent.getParent()) {
							if (parent.getChildCount() > 5) {
								int curIndex = -1;
								for (int i = 0; i < parent.getChildCount(); i++) {
									if (current.equals(parent.getChild(i))) {
										curIndex = i;
										break;
									}
								}
								
								// Try up to two neighbouring nodes in the navigation direction.
								for (int i = 0; i < 2; i++) {
									int targetIndex = curIndex + ((i + 1) * (direction == 1 ? 1 : -1));
									if (targetIndex < 0) {
										result = parent.getChild(parent.getChildCount() - 1);
									} else if (targetIndex >= parent.getChildCount()) {
										result = parent.getChild(0);
									} else {
										result = parent.getChild(targetIndex);
									}
									
									// The first neighbour with text or a description wins. If
									// neither of the two has any, the second one is kept.
									if (!TextUtils.isEmpty(result.getText()) || !TextUtils.isEmpty(result.getContentDescription())) {										
									    break;
									}
								}
								break;
							}
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
			}

			return result;
		} finally {
			NodeUtils.recycle(seen);
		}
	}

	public boolean next(boolean traverseWebContent, boolean autoScrollWithListTraverse) {
		return navigateWithGranularity(NAVIGATION_DIRECTION_NEXT, traverseWebContent,
				autoScrollWithListTraverse);
	}

	public boolean nextGranularity() {
		return adjustGranularity(NAVIGATION_DIRECTION_NEXT);
	}

	/**
	 * Skips the granularity step, so it always moves between nodes; web traversal and auto-scroll
	 * are both enabled.
	 */
	public boolean nextIgnoreWithGranularity() {
		return navigateWithGranularity(NAVIGATION_DIRECTION_NEXT, true, true, true);
	}

    /**
     * Moves between adjacent list items through navigateWithListMode.
     */
    public boolean nextWithListMode() {
        return navigateWithListMode(NAVIGATION_DIRECTION_NEXT, true, true);
    }

	/**
	 * Sends "down" only in two cases. The first is a specific chat activity, with the cursor
	 * centred at x 240 and y between 551 and 581 and of ViewPager class. The second is a Button in
	 * one package whose text contains both fixed words; that case also stops app speech. Every
	 * other case returns true without sending anything. keyPressed ensures only the first press
	 * before a release sends a down.
	 */
	public boolean onCenterKeyPressed() {
		AccessibilityNodeInfoCompat cursor = null;

		try {
			cursor = getCursor();
			if (cursor == null) {
				return false;
			}

			final Rect rect = new Rect();
			cursor.getBoundsInScreen(rect);

			final int x = rect.centerX();
			final int y = rect.centerY();

			if (!keyPressed) {
				if ("com.tencent.mobileqq.activity.ChatActivity".equals(MyAccessibilityService
						.getCurrentClassName())) {
					if (x == 240 && y >= 551 && y <= 581
							&& "android.support.v4.view.ViewPager".equals(cursor.getClassName())) {
						sendBroadcastToDeamon("down", x, y);
					} else {
						return true;
					}
				} else if (TextUtils.equals("com.tencent.mm", MyAccessibilityService.getLastPackageName()) &&
					"android.widget.Button".equals(cursor.getClassName()) && cursor.getText() != null) {
					String str = cursor.getText().toString();
					if (str.contains("按住") && str.contains("说话")) {
						sendBroadcastToDeamon("down", x, y);
						SpeakServiceForApp.stopSpeaking();
					} else {
						return true;
					}
				} else {
					return true;
				}
				keyPressed = true;
			}

			return true;
		} finally {
			NodeUtils.recycle(cursor);
		}
	}

	/**
	 * General press handler. It returns false on a special ROM for a node 320 wide and at least
	 * 320 tall. It returns true without sending anything for one package, and for a focused node
	 * whose description matches a like-button pattern in another package, which the release
	 * handler taps instead. Otherwise, the first press sends "down" at the cursor's center and
	 * records that position.
	 */
	public boolean onCenterKeyPressedInternal() {
		AccessibilityNodeInfoCompat cursor = null;
		
		try {
			cursor = getCursor();
			if (cursor == null) {
				return false;
			}
	
			final Rect rect = new Rect();		
			cursor.getBoundsInScreen(rect);
			
			final int x = rect.centerX();
			int y = rect.centerY();
			
			final int bWidth = rect.width();
			final int bHeight = rect.height();
			
			if (PhoneApp.isSpecialRom() && bWidth == 320 && bHeight >= 320) {
				return false;
			}
			
			if (TextUtils.equals("com.xiaomi.mico", MyAccessibilityService.getLastPackageName())) {
				return true;
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				TextUtils.equals("com.ss.android.ugc.aweme", MyAccessibilityService.getLastPackageName())) {
				final AccessibilityNodeInfoCompat accFocusedNode = AccessibilityNodeHelper.findFocusedNode();
				if (accFocusedNode != null) {
					final CharSequence contentDescription = accFocusedNode.getContentDescription();
					if (contentDescription != null && Pattern.matches("^点赞(按钮|\\d+次)$", contentDescription)) {
						return true;
					}
				}
			}
	
			if (!keyPressed) {
				if (cursor.getPackageName() != null && 
						"com.linglong.android".equals(cursor.getPackageName().toString())) {
					// Press above the center for this app.
					y -= rect.height() / 4;
				}
				sendBroadcastToDeamon("down", x, y);
				keyPressed = true;
				keyPressedX = x;
				keyPressedY = y;
				
				if (TextUtils.equals("com.tencent.mm", MyAccessibilityService.getLastPackageName()) &&
					cursor.getText() != null) {
					String str = cursor.getText().toString();
					if (str.contains("按住") && str.contains("说话")) {
						SpeakServiceForApp.stopSpeaking();
					}
				}
			}
			return true;
		} finally {
			NodeUtils.recycle(cursor);
		}		
	}

	/**
	 * Editable text classes always get a "tap". An active press gets its "up", and keyPressed is
	 * reset. Otherwise a "tap" is sent, followed by a click action only when the helper package is
	 * not installed.
	 */
	public boolean onCenterKeyRelease() {
		AccessibilityNodeInfoCompat cursor = null;

		try {
			cursor = getCursor();
			if (cursor == null) {
				return false;
			}

			final Rect rect = new Rect();
			cursor.getBoundsInScreen(rect);

			final int x = rect.centerX();
			final int y = rect.centerY();

			if ("android.widget.MultiAutoCompleteTextView".equals(cursor.getClassName())
					|| "android.widget.EditText".equals(cursor.getClassName())) {
				sendBroadcastToDeamon("tap", x, y);
				return true;
			} else if (keyPressed) {
				sendBroadcastToDeamon("up", x, y);
				keyPressed = false;
				return true;
			} else {
				sendBroadcastToDeamon("tap", x, y);
				if (isDMDeamonInstalled()) {
                    return true;
                }
			}

			return cursor.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
		} finally {
			NodeUtils.recycle(cursor);
		}
	}

	/**
	 * Release handler driven by the key event's timing. If nothing holds accessibility focus, then
	 * under certain conditions a specific input ImageButton found by descriptor stands in as the
	 * cursor: speech enabled, and the last package is this app's own or system UI.
	 * Package-specific rules follow; otherwise the press is completed with an "up" or a "tap".
	 */
	public boolean onCenterKeyReleaseInternal(KeyEvent event) {
		AccessibilityNodeInfoCompat cursor = null;
		try {
			cursor = AccessibilityNodeHelper.findFocusedNode();
			if (cursor == null || !cursor.isAccessibilityFocused()) {
				AccessibilityNodeInfoCompat node = null;
				if (CommonUtils.isSpeechEnabled() &&
					(TouchExplorationManager.isElvatorPackage(MyAccessibilityService.getLastPackageName()) ||
					TextUtils.equals("com.android.systemui", MyAccessibilityService.getLastPackageName()))) {
					// 录入按钮 
					node = AccessibilityNodeHelper.findNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"输入\",\"index\":-1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"visibleToUser\":true}", true);
				}
	
				if (node != null) {
					NodeUtils.recycle(cursor);
					cursor = node;				
				}
			}
			
			// With no relevant cursor, only a pending press is resolved. A press shorter than 1000
			// ms clicks the node if it is valid; if not, or if the click fails, "up" is sent at
			// the recorded press position. Example: down at 0 ms and release at 800 ms attempts
			// the click; release at 1200 ms sends "up".
			if (cursor == null || !NodeUtils.isRelevantFocus(cursor)) {
				if (keyPressed) {
					boolean handled = event.getEventTime() - event.getDownTime() < 1000 && 
							NodeUtils.isNodeValid(cursor) ? cursor.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK) : false;
					if (!handled) {
						sendBroadcastToDeamon("up", keyPressedX, keyPressedY);
					}
					keyPressed = false;
					return true;
				}
				return false;
			}
			
			// A like-button description is tapped directly through GestureDispatcher, which pairs
			// with the press handler skipping the "down" for it.
			if (cursor != null &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				TextUtils.equals("com.ss.android.ugc.aweme", MyAccessibilityService.getLastPackageName())) {
				final CharSequence contentDescription = cursor.getContentDescription();
				if (contentDescription != null) {
					if (Pattern.matches("^点赞(按钮|\\d+次)$", contentDescription)) {
						GestureDispatcher.getInstance().tapNode(cursor);
						return true;
					}
				}
			}

			final Rect rect = new Rect();
			cursor.getBoundsInScreen(rect);

			final int x = rect.centerX();
			int y = rect.centerY();

			if (TextUtils.equals("com.xiaomi.mico", MyAccessibilityService.getLastPackageName())) {
				return cursor.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
			} else if (TextUtils.equals("com.android.documentsui", MyAccessibilityService.getLastPackageName())) {
				if (event.getEventTime() - event.getDownTime() > 1000) {
					return cursor.performAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK);
				} else {
					return cursor.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
				}
			} else if (keyPressed) {
				// The same quarter-height upward shift as on press, so the comparison below uses
				// matching coordinates.
				if (cursor.getPackageName() != null && 
						"com.linglong.android".equals(cursor.getPackageName().toString())) {
					y -= rect.height() / 4;
				}
				// If focus moved since the press, a fresh "down" is sent at the new position
				// before the "up". After a focus event has reset the recorded position to -1, only
				// the "up" is sent.
				if (keyPressedX != x || keyPressedY != y) {
					if (keyPressedX != -1 && keyPressedY != -1) {
						// The press position moved: send a new down first.
						sendBroadcastToDeamon("down", x, y);
					}
				}
				sendBroadcastToDeamon("up", x, y);
				keyPressed = false;
				return true;
			} else {
				sendBroadcastToDeamon("tap", x, y);
				if (isDMDeamonInstalled()) {
                    return true;
                }
			}

			return cursor.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
		} finally {
			NodeUtils.recycle(cursor);
		}
	}

	/**
	 * Performs the action on whatever getCursor returns, which may be the window root when nothing
	 * is focused.
	 */
	public boolean performAction(int action) {
		AccessibilityNodeInfoCompat cursor = null;

		try {
			cursor = getCursor();
			if (cursor == null) {
				return false;
			}

			return cursor.performAction(action);
		} finally {
			NodeUtils.recycle(cursor);
		}
	}

	public boolean previous(boolean traverseWebContent, boolean autoScrollWithListTraverse) {
		return navigateWithGranularity(NAVIGATION_DIRECTION_PREVIOUS, traverseWebContent,
				autoScrollWithListTraverse);
	}

	public boolean previousGranularity() {
		return adjustGranularity(NAVIGATION_DIRECTION_PREVIOUS);
	}

	public boolean previousIgnoreWithGranularity() {
		return navigateWithGranularity(NAVIGATION_DIRECTION_PREVIOUS, true, true, true);
	}

    public boolean previousWithListMode() {
        return navigateWithListMode(NAVIGATION_DIRECTION_PREVIOUS, true, true);
    }

    /**
     * Adds EventState entry 8, clears focus, then focuses the same node again; the result of that
     * re-focus is returned.
     */
    public boolean refocus() {
		final AccessibilityNodeInfoCompat current = getCursor();
		if (current == null) {
			return false;
		}

        EventState.getInstance().addEvent(8);
        clearCursor();

		final boolean result = setCursor(current);
		NodeUtils.recycle(current);
		return result;
	}

	public void resetKeyPressed() {
		keyPressed = false;
	}

	/**
	 * Command names used in this class are "down", "up" and "tap". The service-or-broadcast choice
	 * comes from the cached check in isSystemOperationServiceSupport.
	 */
	public void sendBroadcastToDeamon(String cmd, int x, int y) {
        final Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
        intent.setPackage("com.elvator.dmoption");
        intent.putExtra("so", cmd);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        if (isSystemOperationServiceSupport(MyAccessibilityService.getInstance())) {
            MyAccessibilityService.getInstance().startService(intent);
        } else {
            MyAccessibilityService.getInstance().sendBroadcast(intent);
        }
	}

	public boolean setCursor(AccessibilityNodeInfoCompat node) {
		return setCursor(node, true);
	}

	/**
	 * Maps the external granularity type onto CursorGranularity. For heading, link, control and
	 * list, the web variant is chosen when the cursor is a web node. Unlike the other overload,
	 * this one does not notify the listener.
	 */
	public boolean setGranularity(GranularityType granularity) {
		AccessibilityNodeInfoCompat current = null;

		try {
			current = getCursor();
			if (current == null) {
				return false;
			}

			CursorGranularity mGranularity = null;
			switch (granularity) {
			case DEFAULT:
				mGranularity = CursorGranularity.DEFAULT;
				break;
			case CHARACTER:
				mGranularity = CursorGranularity.CHARACTER;
				break;
			case WORD:
				mGranularity = CursorGranularity.WORD;
				break;
			case LINE:
				mGranularity = CursorGranularity.LINE;
				break;
			case PARAGRAPH:
				mGranularity = CursorGranularity.PARAGRAPH;
				break;
			case HEADING:
				mGranularity = WebNodeUtils.isWebNode(current) ? CursorGranularity.WEB_HEADING
						: CursorGranularity.HEADING;
				break;
			case LINK:
				mGranularity = WebNodeUtils.isWebNode(current) ? CursorGranularity.WEB_LINK
						: CursorGranularity.LINK;
				break;
			case CONTROL:
				mGranularity = WebNodeUtils.isWebNode(current) ? CursorGranularity.WEB_CONTROL
						: CursorGranularity.CONTROL;
				break;
			case LIST:
		        mGranularity = WebNodeUtils.isWebNode(current) ?
		                    CursorGranularity.WEB_LIST : CursorGranularity.LIST;
		        break;
			}

			if (!mGranularityManager.setGranularityAt(current, mGranularity)) {
				return false;
			}

			return true;
		} finally {
			NodeUtils.recycle(current);
		}
	}

	/**
	 * Locks the given granularity to the current cursor. On success it notifies the listener with
	 * the caller's hint flag; it returns false if there is no cursor or the manager refuses.
	 */
	public boolean setGranularity(CursorGranularity granularity, boolean showHint) {
		AccessibilityNodeInfoCompat current = null;

		try {
			current = getCursor();
			if (current == null) {
				return false;
			}

			if (!mGranularityManager.setGranularityAt(current, granularity)) {
				return false;
			}

			if (mListener != null) {
				mListener.onGranularityChanged(granularity, showHint);
			}
			if (granularity == CursorGranularity.CHARACTER) {
				mGranularityManager.navigate(1);
				mGranularityManager.navigate(-1);
			}

			return true;
		} finally {
			NodeUtils.recycle(current);
		}
	}

	/**
	 * Setting true schedules a reset 500 ms later; setting false clears the flag at once. Earlier
	 * resets stay queued, so with overlapping calls the flag clears 500 ms after the first of
	 * them.
	 */
	public void setIgnoreNavigate(boolean ignoreNavigate) {
		this.ignoreNavigate = ignoreNavigate;
		if (ignoreNavigate) {
			mService.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CursorController.this.ignoreNavigate = false;
				}
			}, 500);
		}
	}

	public void setListener(CursorControllerListener listener) {
		mListener = listener;
	}

	/**
	 * Activating selection mode on a node without a locked granularity first switches to
	 * CHARACTER, without showing a hint.
	 */
	public void setSelectionModeActive(AccessibilityNodeInfoCompat node, boolean active) {
		if (active) {
			if (!mGranularityManager.isLockedTo(node)) {
				setGranularity(CursorGranularity.CHARACTER, false);
			}
		}

		mGranularityManager.setSelectionModeActive(active);
	}

	public void shutdown() {
		mGranularityManager.shutdown();
	}

	/**
	 * Receives successful scroll actions from attemptScrollAction, and granularity changes with a
	 * flag saying whether to show a hint.
	 */
	public static abstract interface CursorControllerListener {
		public abstract void onActionPerformed(int action);

		public abstract void onGranularityChanged(CursorGranularity granularity,
				boolean showWarning);
	}

}
