/*
 * Stands in for the node helpers of the old accessibility utilities (an outside library with no
 * Maven artifact): recycling, validity, class tests, searches up and down the node tree, and the
 * test of which nodes take focus when the user moves through the screen.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Collection;

public class NodeUtils {

    /** Ancestors looked at before giving up, so a broken parent chain cannot loop. */
    private static final int MAX_ANCESTOR_DEPTH = 64;

    /** Nodes that can scroll in either direction. */
    public static final NodeFilter SCROLLABLE_FILTER = new NodeFilter() {
        @Override
        public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
            return node != null && (node.isScrollable() || AccessibilityNodeInfoUtils.supportsAnyAction(node,
                    AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD,
                    AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD));
        }
    };

    /** Nodes that can scroll forward. */
    public static final NodeFilter FILTER_FORWARD = new NodeFilter() {
        @Override
        public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
            return AccessibilityNodeInfoUtils.supportsAnyAction(node,
                    AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
    };

    /** Nodes that can scroll backward. */
    public static final NodeFilter FILTER_BACKWARD = new NodeFilter() {
        @Override
        public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
            return AccessibilityNodeInfoUtils.supportsAnyAction(node,
                    AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    };

    private NodeUtils() {
    }

    /** Recycles every non-null node given. */
    public static void recycle(AccessibilityNodeInfoCompat... nodes) {
        AccessibilityNodeInfoUtils.recycleNodes(nodes);
    }

    /** Recycles every non-null node in the collection. The collection itself is left as it is. */
    public static void recycle(Collection<AccessibilityNodeInfoCompat> nodes) {
        AccessibilityNodeInfoUtils.recycleNodes(nodes);
    }

    /** Whether the node still stands for a view on screen. Its state is refreshed on the way. */
    public static boolean isNodeValid(AccessibilityNodeInfoCompat node) {
        return node != null && node.refresh();
    }

    /** Whether the node's class is any of the classes or a subclass of one. */
    public static boolean matchesAnyClass(Context context, AccessibilityNodeInfoCompat node,
            Class<?>... classes) {
        return AccessibilityNodeInfoUtils.nodeMatchesAnyClassByType(context, node, classes);
    }

    /** The node's parent, or null when it has none or the node is null. */
    public static AccessibilityNodeInfoCompat getParentSafely(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return null;
        }
        try {
            return node.getParent();
        } catch (RuntimeException e) {
            // The window went away while asking.
            return null;
        }
    }

    /**
     * The node itself when the filter passes it, else its nearest ancestor that passes. The
     * result is a fresh copy for the caller to recycle, or null.
     */
    public static AccessibilityNodeInfoCompat findMatchingNode(Context context,
            AccessibilityNodeInfoCompat node, NodeFilter filter) {
        if (node == null || filter == null) {
            return null;
        }
        if (filter.accept(context, node)) {
            return AccessibilityNodeInfoCompat.obtain(node);
        }
        return findMatchingAncestor(context, node, filter);
    }

    /**
     * The nearest ancestor of the node, not the node itself, that the filter passes. The result
     * is a fresh copy for the caller to recycle, or null.
     */
    public static AccessibilityNodeInfoCompat findMatchingAncestor(Context context,
            AccessibilityNodeInfoCompat node, NodeFilter filter) {
        if (node == null || filter == null) {
            return null;
        }

        AccessibilityNodeInfoCompat current = getParentSafely(node);
        int depth = 0;
        while (current != null && depth < MAX_ANCESTOR_DEPTH) {
            if (filter.accept(context, current)) {
                return current;
            }
            final AccessibilityNodeInfoCompat parent = getParentSafely(current);
            current.recycle();
            current = parent;
            depth++;
        }
        if (current != null) {
            current.recycle();
        }
        return null;
    }

    /** The first direct child of the node that the filter passes, or null. */
    public static AccessibilityNodeInfoCompat findMatchingChild(Context context,
            AccessibilityNodeInfoCompat node, NodeFilter filter) {
        if (node == null || filter == null) {
            return null;
        }
        final int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if (child == null) {
                continue;
            }
            if (filter.accept(context, child)) {
                return child;
            }
            child.recycle();
        }
        return null;
    }

    /** Whether a focus found on screen is worth keeping: the node is shown or is web content. */
    public static boolean isRelevantFocus(AccessibilityNodeInfoCompat node) {
        return node != null && (node.isVisibleToUser() || WebNodeUtils.isWebNode(node));
    }

    /**
     * Whether moving through the screen should stop on this node. A shown node qualifies when the
     * user can act on it, or when it has something to say and no ancestor the user can act on
     * (that ancestor speaks for it instead).
     */
    public static boolean isNavigationTarget(Context context, AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return false;
        }
        if (!node.isVisibleToUser() && !WebNodeUtils.isWebNode(node)) {
            return false;
        }
        if (isActionable(node)) {
            return true;
        }
        if (!hasText(node)) {
            return false;
        }
        return !hasActionableAncestor(node);
    }

    /** Whether the node extends past the screen, so it has to be scrolled into view first. */
    public static boolean needsShowOnScreen(Context context, AccessibilityNodeInfoCompat node) {
        if (node == null || context == null) {
            return false;
        }
        final Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return bounds.top < 0 || bounds.left < 0
                || bounds.bottom > metrics.heightPixels || bounds.right > metrics.widthPixels;
    }

    /**
     * Clickable, long-clickable or checkable nodes, and focusable nodes with something to say. A
     * focusable container with nothing to say (a list, say) leaves the focus to its items.
     */
    private static boolean isActionable(AccessibilityNodeInfoCompat node) {
        return node.isClickable() || node.isLongClickable() || node.isCheckable()
                || AccessibilityNodeInfoUtils.supportsAnyAction(node,
                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                        AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)
                || (node.isFocusable() && hasText(node));
    }

    private static boolean hasText(AccessibilityNodeInfoCompat node) {
        final CharSequence text = node.getText();
        if (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) > 0) {
            return true;
        }
        final CharSequence contentDescription = node.getContentDescription();
        return !TextUtils.isEmpty(contentDescription)
                && TextUtils.getTrimmedLength(contentDescription) > 0;
    }

    private static boolean hasActionableAncestor(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat current = getParentSafely(node);
        int depth = 0;
        while (current != null && depth < MAX_ANCESTOR_DEPTH) {
            if (isActionable(current)) {
                current.recycle();
                return true;
            }
            final AccessibilityNodeInfoCompat parent = getParentSafely(current);
            current.recycle();
            current = parent;
            depth++;
        }
        if (current != null) {
            current.recycle();
        }
        return false;
    }
}
