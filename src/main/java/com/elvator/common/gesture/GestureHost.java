/*
 * Classifies each touch on its view by feeding the events of onTouch through per-touch state.
 * onDown records the start and posts the long-press task, onMove tracks the first finger and marks
 * the touch moved past the slop, and onUp picks the code from finger count, movement, distance and
 * speed. Every code passes through dispatch, which offers flings to the cursor movement listener
 * before the per-code listeners. The long-press task runs on the main looper and shares these
 * fields, as do the view touch events. reset clears the state after each up, cancel and new down.
 */
package com.elvator.common.gesture;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on one view into gesture codes and hands each code to the listener registered
 * for it. The host takes over the view's touch listener and consumes every touch.
 *
 * <pre>
 * One finger:
 *   27  a new touch begins (sent first, on the down)
 *   22  finger down
 *   25  finger moves (every move)
 *   23  finger held still (only while long press is enabled)
 *   20  tap
 *   21  second tap of a double tap (sent instead of 20)
 *    1  fling up      2  fling down      3  fling left      4  fling right
 *   24  finger lifted after a slow drag
 * Two fingers:
 *  -14  tap           -13  held still
 *   -8  swipe right    -9  swipe left   -10  swipe down    -11  swipe up
 * </pre>
 */
public class GestureHost implements View.OnTouchListener {

    public interface TouchActionListener {
        void onTouchActionPerformed(MotionEvent event, GestureAction.TouchAction action);
    }

    /**
     * Takes the flings (1 up, 2 down, 3 left, 4 right) as cursor movements.
     */
    public interface OnCursorMovementListener {
        /**
         * @return true when the movement was used; the fling then goes to no other listener
         */
        boolean onCursorMovement(int cursorMovement);
    }

    /**
     * One listener per gesture code, keyed by the code; codes with no listener are dropped.
     */
    private final SparseArray<TouchActionListener> listeners = new SparseArray<TouchActionListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * How far, in pixels, a finger may drift before the touch counts as moved.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Minimum fling length and radius for pairing taps: with a touch slop of 8 px it is 24 px.
     */
    private final int swipeDistance;

    private boolean longPressEnabled = false;
    /**
     * Applies only to the one-finger hold; two-finger holds use the system timeout.
     */
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * While true, flings go to the cursor movement listener first.
     */
    private boolean adjustByCursorMovementMode = true;
    private OnCursorMovementListener cursorMovementListener;

    /**
     * Holds the gesture being dispatched so its listener gets the measured figures; null outside
     * dispatch.
     */
    private GestureAction.TouchAction currentAction;
    private VelocityTracker velocityTracker;
    /**
     * Copy of the down event; null means no touch is in progress, so moves and ups are ignored
     * until the next down.
     */
    private MotionEvent downEvent;
    /**
     * Id of the first finger, followed by moves and velocity even when other fingers join.
     */
    private int firstPointerId;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Most fingers seen during the touch; 0 between touches.
     */
    private int maxPointers;
    private boolean moved;
    private boolean longPressed;
    /**
     * Time and place of the last single tap; these survive reset so a tap can pair with the tap of
     * the next touch.
     */
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            // Skipped when the touch has ended, or has moved past the slop, before the timeout.
            if (downEvent == null || moved) {
                return;
            }
            // Marks the hold so the later moves and the lift make no further gesture.
            longPressed = true;
            dispatch(new GestureAction.TouchAction(maxPointers > 1 ? -13 : 23), downEvent);
        }
    };

    public GestureHost(Context context, View view) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        swipeDistance = touchSlop * 3;
        // With a null view, the caller must pass touches to onTouch itself.
        if (view != null) {
            view.setOnTouchListener(this);
        }
    }

    /**
     * Registers the listener of one gesture code, replacing the one registered before. A null
     * listener removes it.
     */
    public void registerOnTouchActionListener(int action, TouchActionListener listener) {
        if (listener == null) {
            listeners.remove(action);
        } else {
            listeners.put(action, listener);
        }
    }

    public void setIsLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    /**
     * @param timeout how long, in milliseconds, a finger must stay still to make gesture 23
     */
    public void setIsLongPressEnabled(boolean enabled, int timeout) {
        longPressEnabled = enabled;
        longPressTimeout = timeout;
    }

    /**
     * @param adjust false sends the flings straight to the touch action listeners, passing by the
     *               cursor movement listener
     */
    public void setAdjustTouchActionListenerByCursorMovementMode(boolean adjust) {
        adjustByCursorMovementMode = adjust;
    }

    public void registerOnCursorMovementListener(OnCursorMovementListener listener) {
        cursorMovementListener = listener;
    }

    /**
     * Sends one gesture code to its listener. Subclasses may filter or reroute codes and call
     * super for the ones they leave to the listeners.
     */
    protected void triggerTouchActionEvent(int action, MotionEvent event) {
        TouchActionListener listener = listeners.get(action);
        if (listener != null) {
            // Reuses the measured action when the code matches; a subclass that reroutes to
            // another code gets a bare action with zero figures.
            GestureAction.TouchAction touchAction = currentAction;
            if (touchAction == null || touchAction.getAction() != action) {
                touchAction = new GestureAction.TouchAction(action);
            }
            listener.onTouchActionPerformed(event, touchAction);
        }
    }

    /**
     * Hands a gesture that the screen leaves unused on to the screen reader service, which runs it
     * as a gesture made on the screen (its ExtraCommand "onGesture").
     */
    protected void sendGestureToApp(Context context, int gestureId) {
        // The package makes the intent explicit, which Android requires when starting a service.
        Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
        intent.setPackage("com.elvator.phoneapp.kc");
        intent.putExtra("ExtraCommand", "onGesture");
        intent.putExtra("GestureId", gestureId);
        context.startService(intent);
    }

    private void dispatch(GestureAction.TouchAction action, MotionEvent event) {
        int code = action.getAction();
        // Only codes 1 to 4 are offered; if the cursor listener returns false, the fling goes on
        // to its per-code listener.
        if (adjustByCursorMovementMode && cursorMovementListener != null && code >= 1 && code <= 4
                && cursorMovementListener.onCursorMovement(code)) {
            return;
        }
        currentAction = action;
        try {
            triggerTouchActionEvent(action.getAction(), event);
        } finally {
            // Cleared even when a listener throws, so a stale action never reaches a later
            // dispatch.
            currentAction = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Clearing before addMovement keeps the samples of the previous touch out of this
            // touch's velocity.
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onDown(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A touch counts as two-finger from the moment a second finger lands, even if one
            // lifts later.
            maxPointers = Math.max(maxPointers, event.getPointerCount());
            // A second finger ends the one-finger long press; two fingers held still make -13.
            handler.removeCallbacks(longPressTask);
            if (!moved && !longPressed) {
                // Unlike the one-finger hold, this is posted whether or not long press is enabled,
                // and it uses the system timeout rather than longPressTimeout.
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            onMove(event);
            break;
        case MotionEvent.ACTION_UP:
            onUp(event);
            break;
        case MotionEvent.ACTION_CANCEL:
            reset();
            break;
        default:
            break;
        }
        // Every event is consumed, so the view's own click and scroll handling never sees it.
        return true;
    }

    private void onDown(MotionEvent event) {
        // Copied because the framework reuses the event after onTouch returns; reset recycles the
        // copy.
        downEvent = MotionEvent.obtain(event);
        firstPointerId = event.getPointerId(0);
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        maxPointers = 1;
        dispatch(new GestureAction.TouchAction(27), event);
        dispatch(new GestureAction.TouchAction(22), event);
        if (longPressEnabled) {
            handler.postDelayed(longPressTask, longPressTimeout);
        }
    }

    private void onMove(MotionEvent event) {
        if (downEvent == null) {
            return;
        }
        // Once the first finger has lifted, its index is -1 and the last known position is kept.
        int index = event.findPointerIndex(firstPointerId);
        if (index >= 0) {
            lastX = event.getX(index);
            lastY = event.getY(index);
        }
        // Example: with a slop of 8 px, a move from x 100 to 109 marks the touch moved and cancels
        // the hold.
        if (!moved && (Math.abs(lastX - downX) > touchSlop || Math.abs(lastY - downY) > touchSlop)) {
            moved = true;
            handler.removeCallbacks(longPressTask);
        }
        // Code 25 goes out for every move, before or after the slop, but stops once a second
        // finger joins or the hold has fired.
        if (maxPointers == 1 && !longPressed) {
            dispatch(new GestureAction.TouchAction(25), event);
        }
    }

    private void onUp(MotionEvent event) {
        handler.removeCallbacks(longPressTask);
        if (downEvent == null) {
            return;
        }
        // On the final up only one pointer remains; if it is not the first finger, the position
        // from the first finger's last move stands.
        if (event.getPointerId(0) == firstPointerId) {
            lastX = event.getX();
            lastY = event.getY();
        }
        float dx = lastX - downX;
        float dy = lastY - downY;
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        // 1000 gives velocity in pixels per second, read for the first finger along the main axis;
        // equal distances count as vertical.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = horizontal ? velocityTracker.getXVelocity(firstPointerId)
                : velocityTracker.getYVelocity(firstPointerId);

        if (longPressed) {
            // The hold was the gesture.
        } else if (maxPointers > 1) {
            // Two fingers that never passed the slop make a two-finger tap; otherwise the larger
            // axis of the first finger picks the swipe, with no minimum distance or speed.
            if (!moved) {
                dispatch(new GestureAction.TouchAction(-14), event);
            } else if (horizontal) {
                dispatch(axisAction(dx > 0 ? -8 : -9, downX, lastX, velocity), event);
            } else {
                dispatch(axisAction(dy > 0 ? -10 : -11, downY, lastY, velocity), event);
            }
        } else if (!moved) {
            long now = event.getEventTime();
            // A second tap counts as double only within the double-tap plus tap timeouts of the
            // first, and closer than swipeDistance on both axes.
            if (now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout() + ViewConfiguration.getTapTimeout()
                    && Math.abs(lastX - lastTapX) < swipeDistance && Math.abs(lastY - lastTapY) < swipeDistance) {
                // Zeroed so a third quick tap starts a new pair instead of making another double
                // tap.
                lastTapTime = 0;
                dispatch(new GestureAction.TouchAction(21), event);
            } else {
                lastTapTime = now;
                lastTapX = lastX;
                lastTapY = lastY;
                dispatch(new GestureAction.TouchAction(20), event);
            }
        } else if (Math.max(Math.abs(dx), Math.abs(dy)) > swipeDistance && Math.abs(velocity) > minFlingVelocity) {
            if (horizontal) {
                dispatch(axisAction(dx > 0 ? 4 : 3, downX, lastX, velocity), event);
            } else {
                dispatch(axisAction(dy > 0 ? 2 : 1, downY, lastY, velocity), event);
            }
        } else {
            // A move past the slop that is too short or too slow to be a fling ends as a drag; for
            // example, dx 40 at 30 px/s gives 24 with delta 40.
            dispatch(axisAction(24, horizontal ? downX : downY, horizontal ? lastX : lastY, velocity), event);
        }
        reset();
    }

    /**
     * The fling offset is the distance the content would travel in a quarter second at the speed
     * the finger left the screen.
     */
    private static GestureAction.TouchAction axisAction(int action, float start, float end, float velocity) {
        // Example: -1600 px/s gives a fling offset of -400 px.
        return new GestureAction.TouchAction(action, start, end, velocity / 4);
    }

    private void reset() {
        // Cancels a hold still pending, so it cannot fire for a finished touch.
        handler.removeCallbacks(longPressTask);
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
        if (velocityTracker != null) {
            // The tracker is cleared, not released, and is reused by the next touch.
            velocityTracker.clear();
        }
        moved = false;
        longPressed = false;
        maxPointers = 0;
    }
}
