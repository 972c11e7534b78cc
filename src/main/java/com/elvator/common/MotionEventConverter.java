/*
 * Hands a hover event to MotionEventUtil to get its touch-event copy.
 */
package com.elvator.common;

import android.view.MotionEvent;

/**
 * Hover to touch conversion; see MotionEventUtil.
 */
public class MotionEventConverter {

    public static MotionEvent toTouchEvent(MotionEvent event) {
        return MotionEventUtil.toTouchEvent(event);
    }
}
