/*
 * Stands in for the event helper of the newer accessibility utilities (an outside library with no
 * Maven artifact, obfuscated name).
 */
package c.g.a.a.f.a;

import android.view.accessibility.AccessibilityEvent;

public class a_2 {

    private a_2() {
    }

    /** A copy of the event that outlives its dispatch, for the caller to recycle, or null. */
    public static AccessibilityEvent c(AccessibilityEvent event) {
        return event == null ? null : AccessibilityEvent.obtain(event);
    }
}
