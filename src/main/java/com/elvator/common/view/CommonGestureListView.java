/*
 * Adds gesture control to CommonListView. Each constructor builds a GestureHost bound to this
 * view, then initGestures registers one listener per gesture code. Each listener calls back into
 * the list's selection, click, long-click, move or scroll methods. GestureHost recognises the
 * gestures; this class only maps codes to list actions. setTouchActionListener goes through the
 * same registerOnTouchActionListener call as the defaults set here.
 */
package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;

/**
 * A CommonListView driven by gestures (see GestureHost for the codes). Touching or sliding over a
 * row selects it, a double tap clicks the selection, a long press long-clicks it, flings up and
 * down move the selection and a two-finger slide scrolls. setTouchActionListener replaces the
 * action of one gesture code.
 */
public class CommonGestureListView extends CommonListView {

    /**
     * Set in every constructor. setLongClickable can run from the View constructor before that,
     * hence its null check.
     */
    private GestureHost gestureHost;

    public CommonGestureListView(Context context) {
        super(context);
        initGestures(context);
    }

    public CommonGestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public CommonGestureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    /**
     * Map of codes to actions: 22, 25 and 20 select the touched row, 21 clicks the selection, 23
     * long-clicks it, 1 and 2 move it up and down, and -10 and -11 scroll.
     */
    private void initGestures(Context context) {
        gestureHost = new GestureHost(context, this);
        GestureHost.TouchActionListener selectTouched = new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                // pointToPosition returns INVALID_POSITION when the point is over no row, for
                // example the empty space below the last row.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // setSelectedPosition(int) plays the sound and speaks on every call, even for the
                // same position. Skipping the current row stops a slide that stays on one row from
                // repeating both on every event.
                if (position != INVALID_POSITION && position != getSelectedPosition()) {
                    setSelectedPosition(position);
                }
            }
        };
        // One shared listener instance serves all three select codes.
        gestureHost.registerOnTouchActionListener(22, selectTouched);
        gestureHost.registerOnTouchActionListener(25, selectTouched);
        gestureHost.registerOnTouchActionListener(20, selectTouched);
        gestureHost.registerOnTouchActionListener(21, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                activateSelection();
            }
        });
        gestureHost.registerOnTouchActionListener(23, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                longClickSelected();
            }
        });
        gestureHost.registerOnTouchActionListener(1, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                moveUp();
            }
        });
        gestureHost.registerOnTouchActionListener(2, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                moveDown();
            }
        });
        // Both scroll codes share this listener. The delta comes from the gesture action and is
        // passed to scrollByDelta, which negates it for scrollListBy.
        GestureHost.TouchActionListener scroll = new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action) {
                scrollByDelta(action.getDelta());
            }
        };
        gestureHost.registerOnTouchActionListener(-10, scroll);
        gestureHost.registerOnTouchActionListener(-11, scroll);
    }

    /**
     * Sets the action of one gesture code, replacing the list's own; null removes it.
     */
    public void setTouchActionListener(int action, GestureHost.TouchActionListener listener) {
        gestureHost.registerOnTouchActionListener(action, listener);
    }

    /**
     * Turns the long-press gesture (23) on or off.
     *
     * @param timeout how long, in milliseconds, the finger must stay still
     */
    public void setGesturesEnabled(boolean enabled, int timeout) {
        gestureHost.setIsLongPressEnabled(enabled, timeout);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        // Called by the View constructor too, before the host exists.
        if (gestureHost != null) {
            // Passes the long-clickable flag on to the host's long-press setting, so long clicks
            // and the long-press gesture are switched together.
            gestureHost.setIsLongPressEnabled(longClickable);
        }
    }
}
