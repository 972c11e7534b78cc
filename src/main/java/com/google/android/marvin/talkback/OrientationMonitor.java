/*
 * Holds the last known orientation, read from the service's configuration at construction. Each
 * configuration change the service passes in is compared with it, and listeners are called only
 * when the orientation value differs.
 */
package com.google.android.marvin.talkback;

import android.content.res.Configuration;

import com.elvator.phoneapp.MyAccessibilityService;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the screen orientation changes. The service passes its configuration
 * changes in.
 */
public class OrientationMonitor {

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int newOrientation);
    }

    private final List<OnOrientationChangedListener> mListeners = new ArrayList<OnOrientationChangedListener>();

    private int mLastOrientation;

    public OrientationMonitor(MyAccessibilityService service) {
        mLastOrientation = service.getResources().getConfiguration().orientation;
    }

    public void addOnOrientationChangedListener(OnOrientationChangedListener listener) {
        // contains uses equals, so a listener added twice is still called only once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        final int orientation = newConfig.orientation;
        // Other configuration changes, where the orientation stays the same, notify no one.
        if (orientation == mLastOrientation) {
            return;
        }
        mLastOrientation = orientation;
        // Iterates over a copy, so a listener can add listeners during its callback without
        // breaking the loop; those are first called on the next change.
        for (OnOrientationChangedListener listener : new ArrayList<OnOrientationChangedListener>(mListeners)) {
            listener.onOrientationChanged(orientation);
        }
    }
}
