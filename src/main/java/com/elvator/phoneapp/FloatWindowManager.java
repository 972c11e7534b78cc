/*
 * Answers whether an accessibility overlay window owned by this app is on screen, by scanning the
 * accessibility service's window list. The object holds no state, so each call rescans the list.
 */
package com.elvator.phoneapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

/**
 * The app's floating windows: the overlays it lays over other apps through the accessibility
 * service (the continuous-tap overlay, the touch-swallowing curtain). While one is up, the window
 * scan of the service leaves touch exploration as the overlay set it.
 */
public class FloatWindowManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final FloatWindowManager instance = new FloatWindowManager();

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /**
     * Whether an overlay window of this app is on screen. The window list holds only windows that
     * take touches, so an overlay that lets touches through (the dimming curtain) does not count.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public boolean isShowing() {
        MyAccessibilityService service = MyAccessibilityService.instance;
        // Before API 22, and while the service is not running, the method reports false.
        if (service == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return false;
        }
        for (AccessibilityWindowInfo window : service.getWindows()) {
            if (window.getType() != AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                continue;
            }
            AccessibilityNodeInfo root = window.getRoot();
            if (root != null) {
                // Ownership is decided by the package of the window's root node. The root is
                // recycled right after the check, so the loop releases every root it obtains.
                boolean own = TextUtils.equals(root.getPackageName(), service.getPackageName());
                root.recycle();
                if (own) {
                    return true;
                }
            }
        }
        return false;
    }
}
