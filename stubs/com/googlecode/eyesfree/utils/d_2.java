/*
 * Stands in for the node helper of the old accessibility utilities (an outside library with no
 * Maven artifact, obfuscated name): recycling, breadth-first searches, class and action tests,
 * and the text of a node.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.style.ClickableSpan;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class d_2 {

    /** Nodes looked at most by one search, so a very large or broken tree still ends. */
    private static final int MAX_SEARCH_NODES = 5000;

    /** The span class that marks links and other clickable runs in node text. */
    public static final Class<ClickableSpan> e = ClickableSpan.class;

    /** Nodes that scroll. */
    public static final NodeFilter j = NodeUtils.SCROLLABLE_FILTER;

    /** Edit boxes: editable nodes, or nodes whose class is an EditText. */
    public static final NodeFilter k_2 = new NodeFilter() {
        @Override
        public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
            return node != null && (node.isEditable()
                    || AccessibilityNodeInfoUtils.nodeMatchesClassByType(context, node, EditText.class));
        }
    };

    private d_2() {
    }

    /** Recycles every non-null node given. */
    public static void a(AccessibilityNodeInfoCompat... nodes) {
        AccessibilityNodeInfoUtils.recycleNodes(nodes);
    }

    /** Recycles every non-null node in the collection. The collection itself is left as it is. */
    public static void a(Collection<AccessibilityNodeInfoCompat> nodes) {
        AccessibilityNodeInfoUtils.recycleNodes(nodes);
    }

    /**
     * The first node, root included, that the filter passes in a breadth-first search. Returns a
     * fresh copy for the caller to recycle, or null.
     */
    public static AccessibilityNodeInfoCompat h(Context context, AccessibilityNodeInfoCompat root,
            NodeFilter filter) {
        final List<AccessibilityNodeInfoCompat> found = search(context, root, filter, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every node, root included, that the filter passes, in breadth-first order. The nodes are
     * fresh copies for the caller to recycle. Never null.
     */
    public static List<AccessibilityNodeInfoCompat> g(Context context,
            AccessibilityNodeInfoCompat root, NodeFilter filter) {
        return search(context, root, filter, false);
    }

    /** Whether the node is shown to the user. A null node is not. */
    public static boolean r(AccessibilityNodeInfoCompat node) {
        return AccessibilityNodeInfoUtils.isVisibleOrLegacy(node);
    }

    /** Whether the node offers at least one of the actions. */
    public static boolean a(AccessibilityNodeInfoCompat node, int[] actions) {
        return AccessibilityNodeInfoUtils.supportsAnyAction(node, actions);
    }

    /**
     * The node under root that holds focus of the given type (1 input focus, 2 accessibility
     * focus), when it is shown. Returns a fresh copy for the caller to recycle, or null.
     */
    public static AccessibilityNodeInfoCompat a(Context context, AccessibilityNodeInfoCompat root,
            int focusType) {
        if (root == null) {
            return null;
        }
        final AccessibilityNodeInfoCompat focused = root.findFocus(focusType);
        if (focused != null && !r(focused)) {
            focused.recycle();
            return null;
        }
        return focused;
    }

    /** Whether the node's class is any of the classes or a subclass of one. */
    public static boolean a(Context context, AccessibilityNodeInfoCompat node, Class<?>... classes) {
        return AccessibilityNodeInfoUtils.nodeMatchesAnyClassByType(context, node, classes);
    }

    /** The node's content description when it has one, else its text, else null. */
    public static CharSequence d(AccessibilityNodeInfoCompat node) {
        return AccessibilityNodeInfoUtils.getNodeText(node);
    }

    /** Whether the user can act on the node: click, long-click or focus it. */
    public static boolean h(AccessibilityNodeInfoCompat node) {
        return node != null && (node.isFocusable() || i(node) || j(node));
    }

    /** Whether the node can be clicked. */
    public static boolean i(AccessibilityNodeInfoCompat node) {
        return node != null && (node.isClickable() || AccessibilityNodeInfoUtils.supportsAnyAction(
                node, AccessibilityNodeInfoCompat.ACTION_CLICK));
    }

    /** Whether the node can be long-clicked. */
    public static boolean j(AccessibilityNodeInfoCompat node) {
        return node != null && (node.isLongClickable() || AccessibilityNodeInfoUtils.supportsAnyAction(
                node, AccessibilityNodeInfoCompat.ACTION_LONG_CLICK));
    }

    private static List<AccessibilityNodeInfoCompat> search(Context context,
            AccessibilityNodeInfoCompat root, NodeFilter filter, boolean firstOnly) {
        final List<AccessibilityNodeInfoCompat> found = new ArrayList<AccessibilityNodeInfoCompat>();
        if (root == null || filter == null) {
            return found;
        }

        final Set<AccessibilityNodeInfoCompat> visited = new HashSet<AccessibilityNodeInfoCompat>();
        final Queue<AccessibilityNodeInfoCompat> queue = new ArrayDeque<AccessibilityNodeInfoCompat>();
        queue.add(AccessibilityNodeInfoCompat.obtain(root));

        while (!queue.isEmpty()) {
            final AccessibilityNodeInfoCompat node = queue.remove();
            if (visited.size() >= MAX_SEARCH_NODES || !visited.add(node)) {
                node.recycle();
                continue;
            }

            if (filter.accept(context, node)) {
                found.add(AccessibilityNodeInfoCompat.obtain(node));
                if (firstOnly) {
                    break;
                }
            }

            final int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final AccessibilityNodeInfoCompat child = node.getChild(i);
                if (child != null) {
                    queue.add(child);
                }
            }
        }

        AccessibilityNodeInfoUtils.recycleNodes(visited);
        AccessibilityNodeInfoUtils.recycleNodes(queue);
        return found;
    }
}
