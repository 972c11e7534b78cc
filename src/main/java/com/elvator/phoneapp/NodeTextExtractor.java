/*
 * Turns an accessibility node tree into text, either as readable screen text or as a per-node log
 * dump. collectScreenText walks a subtree and fills two static lists. It sorts the gathered text
 * and description entries top-to-bottom, then left-to-right, and joins them into rows through
 * appendTextRow and appendText. getActiveWindowText picks the node the walk starts from.
 * dumpNodeAncestor climbs to an ancestor and hands it to writeNodeDump, which logs each descendant
 * recursively.
 */
package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.CmdNode;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.o;

import accessibility.node.compat.tree.helper.InputFocusFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class NodeTextExtractor {
	/**
	 * Scratch state for one collectScreenText call: set at its start and nulled in its finally
	 * block, so the collect methods only work while that call runs.
	 */
	private static ArrayList<NodeText> nodeTexts;
	private static ArrayList<AccessibilityNodeInfoCompat> visitedNodes;

	/**
	 * Returns a child of the window root only when the last package recorded by
	 * MyAccessibilityService matches a fixed name and the root is a FrameLayout with exactly nine
	 * children. The candidates are tried in turn: the last child if it is a FrameLayout, else
	 * child 0 if it is a FrameLayout, else child 5 if it is a LinearLayout; otherwise the result
	 * is null.
	 */
	public static AccessibilityNodeInfoCompat findWeChatRoot(AccessibilityService service) {
		AccessibilityNodeInfoCompat weixinRoot = null;
		if ("com.tencent.mm".equals(MyAccessibilityService.getLastPackageName())) {
			AccessibilityNodeInfoCompat root = null;
			try {
				root = InputFocusFinder.getRootNode(service);
				if (root == null) {
					return null;
				}
				if (!TextUtils.equals("android.widget.FrameLayout", root.getClassName())) {
					return null;
				}
				int count = root.getChildCount();
				if (count != 9) {
					return null;
				}
				AccessibilityNodeInfoCompat child = root.getChild(count-1);
				if (child != null && TextUtils.equals("android.widget.FrameLayout", child.getClassName())) {
					weixinRoot = child;
				} else {
					// Each rejected candidate, even a null one, is passed to d_2.a before the next
					// is fetched; the chosen child is returned without that call, while the root
					// reaches d_2.a in the finally block.
					d_2.a(child);
					child = root.getChild(0);
					if (child != null && TextUtils.equals("android.widget.FrameLayout", child.getClassName())) {
						weixinRoot = child;
					} else {
						d_2.a(child);
						child = root.getChild(5);
						if (child != null && TextUtils.equals("android.widget.LinearLayout", child.getClassName())) {
							weixinRoot = child;
						} else {
							d_2.a(child);
						}
					}
				}
			} finally {
				d_2.a(root);
			}
		}
		return weixinRoot;
	}

	@SuppressLint("DefaultLocale")
	public static String describeNodeState(AccessibilityNodeInfoCompat node) {
		// A null node gives the literal text "null"; a clickable, enabled, unchecked button gives
		// [Checkable:0,Checked:0,Clickable:1,Enabled:1,Selected:0].
		String state = "null";
		if (node != null) {
			state = String.format("[Checkable:%d,Checked:%d,Clickable:%d,Enabled:%d,Selected:%d]",
					node.isCheckable() ? 1:0,
					node.isChecked() ? 1:0,
					node.isClickable() ? 1:0,
					node.isEnabled() ? 1:0,
					node.isSelected() ? 1:0);
		}
		return state;
	}

	public static String getActiveWindowText(MyAccessibilityService service) {
		String text = null;
		// On API 16+ the start node is the findWeChatRoot child, else the node d_2.a returns for
		// the root, else the root itself; API 14–15 always read from the root, and older APIs
		// return null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			AccessibilityNodeInfoCompat root = null;
			AccessibilityNodeInfoCompat a11yFocused = null;
			try {
				root = findWeChatRoot(service);
				if (root != null) {
					text = collectScreenText(root);
					// Nulling the variable after its text is taken means the finally block's d_2.a
					// call gets null in its place.
					root = null;
				} else {
					root = InputFocusFinder.getRootNode(service);
					a11yFocused = d_2.a(service, root, 1);
					if (a11yFocused != null) {
						text = collectScreenText(a11yFocused);
						a11yFocused = null;
					} else {
						text = collectScreenText(root);
						root = null;
					}
				}
			} finally {
				d_2.a(root, a11yFocused);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(service);
			text = collectScreenText(root);
		}
		return text;
	}

	public static void dumpNodeAt(AccessibilityNodeInfoCompat node, int level) {
		dumpNodeAncestor(null, node, level);
	}

	/**
	 * 对定位位置的节点作指定层级的祖先进行展开
	 */
	public static void dumpNodeAncestor(File dumpFile, AccessibilityNodeInfoCompat node, int level) {
		AccessibilityNodeInfoCompat ancestor;
		if (node != null) {
			ancestor = node;
			// Level 0 dumps from the node itself, -1 climbs to the topmost ancestor, and n > 0
			// climbs at most n parents. For level 2: move to the parent, level becomes 1; move to
			// the grandparent, level becomes 0, stop. A null parent ends the climb early.
			if (level != 0) {
				AccessibilityNodeInfoCompat parent;
				do {
					parent = ancestor.getParent();
					if (parent != null) {
						ancestor = parent;
					}
				} while ((level == -1 || --level != 0) && parent != null);
			}
			// Index -1 marks the starting node, and the original node is passed as keyNode.
			writeNodeDump(dumpFile, ancestor, -1, "Path:", "", node);
		}
	}

	/**
	 * 遍历指定节点下的所有子节点，写入至指定日志文件中
	 */
	public static void writeNodeDump(File dumpFile, AccessibilityNodeInfoCompat node, int index, String logPrefixTag, String path, AccessibilityNodeInfoCompat keyNode) {
		if(node == null)
			return;

		Rect boundRect = new Rect();
		node.getBoundsInScreen(boundRect);

		int childCount = node.getChildCount();
		String cls = node.getClassName() != null ? node.getClassName().toString() : null;
		String text = node.getText() != null ? node.getText().toString() : null;
		String desc = node.getContentDescription() != null ? node.getContentDescription().toString() : null;

		if(childCount > 0) {
			// Nodes with children log an AA line with the child count; leaves log a BB line that
			// adds describeNodeState.
			NodeDumpLogger.log(dumpFile,  "AA"+path+logPrefixTag + cls + "[" + text + "," + desc + "][" + childCount + "]" + boundRect.toShortString() + ":");
		} else {
			NodeDumpLogger.log(dumpFile, "BB"+path+logPrefixTag + cls + boundRect.toShortString() + "[" + text + "," + desc + "]" + describeNodeState(node));
		}

		boolean sameRoot = node.equals(keyNode);
		CmdNode cmdNode = new CmdNode(cls, childCount, index, text, desc);
		cmdNode.setVisibleToUser(node.isVisibleToUser());
		NodeDumpLogger.log(dumpFile,"cmdNode json:" + JSON.toJSONString(cmdNode));
		NodeDumpLogger.log(dumpFile, "\n");
		NodeDumpLogger.log(dumpFile,"------------source:" + node);

		for(int i = 0; i < childCount; i ++) {
			// Each level puts [childCount][i] in front of the path and a space after it, so the
			// deepest index comes first: child 1 of 3 gets "[3][1] ", and its child 0 of 2 gets
			// "[2][0][3][1]  ".
			writeNodeDump(dumpFile, node.getChild(i), i,"CC Child:", "[" + childCount + "][" + i + "]" + path + " ", keyNode);
		}
	}

	private static void appendTextRow(StringBuilder builder, Rect last, Rect bounds, String text, String contentDescription) {
		// A new row starts when neither vertical range contains the other; the first entry (last
		// is null) never starts one.
		if (last != null && !rangesOverlap(last.top, last.bottom, bounds.top, bounds.bottom)) {
			builder.append('\n');
		}
		appendText(builder, text, contentDescription);
	}

	private static void appendText(StringBuilder builder, String text, String contentDescription) {
		if (builder.length() != 0 && builder.charAt(builder.length() - 1) != '\n') {
			builder.append(' ');
		}
		// Both collect methods only add entries with a non-null text or description. A lone value
		// is appended trimmed; with both, they join as "text,desc", unless they match after
		// trimming: "OK" and " OK " give just "OK".
		if (text != null && contentDescription == null) {
			builder.append(text.trim());
			return;
		}
		if (text != null || contentDescription == null) {
			builder.append(text.trim());
			if (text.trim().equals(contentDescription.trim())) {
				return;
			}
			builder.append(',');
		}
		builder.append(contentDescription.trim());
	}

	/**
	 * True only when one range lies inside the other. [0,10] against [2,8] is true (same row), but
	 * [0,10] against [5,15] is false, so partly overlapping items go on separate rows.
	 */
	private static boolean rangesOverlap(int topA, int bottomA, int topB, int bottomB) {
		if (topB <= topA && bottomB >= bottomA) {
			return true;
		}
		if (topA <= topB && bottomA >= bottomB) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a non-null string of exactly 59 characters whose checksum equals 5887.
	 */
	public static boolean isChecksumValid(String code) {
		boolean valid = false;
		if (code != null && code.length() == 59) {
			valid = (checksum(code) == 5887);
		}
		return valid;
	}

	/**
	 * Adds the UTF-16 code unit values: "abc" gives 97+98+99 = 294, and an empty string gives 0.
	 * The code must be non-null.
	 */
	public static int checksum(String code) {
		int sum = 0;
		for(int i = 0; i < code.length(); i ++) {
			sum += code.charAt(i);
		}
		return sum;
	}

	/**
	 * 收集指定节点下所有子节点的文本
	 */
	public static String collectScreenText(AccessibilityNodeInfoCompat node) {
		String ret = null;
		if(node == null)
			return ret;

		nodeTexts = new ArrayList<NodeText>();
		visitedNodes = new ArrayList<AccessibilityNodeInfoCompat>();

		// API 16+ filters by visibility; older APIs instead drop nodes with a negative left or
		// top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			collectVisibleTexts(node);
		} else {
			collectTexts(node);
		}

		try {
			if (!nodeTexts.isEmpty()) {
				// Sorts by top edge, then by left edge: entries at (left 10, top 50), (0, 50) and
				// (0, 20) come out as (0,20), (0,50), (10,50).
				Collections.sort(nodeTexts, (a, b)->{
					if (a.bounds.top == b.bounds.top) {
						return a.bounds.left - b.bounds.left;
					}
					return a.bounds.top - b.bounds.top;
				});

				StringBuilder builder = new StringBuilder();
				Rect last = null;
				for (NodeText nodeText : nodeTexts) {
					appendTextRow(builder, last, nodeText.bounds,
							nodeText.text, nodeText.contentDescription);

					last = nodeText.bounds;
				}
				ret = builder.toString();
			}
		} finally {
			// Runs even when sorting throws. Every node recorded in visitedNodes, the start node
			// included, is passed to d_2.a before the list is dropped.
			nodeTexts.clear();
			nodeTexts = null;

			d_2.a(visitedNodes);
			visitedNodes.clear();
			visitedNodes = null;
		}
		return ret;
	}

	private static void collectVisibleTexts(AccessibilityNodeInfoCompat node) {
		// Stops on null, on a node already seen (equals-based), or once more than 1000 are
		// recorded, which caps a walk at 1001 nodes.
		if(node == null
				|| visitedNodes.contains(node)
				|| visitedNodes.size() > 1000) {
			return;
		}
		// The node is recorded before the visibility test, so an invisible node still counts
		// toward the cap and reaches d_2.a, but its subtree is skipped.
		visitedNodes.add(node);

		Rect boundRect = new Rect();
		boolean isWebA11y = o.c(node);
		// When o.c is true for the node, it is treated as visible without asking isVisibleToUser.
		boolean isVisible = isWebA11y ? true : node.isVisibleToUser();
		if (!isVisible) {
			return;
		}

		node.getBoundsInScreen(boundRect);
		int childCount = node.getChildCount();
		CharSequence text = node.getText();
		// Only the text is dropped here; the description is still kept.
		if (isWebA11y && !TextUtils.isEmpty(text) && text.length() >= 20
				&& !Pattern.matches("^.*[\u4e00-\u9fa5]+.*$", text)) {
			// 20以上纯英文不播报
			text = null;
		}
		CharSequence desc = node.getContentDescription();

		String textString = null;
		String descString = null;
		if (!TextUtils.isEmpty(text)) {
			textString = text.toString();
		}
		if (!TextUtils.isEmpty(desc)) {
			descString = desc.toString();
		}
		// Empty strings count as absent, so a node adds an entry only when it has real text or a
		// description.
		if (textString != null || descString != null) {
			nodeTexts.add(new NodeText(textString, descString, boundRect));
		}

		for(int i = 0; i < childCount; i ++) {
			collectVisibleTexts(node.getChild(i));
		}
	}

	private static void collectTexts(AccessibilityNodeInfoCompat node) {
		if(node == null
				|| visitedNodes.contains(node)
				|| visitedNodes.size() > 1000) {
			return;
		}
		visitedNodes.add(node);

		Rect boundRect = new Rect();
		node.getBoundsInScreen(boundRect);
		// A negative left or top skips the node and its whole subtree.
		if(boundRect.left < 0 || boundRect.top < 0) {
			return;
		}

		int childCount = node.getChildCount();
		// Unlike the API 16+ walk, empty strings are kept, because only null is tested.
		String text = node.getText() != null ? node.getText().toString() : null;
		String desc = node.getContentDescription() != null ? node.getContentDescription().toString() : null;
		if (text != null || desc != null) {
			nodeTexts.add(new NodeText(text, desc, boundRect));
		}

		for(int i = 0; i < childCount; i ++) {
			collectTexts(node.getChild(i));
		}
	}

	/**
	 * One collected entry; its bounds drive the sort order and the row breaks.
	 */
	private static class NodeText {
		String text;
		String contentDescription;
		Rect bounds;

		NodeText(String text, String contentDescription, Rect bounds) {
			this.text = text;
			this.contentDescription = contentDescription;
			this.bounds = bounds;
		}
	}
}
