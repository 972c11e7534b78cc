/*
 * Stands in for the service helper of the newer accessibility utilities (an outside library with
 * no Maven artifact, obfuscated name): the root node of the active window.
 */
package c.g.a.a.b;

import android.accessibilityservice.AccessibilityService;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;

public class a_2 {

    private a_2() {
    }

    /**
     * The root node of the window that is active for the service, for the caller to recycle, or
     * null when there is no service or no such window.
     */
    public static AccessibilityNodeInfoCompat a(AccessibilityService service) {
        if (service == null) {
            return null;
        }
        final AccessibilityNodeInfo root = service.getRootInActiveWindow();
        return root == null ? null : new AccessibilityNodeInfoCompat(root);
    }
}
