/*
 * Gives the screen width in pixels through one shared instance, which is created on first use from
 * the application context and then kept for the life of the process.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Size of the whole screen in pixels, including the system bars.
 */
public class ScreenMetrics {

    private static ScreenMetrics sInstance;

    private final Context mContext;

    private ScreenMetrics(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build an instance.
     * PhoneApp.getAppContext() must already return a context when this first runs.
     */
    public static synchronized ScreenMetrics getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenMetrics(PhoneApp.getAppContext());
        }
        return sInstance;
    }

    /**
     * Width of the screen in its current orientation.
     */
    @SuppressWarnings("deprecation")
    public int getScreenWidth() {
        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // Without a window manager, the width falls back to the display metrics of the app's
            // resources.
            return mContext.getResources().getDisplayMetrics().widthPixels;
        }
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }
}
