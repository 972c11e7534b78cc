/*
 * Turns raw key events into taps and long presses. Each first key down cancels any pending
 * long-press task, records the key and schedules a new task after the system long-press timeout. A
 * release of the same key cancels that task and reports a tap only if the task has not run yet.
 * Only one key is tracked at a time. The listener can be set under three names that all do the
 * same thing.
 */
package com.elvator.common2;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Turns the key down and up events a screen feeds it into taps and long presses. A key held for
 * the long-press time is reported once to onKeyLongPress, and its release is then not a tap;
 * a key released sooner is reported to onKeyTap.
 */
public class KeyEventDispatcher {

    public interface KeyEventListener {
        boolean onKeyTap(int keyCode);

        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }

    /**
     * The long-press task is posted on the main looper, so onKeyLongPress is always called on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private KeyEventListener listener;
    private int downKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    private boolean longPressed;
    private Runnable longPressTask;

    public void setListener(KeyEventListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener; kept for callers that use this name.
     */
    public void setKeyEventListener(KeyEventListener listener) {
        setListener(listener);
    }

    public void register(KeyEventListener listener) {
        setListener(listener);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Auto-repeat downs of a held key are swallowed, so they neither restart the timer nor
        // reach the listener.
        if (event != null && event.getRepeatCount() > 0) {
            // Repeats of a held key: the long press is already on its way.
            return true;
        }
        // A new key down replaces any earlier key still held: that key's timer is cancelled, and
        // its own release will no longer match downKeyCode.
        cancelLongPress();
        downKeyCode = keyCode;
        longPressed = false;
        // The task captures this key code and event, so the listener gets the down event that
        // started the hold.
        longPressTask = new Runnable() {
            @Override
            public void run() {
                longPressTask = null;
                longPressed = true;
                if (listener != null) {
                    listener.onKeyLongPress(keyCode, event);
                }
            }
        };
        // For example, if the key is released before the timeout, onKeyUp removes this task and
        // reports a tap; if it is still held, the task runs and marks the press as long.
        handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A release of any key other than the one being tracked is not handled here and returns
        // false.
        if (keyCode != downKeyCode) {
            return false;
        }
        cancelLongPress();
        downKeyCode = KeyEvent.KEYCODE_UNKNOWN;
        // The flag is read before it is reset, so a long press is reported once and its release
        // produces no tap.
        boolean wasLongPress = longPressed;
        longPressed = false;
        if (!wasLongPress && listener != null) {
            return listener.onKeyTap(keyCode);
        }
        // A release that ends a long press, or one that arrives with no listener set, is still
        // reported as handled.
        return true;
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        return onKeyUp(keyCode, event);
    }

    /**
     * removeCallbacks only matters before the task has run; once it has run, the task clears the
     * field itself.
     */
    private void cancelLongPress() {
        if (longPressTask != null) {
            handler.removeCallbacks(longPressTask);
            longPressTask = null;
        }
    }
}
