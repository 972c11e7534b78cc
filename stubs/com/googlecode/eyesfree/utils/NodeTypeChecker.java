/*
 * Stands in for a node-type test of the old accessibility utilities (an outside library with no
 * Maven artifact).
 */
package com.googlecode.eyesfree.utils;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

public class NodeTypeChecker {

    private NodeTypeChecker() {
    }

    /** Whether a focused node is kept in the history of web nodes: it is web content. */
    public static boolean isTrackable(AccessibilityNodeInfoCompat node) {
        return WebNodeUtils.isWebNode(node);
    }
}
