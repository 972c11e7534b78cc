/*
 * Gives every screen a base that keeps its context, prompt strings, a handler and default key
 * codes, and records the finger tracks of a touch. prepareForGesture must start each touch, since
 * it clears the tracks, and addForGesture then appends each later event. The tracks are static, so
 * all screens share one pair and only the latest touch is kept.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's own screens. It holds the screen's entry prompt and help text, the key codes
 * of the confirm and move keys, and the touch tracks (points for the first finger, point2s for
 * the second) that CommonUtils turns into gesture ids.
 */
public class TouchFormActivity extends Activity {

    /**
     * The track of the first finger of the current touch.
     */
    protected static List<TouchPoint> points = new ArrayList<TouchPoint>();
    /**
     * The track of the second finger of the current touch.
     */
    protected static List<TouchPoint> point2s = new ArrayList<TouchPoint>();

    /**
     * Set to the activity in onCreate; null before that.
     */
    public Context mContext;
    /**
     * What the screen says when it is entered.
     */
    protected String mEnterString;
    /**
     * The help text of the screen.
     */
    protected String mContextHelpString;
    /**
     * A handler on the main thread for the screen's delayed work.
     */
    protected Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected String getContextHelpString() {
        return mContextHelpString;
    }

    public int getCenterKeyCode() {
        // The defaults are the D-pad and Enter keys; a screen can return other codes by overriding
        // these getters.
        return KeyEvent.KEYCODE_DPAD_CENTER;
    }

    public int getEnterKeyCode() {
        return KeyEvent.KEYCODE_ENTER;
    }

    public int getUpKeyCode() {
        return KeyEvent.KEYCODE_DPAD_UP;
    }

    public int getDownKeyCode() {
        return KeyEvent.KEYCODE_DPAD_DOWN;
    }

    /**
     * Starts new tracks with the points of a down event.
     */
    protected void prepareForGesture(MotionEvent event) {
        points.clear();
        point2s.clear();
        addForGesture(event, true);
    }

    /**
     * Adds the event's points to the tracks: the first pointer to points and the second, if
     * down, to point2s. A point that repeats the last one of its track is added only when last is
     * set, as the end of the track.
     */
    protected void addForGesture(MotionEvent event, boolean last) {
        // Coordinates are cut to whole pixels, so 10.7 becomes 10; only pointers 0 and 1 are
        // tracked.
        addPoint(points, (int) event.getX(0), (int) event.getY(0), event.getEventTime(), last);
        if (event.getPointerCount() > 1) {
            addPoint(point2s, (int) event.getX(1), (int) event.getY(1), event.getEventTime(), last);
        }
    }

    private static void addPoint(List<TouchPoint> track, int x, int y, long time, boolean last) {
        // Example: a track ending at (10,20) skips a move to (10,20), but an up there with last
        // set is added, so the final time of the track is the lift.
        if (!last && !track.isEmpty()) {
            TouchPoint previous = track.get(track.size() - 1);
            if (previous.x == x && previous.y == y) {
                return;
            }
        }
        track.add(new TouchPoint(x, y, time));
    }
}
