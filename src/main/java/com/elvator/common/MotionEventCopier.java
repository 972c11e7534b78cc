/*
 * Makes the same hover-to-touch copy as MotionEventConverter, also through MotionEventUtil.
 */
package com.elvator.common;

import android.view.MotionEvent;

/**
 * Hover to touch conversion; see MotionEventUtil.
 */
public class MotionEventCopier {

    public static MotionEvent obtainTouchEvent(MotionEvent event) {
        return MotionEventUtil.toTouchEvent(event);
    }
}
