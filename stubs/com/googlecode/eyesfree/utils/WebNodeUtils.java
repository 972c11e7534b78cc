/*
 * Stands in for the web-content node tests of the old accessibility utilities (an outside library
 * with no Maven artifact).
 */
package com.googlecode.eyesfree.utils;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

public class WebNodeUtils {

    private static final String WEB_VIEW_CLASS = "android.webkit.WebView";

    /** Ancestors looked at before giving up, so a broken parent chain cannot loop. */
    private static final int MAX_ANCESTOR_DEPTH = 64;

    private WebNodeUtils() {
    }

    /**
     * Whether the node is web content: it offers HTML element navigation, or it is a WebView, or
     * it lies inside one.
     */
    public static boolean isWebNode(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return false;
        }
        if (AccessibilityNodeInfoUtils.supportsAnyAction(node,
                AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT,
                AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT)) {
            return true;
        }
        if (TextUtils.equals(WEB_VIEW_CLASS, node.getClassName())) {
            return true;
        }

        AccessibilityNodeInfoCompat current = node.getParent();
        int depth = 0;
        while (current != null && depth < MAX_ANCESTOR_DEPTH) {
            if (TextUtils.equals(WEB_VIEW_CLASS, current.getClassName())) {
                current.recycle();
                return true;
            }
            final AccessibilityNodeInfoCompat parent = current.getParent();
            current.recycle();
            current = parent;
            depth++;
        }
        if (current != null) {
            current.recycle();
        }
        return false;
    }

    /** Whether a walk through web content may go on at this node: it is still web content. */
    public static boolean canContinueWeb(AccessibilityNodeInfoCompat node) {
        return isWebNode(node);
    }
}
