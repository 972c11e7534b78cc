package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdNode;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.translation.TranslationManager;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.google.android.marvin.talkback.CursorController;
import com.googlecode.eyesfree.utils.d_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 无障碍服务，封装服务到辅助功能之间的接口。
 */
@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements
		Thread.UncaughtExceptionHandler {
	public static MyAccessibilityService instance;
	private static String currentPackage;
	private static String currentClassName;
	private Vibrator vibrator;
	private EventNodeCache accessibilityHelper;
	private ServiceState serviceState;
	public TouchExplorationManager appController;
	public CursorController cursorController;
	private AccessibilityEvent lastEvent3;
	private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<>();
    private int pendingIndex = -1;

    @SuppressLint("HandlerLeak")
	public final Handler handler = new Handler();

    public enum ServiceState {
        INACTIVE, ACTIVE, SUSPEND
    }

    /**
     * Depth-first, parent before children; an invisible node's whole subtree is skipped. Null
     * criteria are ignored. Class must match exactly, text and description only need to contain
     * the given string, and the index must be this node's position under its parent; a node with
     * no parent passes the index check.
     */
    private AccessibilityNodeInfoCompat findMatchingNode(CmdNode actionCmd, AccessibilityNodeInfoCompat n) {
        if (n.isVisibleToUser()) {
            boolean result = true;
            if (actionCmd.getClassName() != null) {
                result &= n.getClassName() != null && actionCmd.getClassName().equals(n.getClassName().toString());
            }

            if (result && actionCmd.getText() != null) {
                result &= n.getText() != null && n.getText().toString().contains(actionCmd.getText());
            }

            if (result && actionCmd.getDesc() != null) {
                result &= n.getContentDescription() != null && n.getContentDescription().toString().contains(actionCmd.getDesc());
            }

            if (result && actionCmd.getIndex() >= 0) {
                AccessibilityNodeInfoCompat p = n.getParent();
                if (p != null) {
                    result &= p.getChildCount() > actionCmd.getIndex();
                    if (result) {
                        result &= n.equals(p.getChild(actionCmd.getIndex()));
                    }
                }
            }
            if (result) {
                return n;
            }

            for (int i = 0; i < n.getChildCount(); ++i) {
                AccessibilityNodeInfoCompat c = findMatchingNode(actionCmd, n.getChild(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

	private String getNodeClassName(AccessibilityNodeInfo node) {
		return (node == null || node.getClassName() == null) ? ""
				: node.getClassName().toString();
	}

	/***
	 * 按音量键方向以总范围的5%为步长调节进度
	 * @param eventType
	 * @param node
	 */
	private void adjustRangeValue(int eventType, AccessibilityNodeInfoCompat node) {
		if (node == null) {
			return;
		}
		AccessibilityNodeInfoCompat.RangeInfoCompat r = node.getRangeInfo();
		if (r != null && Build.VERSION.SDK_INT >= 24) {
			float ofCur = r.getCurrent();
			float ofMin = r.getMin();
			float ofMax = r.getMax();
			float ofRange = ofMax - ofMin;
			// Step is 5% of the range, truncated, at least 1: min 0, max 200 gives 10; max 10
			// gives 0.5, truncated to 0, raised to 1.
			int stepLen = (int)(ofRange * 5 / 100);
			stepLen = Math.max(1, stepLen);
			// 24 is KeyEvent.KEYCODE_VOLUME_UP; any other key code steps down.
			if (eventType != 24) {
				stepLen = -stepLen;
			}
			// Clamped to the range: current 195 plus step 10 with max 200 gives 200.
			final float newValue = Math.max(ofMin, Math.min(ofMax, (ofCur + stepLen)));

			Rect bounds = new Rect();
			node.getBoundsInScreen(bounds);

			int screenX = bounds.centerX(), screenY = bounds.centerY();

			// A wider-than-tall bar is taken as horizontal, with value growing rightward from the
			// left edge; otherwise value grows upward from the bottom. Left 100, width 400, range
			// 0..100, new value 30 gives x = 100 + 120 = 220.
			if (bounds.width() > bounds.height()) {
				screenX = bounds.left + (int)(bounds.width() * (newValue - ofMin) / ofRange);
			} else {
				screenY = bounds.bottom - (int)(bounds.height() * (newValue - ofMin) / ofRange);
			}

			// For this one package the change is made as a 50 ms swipe along the same row, from
			// the current value's position to the new one, and no progress action follows.
			if (TextUtils.equals(node.getPackageName(), "com.ss.android.ugc.aweme")) {
				int fromX = bounds.left + (int)(bounds.width() * (ofCur - ofMin) / ofRange);
				GestureDispatcher.getInstance().swipe(fromX, screenY, screenX, screenY, 50L);
				return;
			}

			GestureDispatcher.getInstance().click(screenX, screenY);

			//先模拟点击，让拖动生效
			//延时一段时间
			//重建node
			//调节拖动条

			Bundle arguments = new Bundle();
			arguments.putFloat("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE", newValue);

			// The node is copied so it outlives this call for the delayed task, which recycles it
			// when done.
			final AccessibilityNodeInfoCompat nodeFinal = AccessibilityNodeInfoCompat.obtain(node);
			// Wait 250 ms after the tap before setting progress.
			handler.postDelayed(() -> {
				boolean result = nodeFinal.performAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS.getId(), arguments);
				// Range info is read before refresh(), so it still holds the value from before the
				// action; scrolling is the fallback only when setting progress failed and that
				// value equals the starting one.
				AccessibilityNodeInfoCompat.RangeInfoCompat rangeInfoCompat = nodeFinal.getRangeInfo();
				nodeFinal.refresh();
				if (!result && rangeInfoCompat.getCurrent() == ofCur) {
					nodeFinal.performAction(eventType == KeyEvent.KEYCODE_VOLUME_UP ? AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD : AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
				}
				d_2.a(new AccessibilityNodeInfoCompat[]{nodeFinal});
			}, 250);
		} else {
			// Without range info, or below API 24, volume up scrolls forward and anything else
			// scrolls backward.
			node.performAction(eventType == KeyEvent.KEYCODE_VOLUME_UP ? AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD : AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
		}
	}

	private void collectMatchingNodes(AccessibilityNodeInfoCompat root, String key, int limit, List<AccessibilityNodeInfoCompat> nodes) {
		// A non-empty key also searches invisible nodes; an empty key considers only visible ones.
		// A matched node's children are not searched.
		if (root != null && (!TextUtils.isEmpty(key) || root.isVisibleToUser())) {
			String text = root.getText() == null ? null : root.getText().toString();
			String desc = root.getContentDescription() == null ? null : root.getContentDescription().toString();
			if ((text != null && text.contains(key)) || (desc != null && desc.contains(key))) {
				nodes.add(AccessibilityNodeInfoCompat.obtain(root));
			} else {
				for (int index = 0; index < root.getChildCount(); index++) {
                    AccessibilityNodeInfoCompat child = root.getChild(index);
					if (child != null) {
						collectMatchingNodes(child, key, limit, nodes);
						// Each child is recycled after visiting; only the copies added to the list
						// stay alive.
						d_2.a(new AccessibilityNodeInfoCompat[]{child});
						// The limit is checked only after a child's subtree is done.
						if (!nodes.isEmpty() && nodes.size() >= limit) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * 在当前界面查找关键节点，找不到时按滚动节点向前滚动后继续查找
	 */
	private void processScreens(CmdNode cmdNode, List<AccessibilityNodeInfoCompat> nodes, boolean includeChild) {
        AccessibilityNodeInfoCompat currentRoot = c.g.a.a.b.a_2.a(this);
		CmdNode key = cmdNode.keyNode();
		AccessibilityNodeInfoCompat scrollNode = null;
		// The scroll node is looked up once and reused for later pages. The loop ends when there
		// is none or scrolling forward fails.
		while (currentRoot != null) {
			collectKeyNodes(key, currentRoot, nodes);
			if (includeChild && scrollNode == null) {
				CmdNode scrollCmd = cmdNode.scrollNode();
				if (scrollCmd != null) {
					scrollNode = findMatchingNode(scrollCmd, currentRoot);
				}
			}

			if (scrollNode != null) {
				boolean scrollResult = scrollNode.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
				if (!scrollResult) {
					return;
				}

				try {
					// Waits at least 200 ms for the list to settle before reading the new root.
					Thread.sleep(Math.max(200L, cmdNode.getMsTimeout()));
				} catch (Exception e) {
				}

				currentRoot = c.g.a.a.b.a_2.a(this);
			} else {
				return;
			}
		}
	}

	private void processNodes(CmdNode cmdNode, Map<AccessibilityNodeInfoCompat, CmdNode> nodes) {
		findNodeWithScroll(cmdNode, nodes, true);
	}

    private void setServiceState(ServiceState sst) {
	    if (this.serviceState == sst)
	        return;

        // The ordinal is what gets stored, so reordering or inserting ServiceState constants
        // changes how values already saved are read back.
        SettingsTable.getInstance().setInteger("DMAccessibilityServiceState", sst.ordinal());
        this.serviceState = sst;
	}

    private void appendSeparated(String text, StringBuilder builder) {
		if (builder.length() > 0) {
			// A full-width comma separates items; none comes before the first.
			builder.append('，');
		}
		builder.append(text);
	}

	private boolean performClickAction(AccessibilityNodeInfoCompat node, CmdAction action) {
		if (!TextUtils.isEmpty(action.getParameter()) || !TextUtils.isEmpty(action.getParameters())) {
			List<Integer> parameterIndexes = null;
			// A JSON array in parameters takes precedence over the single parameter.
			if (!TextUtils.isEmpty(action.getParameters())) {
				parameterIndexes = JSON.parseArray(action.getParameters(),
						Integer.class);
			} else {
				parameterIndexes = new ArrayList<>();
				parameterIndexes.add(Integer
						.parseInt(action.getParameter()));
			}
			// Integer.MAX_VALUE 表示最后一个子节点，负数表示父节点
			for (int index : parameterIndexes) {
				if (index == Integer.MAX_VALUE) {
					if (node.getChildCount() > 0) {
						node = node.getChild(node.getChildCount() - 1);
					} else {
						return false;
					}
				} else if (index < 0) {
					node = node.getParent();
				} else if (node.getChildCount() > index) {
					node = node.getChild(index);
				} else {
					return false;
				}
			}
		}
		boolean result = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);

		// If the click action fails on API 24+, a gesture tap is sent and reported as success
		// whatever its outcome.
		if (!result && Build.VERSION.SDK_INT >= 24) {
			GestureDispatcher.getInstance().clickNode(node);
			result = true;
		}
		return result;
	}

	private boolean runActions(AccessibilityNodeInfoCompat node, List<CmdAction> action) {
		boolean ok = true;
		for (CmdAction a : action) {
			// Only the last recognized action decides the result; quitOk resets it to true,
			// unknown types leave it as it was, and an empty list gives true.
			if (a.getType() == ActionType.quitOk) {
				ok = true;
			}


			if (a.getType() == ActionType.clickAction) {
				ok = performClickAction(node, a);
			}

			if (a.getType() == ActionType.selectAction) {
				ok = clickByParameter(node, a);
			}

			if (a.getType() == ActionType.focusAction) {
				ok = performFocusAction(node, a);
			}

			if (a.getType() == ActionType.setText) {
				ok = setNodeText(node, a.getParameter());
			}

			if (a.getType() == ActionType.swipeAction) {
				ok = performRelativeTouch(node, a);
			}

			if (a.getType() == ActionType.longpressAction) {
				ok = performLongPressAction(node, a);
			}
		}

		return ok;
	}

	private boolean findAndPerform(AccessibilityNodeInfo root,
			String className, int childCount, String childClassName,
			int childIndex, String childText, String childDesc, int action,
			int action1, boolean debug) {
		if (root == null) {
			return false;
		}

		int numOfChilden = root.getChildCount();
		String thisClass = getNodeClassName(root);
		if (debug) {
			CommonUtils.log("UtilDebug", "childCount:" + numOfChilden
					+ ", className:" + thisClass);
			CharSequence tt = root.getText();
			CharSequence dd = root.getContentDescription();
			tt = tt == null ? "null" : tt.toString();
			dd = dd == null ? "null" : dd.toString();
			CommonUtils.log("UtilDebug", "tt:" + tt + ", dd:" + dd);
		}
		// Only nodes of the exact class are tested: they need at least childCount children when
		// that is positive, and a child at childIndex if it is non-negative. A negative childIndex
		// takes the first matching child.
		if (thisClass.equals(className)) {
			boolean availableFlag = true;

			if (childCount > 0 && numOfChilden < childCount) {
				availableFlag = false;
			}

			if (childIndex >= 0 && availableFlag == true) {
				if (numOfChilden <= childIndex) {
					availableFlag = false;
				}
			}

			if (availableFlag) {
				AccessibilityNodeInfo targetNode = null;
				if (childIndex < 0) {
					boolean find = false;
					for (int i = 0; i < numOfChilden && !find; i++) {
						find = matchChild(root, childClassName, i, childText,
								childDesc);
						if (find) {
							targetNode = root.getChild(i);
							break;
						}
					}
				} else {
					if (matchChild(root, childClassName, childIndex, childText,
							childDesc)) {
						targetNode = root.getChild(childIndex);
					}
				}

				if (targetNode != null) {
					targetNode.performAction(action);
					if (action1 > 0) {
						// On Android 10 and above a click as the second action becomes a gesture
						// tap at the target's centre, reissued each time it is cancelled.
						if (action1 == AccessibilityNodeInfo.ACTION_CLICK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							Rect rect = new Rect();
							targetNode.getBoundsInScreen(rect);
							// 手势被取消时重新点击
							GestureDispatcher.getInstance().clickWithCallback(rect.centerX(), rect.centerY(), new GestureResultCallback() {
								@Override
								public void onCancelled(GestureDescription gestureDescription) {
									GestureDispatcher.getInstance().clickWithCallback(rect.centerX(), rect.centerY(), this);
								}

								@Override
								public void onCompleted(GestureDescription gestureDescription) {
									GestureDispatcher.getInstance().onCompleted(gestureDescription);
								}
							});
						} else {
							targetNode.performAction(action1);
						}
					}
					// Returns true once a target is acted on, whatever the actions returned; when
					// no child matches, the search continues into the children.
					return true;
				}
			}
		}

		for (int i = 0; i < numOfChilden; i++) {
			if (debug) {
				CommonUtils.log("UtilDebug", "className:" + thisClass + ":" + i);
			}
			boolean result = findAndPerform(root.getChild(i), className,
					childCount, childClassName, childIndex, childText,
					childDesc, action, action1, debug);
			if (result) {
				return true;
			}
		}

		return false;
	}

	private boolean matchChild(AccessibilityNodeInfo node, String childClassName,
			int childIndex, String childText, String childDesc) {
		boolean matchFlag = true;
		if (node.getChildCount() <= childIndex) {
			matchFlag = false;
			return matchFlag;
		}

		AccessibilityNodeInfo child = node.getChild(childIndex);
		String currChildClz = getNodeClassName(child);
		if (child == null || !currChildClz.equals(childClassName)) {
			matchFlag = false;
			return matchFlag;
		}

		// Text and description are trimmed and must match exactly, unlike the substring test in
		// findMatchingNode.
		if (childText != null) {
			CharSequence ttc = child.getText();
			if (ttc == null || !ttc.toString().trim().equals(childText)) {
				matchFlag = false;
				return matchFlag;
			}
		}

		if (childDesc != null) {
			CharSequence ddContent = child.getContentDescription();
			if (ddContent == null
					|| !ddContent.toString().trim().equals(childDesc)) {
				matchFlag = false;
				return matchFlag;
			}
		}
		return matchFlag;
	}

	private boolean executeNodes(List<CmdNode> matchingCmds) {
		Map<AccessibilityNodeInfoCompat, CmdNode> nodes = new HashMap<>();
		boolean ok = true;

		// 0：先向前滚动；1：已改为向后滚动
		int scrollMode = 0;
		while (true) {
			Iterator<CmdNode> cmdNodeIterator = matchingCmds.iterator();
			while (cmdNodeIterator.hasNext()) {
				CmdNode cn = cmdNodeIterator.next();
				findNodeWithScroll(cn, nodes, false);

				if (!nodes.isEmpty()) {
					// A command is dropped once any node is found, so only unmatched commands are
					// retried after scrolling.
					cmdNodeIterator.remove();
					for (Map.Entry<AccessibilityNodeInfoCompat, CmdNode> entry : nodes.entrySet()) {
                        AccessibilityNodeInfoCompat node = entry.getKey();
                        CmdNode actionCmd = entry.getValue();
						List<CmdAction> action = new ArrayList<>();
						// A zero result from applyIfThen counts as a failure without running any
						// action.
						if (applyIfThen(node, actionCmd, action) != 0) {
							ok = ok & runActions(node, action);
						} else {
							ok = false;
						}
						try {
							// Each matched node is followed by a 500 ms pause.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (matchingCmds.isEmpty()) {
				break;
			}

			CmdNode scrollActionCmd = matchingCmds.get(0).scrollNode();
			if (scrollActionCmd != null) {
                AccessibilityNodeInfoCompat root = c.g.a.a.b.a_2.a(this);
                AccessibilityNodeInfoCompat scrollNode = findMatchingNode(scrollActionCmd, root);
				if (scrollNode == null) {
					break;
				}
				// The scroll node is searched again from a fresh root each round, taken from the
				// first command still unmatched. Scrolling goes forward until that fails, then
				// backward; once backward, it never goes forward again.
				if (scrollMode == 0 && scrollNode.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)) {
					continue;
				}

				if (scrollNode.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)) {
					scrollMode = 1;
				} else {
					break;
				}
			} else {
				break;
			}
		}

		return ok;
	}

	public static int getUnreadMessageCount(ContentResolver contentResolver) {
		int count = 0;
		try {
			if (contentResolver != null) {
				Cursor sms = contentResolver.query(Uri.parse("content://sms"),
						null, "read = 0", null, null);
				if (sms != null) {
					count += sms.getCount();
					sms.close();
				}
				Cursor mms = contentResolver.query(Uri.parse("content://mms"),
						null, "read = 0", null, null);
				if (mms != null) {
					count += mms.getCount();
					mms.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

    private void collectSendButtons(AccessibilityNodeInfoCompat node, List<AccessibilityNodeInfoCompat> nodes) {
		if (node == null) {
            node = c.g.a.a.b.a_2.a(this);
		}

		// Matched nodes stay in the list for the caller and their subtrees are still searched;
		// other nodes are recycled after their children are visited.
		boolean remains = false;
		CharSequence text = node.getText();
		CharSequence desc = node.getContentDescription();
		if (TextUtils.equals(text, getString(com.elvator.support.R.string.send))
				|| TextUtils.equals(desc, getString(com.elvator.support.R.string.send))
				|| TextUtils.equals(text, getString(com.elvator.phoneapp.kc.R.string.message))) {

			remains = nodes.add(node);
		}

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfoCompat child = node.getChild(i);
			if (child != null) {
				collectSendButtons(child, nodes);
			}
		}
		// 未加入结果的节点立即回收
		if (!remains) {
			d_2.a(new AccessibilityNodeInfoCompat[]{node});
		}
	}

    private void updateLastEvent(AccessibilityEvent event) {
	    // The previous event is recycled before its copy is replaced.
	    com.googlecode.eyesfree.utils.b_2.a(new AccessibilityEvent[]{this.lastEvent3});
	    this.lastEvent3 = c.g.a.a.f.a.a_2.c(event);
    }

	public static void setLastScreenName(String screen) {
		currentClassName = screen;
		SettingsTable.getInstance().setString("com.elvator.phoneapp.lastscreen.screenname", screen);
	}

	private boolean performFocusAction(AccessibilityNodeInfoCompat node, CmdAction action) {
		boolean result;
		if (!TextUtils.isEmpty(action.getParameter()) || !TextUtils.isEmpty(action.getParameters())) {
			List<Integer> parameterIndexes = null;
			if (!TextUtils.isEmpty(action.getParameters())) {
				parameterIndexes = JSON.parseArray(action.getParameters(),
						Integer.class);
			} else {
				parameterIndexes = new ArrayList<>();
				parameterIndexes.add(Integer
						.parseInt(action.getParameter()));
			}
			result = false;
			for (int index : parameterIndexes) {
				// A non-negative index moves the cursor to the next item; its value is not used as
				// a child position. A negative index focuses the parent, and one already focused
				// counts as success.
				if (index >= 0) {
					result = cursorController.next(true, true);
				} else {
					node = node.getParent();
					result = node.isAccessibilityFocused() || node.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
				}

				// Stops at the first failed step; each successful step is followed by a 500 ms
				// pause.
				if (!result) {
					return result;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			result = node.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
		}
		return result;
	}

	private boolean hasMatchingNodes(CmdNode node) {
		if (node == null) {
			return false;
		}
		Map<AccessibilityNodeInfoCompat, CmdNode> nodes = new HashMap<>();
		processNodes(node, nodes);
		return !nodes.isEmpty();
	}

	public static void setLastPackageName(String name) {
		MyAccessibilityService service = instance;
		// While events are being swallowed, this app's own package is not recorded, so the last
		// screen keeps the previous app.
		if (service != null && service.isSwallowingEvents() && TextUtils.equals(name, "com.elvator.phoneapp.kc")) {
			return;
		}

		currentPackage = name;
		SettingsTable.getInstance().setString("com.elvator.phoneapp.lastscreen.packagename", name);

		TranslationManager.getInstance().check(name);
	}

	private boolean performLongPressAction(AccessibilityNodeInfoCompat node, CmdAction action) {
		if (!TextUtils.isEmpty(action.getParameter())
				|| !TextUtils.isEmpty(action.getParameters())) {
			List<Integer> parameterIndexes = null;
			if (!TextUtils.isEmpty(action.getParameters())) {
				parameterIndexes = JSON.parseArray(action.getParameters(),
						Integer.class);
			} else {
				parameterIndexes = new ArrayList<>();
				parameterIndexes.add(Integer
						.parseInt(action.getParameter()));
			}
			// Unlike click, Integer.MAX_VALUE has no "last child" meaning here and fails unless
			// there are that many children.
			for (int index : parameterIndexes) {
				if (index >= 0) {
					if (node.getChildCount() > index) {
						node = node.getChild(index);
					} else {
						return false;
					}
				} else {
					node = node.getParent();
				}
			}

		}
		boolean result = node.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);

		// As with click, a failed long-click on API 24+ becomes a gesture and is reported as
		// success.
		if (!result && Build.VERSION.SDK_INT >= 24) {
			GestureDispatcher.getInstance().longPressNode(node);
			result = true;
		}
		return result;
	}

}
