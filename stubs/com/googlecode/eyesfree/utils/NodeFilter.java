/*
 * Stands in for NodeFilter of the old accessibility utilities (an outside library with no Maven
 * artifact): a test on a node, used by the node searches.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

public abstract class NodeFilter {

    /** Whether the node passes. The context may be null. */
    public abstract boolean accept(Context context, AccessibilityNodeInfoCompat node);

    /** A filter that passes only the nodes that both this filter and other pass. */
    public NodeFilter and(final NodeFilter other) {
        final NodeFilter self = this;
        return new NodeFilter() {
            @Override
            public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
                return self.accept(context, node) && other.accept(context, node);
            }
        };
    }
}
