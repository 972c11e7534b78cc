/*
 * Stands in for the span-collecting helper of the old accessibility utilities (an outside library
 * with no Maven artifact, obfuscated name): gathers the node texts that carry a given kind of
 * span, such as links.
 */
package com.googlecode.eyesfree.utils.q;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class c_2 {

    /** Nodes looked at most, so a very large or broken tree still ends. */
    private static final int MAX_NODES = 1000;

    private c_2() {
    }

    /**
     * Adds to out a copy of the text of node and of every node inside it whose text holds at
     * least one span of spanClass, in breadth-first order.
     */
    public static void a(Context context, AccessibilityNodeInfoCompat node, Class<?> spanClass,
            List<SpannableString> out) {
        if (node == null || spanClass == null || out == null) {
            return;
        }

        final Set<AccessibilityNodeInfoCompat> visited = new HashSet<AccessibilityNodeInfoCompat>();
        final Queue<AccessibilityNodeInfoCompat> queue = new ArrayDeque<AccessibilityNodeInfoCompat>();
        queue.add(AccessibilityNodeInfoCompat.obtain(node));

        while (!queue.isEmpty()) {
            final AccessibilityNodeInfoCompat current = queue.remove();
            if (visited.size() >= MAX_NODES || !visited.add(current)) {
                current.recycle();
                continue;
            }

            final CharSequence text = current.getText();
            if (!TextUtils.isEmpty(text) && text instanceof Spanned) {
                final Spanned spanned = (Spanned) text;
                final Object[] spans = spanned.getSpans(0, spanned.length(), spanClass);
                if (spans != null && spans.length > 0) {
                    out.add(new SpannableString(spanned));
                }
            }

            final int childCount = current.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final AccessibilityNodeInfoCompat child = current.getChild(i);
                if (child != null) {
                    queue.add(child);
                }
            }
        }

        for (AccessibilityNodeInfoCompat visitedNode : visited) {
            visitedNode.recycle();
        }
    }
}
