/*
 * Keeps its own copy of the window list passed to setWindows and answers queries by scanning it.
 * getCurrentWindow picks a window by three focus tests tried in turn, and isInputWindowOnScreen
 * looks for an input method window. Until setWindows is called the list is empty, so the queries
 * return null and false.
 */
package com.google.android.marvin.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers questions about a snapshot of the windows on screen (AccessibilityService.getWindows()).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WindowManager {

    private final boolean mIsInRTL;
    private final List<AccessibilityWindowInfo> mWindows = new ArrayList<AccessibilityWindowInfo>();

    /**
     * @param isInRTL whether the screen is laid out right to left
     */
    public WindowManager(boolean isInRTL) {
        mIsInRTL = isInRTL;
    }

    public void setWindows(List<AccessibilityWindowInfo> windows) {
        // Copies the elements rather than keeping the caller's list, so later changes to that list
        // do not reach here. A null list leaves the snapshot empty.
        mWindows.clear();
        if (windows != null) {
            mWindows.addAll(windows);
        }
    }

    /**
     * The window holding accessibility focus; without one, the window with input focus when
     * useInputFocus is set, and otherwise the active window. Null when the snapshot has none.
     */
    public AccessibilityWindowInfo getCurrentWindow(boolean useInputFocus) {
        // Each test scans the whole list before the next test runs, so an accessibility-focused
        // window wins even when an active window comes earlier in the list.
        for (AccessibilityWindowInfo window : mWindows) {
            if (window.isAccessibilityFocused()) {
                return window;
            }
        }

        if (useInputFocus) {
            for (AccessibilityWindowInfo window : mWindows) {
                if (window.isFocused()) {
                    return window;
                }
            }
        }

        for (AccessibilityWindowInfo window : mWindows) {
            if (window.isActive()) {
                return window;
            }
        }

        return null;
    }

    /**
     * Whether an input method window is on screen.
     */
    public boolean isInputWindowOnScreen() {
        for (AccessibilityWindowInfo window : mWindows) {
            if (window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                return true;
            }
        }
        return false;
    }
}
