/*
 * Finds the root of the window the user is working in, for an accessibility service. On API 21 and
 * above, both public methods ask findWindow for the first window with the wanted kind of focus:
 * accessibility focus for getRootNode, input focus for findFocusedNode. Either method falls back
 * to the service's active-window root when no window matches or the matching window has no root. A
 * non-null result always wraps the platform node in a new AccessibilityNodeInfoCompat. The two
 * methods differ only in the boolean they pass to findWindow.
 */
package accessibility.node.compat.tree.helper;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.List;

/**
 * Finds the root node of the window the user is working in. Each returned node is a new instance
 * that the caller recycles.
 */
public class InputFocusFinder {

    /**
     * Root of the window holding accessibility focus; without one, the root of the active window.
     * Null when no window can be read.
     */
    public static AccessibilityNodeInfoCompat getRootNode(AccessibilityService service) {
        if (service == null) {
            return null;
        }
        AccessibilityNodeInfo root = null;
        // Window lists exist only from API 21, so older devices go straight to the active-window
        // root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AccessibilityWindowInfo window = findWindow(service, true);
            if (window != null) {
                root = window.getRoot();
            }
        }
        // Also covers a matching window whose getRoot returned null.
        if (root == null) {
            root = service.getRootInActiveWindow();
        }
        return root == null ? null : new AccessibilityNodeInfoCompat(root);
    }

    /**
     * Root of the window holding input focus; without one, the root of the active window. Null
     * when no window can be read.
     */
    public static AccessibilityNodeInfoCompat findFocusedNode(AccessibilityService service) {
        if (service == null) {
            return null;
        }
        AccessibilityNodeInfo root = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AccessibilityWindowInfo window = findWindow(service, false);
            if (window != null) {
                root = window.getRoot();
            }
        }
        if (root == null) {
            root = service.getRootInActiveWindow();
        }
        return root == null ? null : new AccessibilityNodeInfoCompat(root);
    }

    /**
     * Returns the first window, in list order, that has the wanted focus, or null.
     * accessibilityFocus chooses between testing accessibility focus and input focus.
     */
    private static AccessibilityWindowInfo findWindow(AccessibilityService service, boolean accessibilityFocus) {
        List<AccessibilityWindowInfo> windows;
        // Any exception from getWindows is treated like having no window list, so the callers fall
        // back to the active window.
        try {
            windows = service.getWindows();
        } catch (Exception e) {
            return null;
        }
        if (windows == null) {
            return null;
        }
        for (AccessibilityWindowInfo window : windows) {
            if (accessibilityFocus ? window.isAccessibilityFocused() : window.isFocused()) {
                return window;
            }
        }
        return null;
    }
}
