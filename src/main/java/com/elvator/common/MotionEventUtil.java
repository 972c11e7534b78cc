/*
 * Makes a pooled copy of the event and rewrites only its action, so coordinates, time and pointers
 * stay those of the hover.
 */
package com.elvator.common;

import android.view.MotionEvent;

/**
 * With touch exploration on, a finger on the screen sends hover events; these copies turn them
 * into the touch events the screens' own gesture handling expects (enter to down, move to move,
 * exit to up). The caller recycles the copy.
 */
public class MotionEventUtil {

    public static MotionEvent toTouchEvent(MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                copy.setAction(MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                copy.setAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                copy.setAction(MotionEvent.ACTION_UP);
                break;
            // Any other action, touch actions included, comes back as an unchanged copy that still
            // must be recycled.
            default:
                break;
        }
        return copy;
    }

    public static MotionEvent convertHoverEvent(MotionEvent event) {
        return toTouchEvent(event);
    }
}
