/*
 * Stands in for the node traversal of the old accessibility utilities (an outside library with no
 * Maven artifact): a walk over a whole subtree in reading order.
 */
package com.googlecode.eyesfree.utils;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class NodeTraverser {

    /** Nodes visited at most, so a very large or broken tree still ends. */
    private static final int MAX_NODES = 5000;

    private final AccessibilityNodeInfoCompat mStart;
    private AccessibilityNodeInfoCompat mLast;

    private NodeTraverser(AccessibilityNodeInfoCompat start) {
        mStart = start;
    }

    /** A traverser over start and everything inside it. */
    public static NodeTraverser of(AccessibilityNodeInfoCompat start) {
        return new NodeTraverser(start);
    }

    /** Visits every node under the start, parents before children, and remembers the last one. */
    public void traverseAll() {
        if (mLast != null) {
            mLast.recycle();
            mLast = null;
        }
        if (mStart == null) {
            return;
        }

        final Set<AccessibilityNodeInfoCompat> visited = new HashSet<AccessibilityNodeInfoCompat>();
        final Deque<AccessibilityNodeInfoCompat> stack = new ArrayDeque<AccessibilityNodeInfoCompat>();
        stack.push(AccessibilityNodeInfoCompat.obtain(mStart));

        while (!stack.isEmpty()) {
            final AccessibilityNodeInfoCompat node = stack.pop();
            if (visited.size() >= MAX_NODES || !visited.add(node)) {
                node.recycle();
                continue;
            }

            if (mLast != null) {
                mLast.recycle();
            }
            mLast = AccessibilityNodeInfoCompat.obtain(node);

            // Pushed last to first, so the first child is visited next.
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                final AccessibilityNodeInfoCompat child = node.getChild(i);
                if (child != null) {
                    stack.push(child);
                }
            }
        }

        AccessibilityNodeInfoUtils.recycleNodes(visited);
    }

    /** A copy of the last node the walk visited, for the caller to recycle, or null. */
    public AccessibilityNodeInfoCompat getLast() {
        return mLast == null ? null : AccessibilityNodeInfoCompat.obtain(mLast);
    }
}
