/*
 * Stands in for the node navigation of the old accessibility utilities (an outside library with
 * no Maven artifact): the node before or after a given one in reading order, which is a
 * depth-first walk that visits a parent before its children.
 */
package com.googlecode.eyesfree.utils;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

public class NodeNavigator {

    private static final int DIRECTION_NEXT = 1;
    private static final int DIRECTION_PREVIOUS = -1;

    /** Levels walked up or down before giving up, so a broken tree cannot loop. */
    private static final int MAX_DEPTH = 64;

    private NodeNavigator() {
    }

    /**
     * The node after (direction 1) or before (direction -1) the given one in reading order,
     * anywhere in its window. Returns a fresh copy for the caller to recycle, or null at either
     * end.
     */
    public static AccessibilityNodeInfoCompat findNext(AccessibilityNodeInfoCompat node,
            int direction) {
        return findNextIn(null, node, direction, false);
    }

    /**
     * Like findNext, but the walk stays inside root's subtree. Walking backward from root's first
     * child gives root itself.
     */
    public static AccessibilityNodeInfoCompat findNextIn(AccessibilityNodeInfoCompat root,
            AccessibilityNodeInfoCompat node, int direction) {
        return findNextIn(root, node, direction, false);
    }

    /**
     * Like findNextIn, and when excludeRoot is true root itself is never returned: the walk ends
     * there instead.
     */
    public static AccessibilityNodeInfoCompat findNextIn(AccessibilityNodeInfoCompat root,
            AccessibilityNodeInfoCompat node, int direction, boolean excludeRoot) {
        if (node == null) {
            return null;
        }

        final AccessibilityNodeInfoCompat result;
        if (direction == DIRECTION_NEXT) {
            result = nextInOrder(root, node);
        } else if (direction == DIRECTION_PREVIOUS) {
            result = previousInOrder(root, node);
        } else {
            return null;
        }

        if (result != null && excludeRoot && root != null && result.equals(root)) {
            result.recycle();
            return null;
        }
        return result;
    }

    private static AccessibilityNodeInfoCompat nextInOrder(AccessibilityNodeInfoCompat root,
            AccessibilityNodeInfoCompat node) {
        // A node with children is followed by its first child.
        final AccessibilityNodeInfoCompat firstChild = firstChild(node);
        if (firstChild != null) {
            return firstChild;
        }

        // Otherwise by the next sibling of the nearest node, itself or an ancestor, that has one.
        AccessibilityNodeInfoCompat current = AccessibilityNodeInfoCompat.obtain(node);
        for (int depth = 0; depth < MAX_DEPTH; depth++) {
            if (root != null && current.equals(root)) {
                break;
            }
            final AccessibilityNodeInfoCompat parent = current.getParent();
            if (parent == null) {
                break;
            }
            final AccessibilityNodeInfoCompat sibling = siblingAfter(parent, current);
            current.recycle();
            if (sibling != null) {
                parent.recycle();
                return sibling;
            }
            current = parent;
        }
        current.recycle();
        return null;
    }

    private static AccessibilityNodeInfoCompat previousInOrder(AccessibilityNodeInfoCompat root,
            AccessibilityNodeInfoCompat node) {
        if (root != null && node.equals(root)) {
            return null;
        }

        final AccessibilityNodeInfoCompat parent = node.getParent();
        if (parent == null) {
            return null;
        }

        // A node is preceded by the last node inside its previous sibling, else by its parent.
        final AccessibilityNodeInfoCompat sibling = siblingBefore(parent, node);
        if (sibling == null) {
            return parent;
        }
        parent.recycle();
        return lastDescendantOrSelf(sibling);
    }

    private static AccessibilityNodeInfoCompat firstChild(AccessibilityNodeInfoCompat node) {
        final int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfoCompat lastChild(AccessibilityNodeInfoCompat node) {
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Takes ownership of node and returns the deepest last node inside it, or node itself. */
    private static AccessibilityNodeInfoCompat lastDescendantOrSelf(AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfoCompat current = node;
        for (int depth = 0; depth < MAX_DEPTH; depth++) {
            final AccessibilityNodeInfoCompat child = lastChild(current);
            if (child == null) {
                break;
            }
            current.recycle();
            current = child;
        }
        return current;
    }

    private static int indexInParent(AccessibilityNodeInfoCompat parent,
            AccessibilityNodeInfoCompat node) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = parent.getChild(i);
            if (child == null) {
                continue;
            }
            final boolean found = child.equals(node);
            child.recycle();
            if (found) {
                return i;
            }
        }
        return -1;
    }

    private static AccessibilityNodeInfoCompat siblingAfter(AccessibilityNodeInfoCompat parent,
            AccessibilityNodeInfoCompat node) {
        final int index = indexInParent(parent, node);
        if (index < 0) {
            return null;
        }
        final int childCount = parent.getChildCount();
        for (int i = index + 1; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = parent.getChild(i);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfoCompat siblingBefore(AccessibilityNodeInfoCompat parent,
            AccessibilityNodeInfoCompat node) {
        final int index = indexInParent(parent, node);
        for (int i = index - 1; i >= 0; i--) {
            final AccessibilityNodeInfoCompat child = parent.getChild(i);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
