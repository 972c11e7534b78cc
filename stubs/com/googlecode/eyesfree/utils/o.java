/*
 * Stands in for the web-content helper of the old accessibility utilities (an outside library
 * with no Maven artifact, obfuscated name): whether pages get a web reader, whether a node takes
 * HTML navigation, and sending commands to the page's web reader.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;

public class o {

    /** Secure setting that lets WebViews load a web reader script into their pages. */
    private static final String SCRIPT_INJECTION_SETTING = "accessibility_script_injection";

    private o() {
    }

    /** Whether the system lets WebViews load a web reader script into their pages. */
    public static boolean a(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), SCRIPT_INJECTION_SETTING, 0) == 1;
    }

    /** Whether the node takes HTML navigation: it can move to the next and previous element. */
    public static boolean b(AccessibilityNodeInfoCompat node) {
        return node != null && AccessibilityNodeInfoUtils.supportsAnyAction(node,
                AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT)
                && AccessibilityNodeInfoUtils.supportsAnyAction(node,
                AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT);
    }

    /** Whether the node is web content: it takes HTML navigation or lies in a WebView. */
    public static boolean c(AccessibilityNodeInfoCompat node) {
        return WebNodeUtils.isWebNode(node);
    }

    /**
     * Sends a command (a negative number, such as -3) to the web reader of the node's page, as a
     * movement request whose granularity is the command. Returns whether the node took it.
     */
    public static boolean a(AccessibilityNodeInfoCompat node, int command) {
        if (node == null) {
            return false;
        }
        final Bundle arguments = new Bundle();
        arguments.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT, command);
        return node.performAction(AccessibilityNodeInfoCompat.ACTION_NEXT_AT_MOVEMENT_GRANULARITY,
                arguments);
    }
}
