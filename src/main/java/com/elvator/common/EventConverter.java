/*
 * Converts a hover event by returning MotionEventUtil.toTouchEvent's result unchanged; it adds no
 * logic of its own.
 */
package com.elvator.common;

import android.view.MotionEvent;

/**
 * Hover to touch conversion; see MotionEventUtil.
 */
public class EventConverter {

    public static MotionEvent hoverToTouch(MotionEvent event) {
        return MotionEventUtil.toTouchEvent(event);
    }
}
