package com.elvator.common;

import android.view.MotionEvent;

/**
 * Hover to touch conversion; see MotionEventUtil.
 */
public class HoverEventConverter {

    public static MotionEvent toTouchEvent(MotionEvent event) {
        return MotionEventUtil.toTouchEvent(event);
    }
}
