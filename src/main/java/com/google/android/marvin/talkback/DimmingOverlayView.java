/*
 * A black view that covers the screen to darken it; it refuses focus and hides itself and its
 * descendants from accessibility services, so nothing on it is announced.
 */
package com.google.android.marvin.talkback;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Full-screen black view laid over the screen to darken it. It cannot take focus, so the screen
 * reader never lands on it.
 */
public class DimmingOverlayView extends View {

    public DimmingOverlayView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }
}
