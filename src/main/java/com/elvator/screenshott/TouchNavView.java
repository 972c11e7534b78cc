/*
 * Plain View with the two constructors the framework uses from code and from XML inflation; reset
 * only calls invalidate, which schedules a redraw and keeps no state.
 */
package com.elvator.screenshott;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View of the touch version of the word navigation overlay (layout touch_nav). NavOverlay only
 * shows the key version (NavView) at present, so this view draws nothing; reset clears it when
 * the overlay closes.
 */
public class TouchNavView extends View {

    public TouchNavView(Context context) {
        super(context);
    }

    public TouchNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        invalidate();
    }
}
