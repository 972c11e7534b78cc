/*
 * Lists every touch gesture that a function can be bound to, each with the numeric gesture id the
 * system reports and a string resource for its label. Incoming ids can be matched against getId,
 * and settings screens show getName. The two static checks leave it to TouchExplorationManager to
 * decide whether the multi-finger entries apply on this device.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import com.elvator.phoneapp.TouchExplorationManager;
import com.elvator.phoneapp.kc.R;

/**
 * The gestures that can be bound to functions. The id is the gesture id the accessibility service
 * receives in onGesture (AccessibilityService.GESTURE_*). Stored bindings are keyed by the
 * constant name, and GestureSettingsList indexes its search keys by ordinal, so the order of the
 * constants must stay: the sixteen one-finger strokes, then the multi-finger gestures in id order.
 */
public enum Gestures {
    GestureUp(1, R.string.swiftup),
    GestureDown(2, R.string.swim_down),
    GestureLeft(3, R.string.quick_swipe_left),
    GestureRight(4, R.string.quick_swipe_right),
    GestureLeftRight(5, R.string.left_then_right),
    GestureRightLeft(6, R.string.right_then_left),
    GestureUpDown(7, R.string.up_then_down),
    GestureDownUp(8, R.string.down_then_up),
    GestureLeftUp(9, R.string.left_then_up),
    GestureLeftDown(10, R.string.left_then_down),
    GestureRightUp(11, R.string.right_first_up),
    GestureRightDown(12, R.string.right_then_down),
    GestureUpLeft(13, R.string.up_then_left),
    GestureUpRight(14, R.string.up_then_right),
    GestureDownLeft(15, R.string.down_then_left),
    GestureDownRight(16, R.string.down_then_right),
    /**
     * The id jumps from 16 to 19 here, so ids are not contiguous and neither the ordinal nor the
     * ordinal plus one gives the id: Gesture2FingerSingleTap has ordinal 16 and id 19.
     */
    Gesture2FingerSingleTap(19, R.string.click_with_two_fing),
    Gesture2FingerDoubleTap(20, R.string.double_click),
    Gesture2FingerTripleTap(21, R.string.double_finger_strik_1),
    Gesture3FingerSingleTap(22, R.string.click_with_three_fi),
    Gesture3FingerDoubleTap(23, R.string.double_tap_with_thr),
    Gesture3FingerTripleTap(24, R.string.three_fingers_thre_1),
    Gesture2FingerSwipeUp(25, R.string.slide_up_with_two_f),
    Gesture2FingerSwipeDown(26, R.string.two_fingers_down),
    Gesture2FingerSwipeLeft(27, R.string.slide_left_with_two),
    Gesture2FingerSwipeRight(28, R.string.slide_right_with_tw),
    Gesture3FingerSwipeUp(29, R.string.slip_up_with_three),
    Gesture3FingerSwipeDown(30, R.string.three_fingers_down),
    Gesture3FingerSwipeLeft(31, R.string.slide_left_with_thr),
    Gesture3FingerSwipeRight(32, R.string.slip_right_with_thr),
    Gesture4FingerSwipeUp(33, R.string.four_fingers_slide),
    Gesture4FingerSwipeDown(34, R.string.four_fingers_down),
    Gesture4FingerSwipeLeft(35, R.string.four_finger_left_sl),
    Gesture4FingerSwipeRight(36, R.string.four_fingers_swipe),
    Gesture4FingerSingerTap(37, R.string.four_finger_click),
    Gesture4FingerDoubleTap(38, R.string.double_tap_with_fou),
    Gesture4FingerTripleTap(39, R.string.four_fingers_three),
    /**
     * The tap-and-hold variants come last, with ids 40 to 45, and they do not follow finger count
     * (the 3-finger single tap and hold is 44), so look one up by name or id, never by pattern.
     */
    Gesture2FingerDoubleTapAndHold(40, R.string.double_tap_and_hold_1),
    Gesture3FingerDoubleTapAndHold(41, R.string.double_click_and_ho),
    Gesture4FingerDoubleTapAndHold(42, R.string.double_tap_and_hold),
    Gesture2FingerTripleTapAndHold(43, R.string.double_finger_strik),
    Gesture3FingerSingleTapAndHold(44, R.string.click_and_hold_with),
    Gesture3FingerTripleTapAndHold(45, R.string.three_fingers_thre);

    /**
     * The gesture id compared with the one onGesture receives; no two constants share an id.
     */
    private final int id;
    private final int nameResId;

    Gestures(int id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    public int getId() {
        return id;
    }

    /**
     * Resolved on every call, so the label follows the locale of the Context that is passed in.
     */
    public String getName(Context context) {
        return context.getString(nameResId);
    }

    /**
     * The system delivers multi-finger gestures to the service (API 30 and up).
     */
    public static boolean isMultiFingerGestureSupported() {
        // Both checks are static and read no enum state; the multi-finger constants stay in
        // values() whatever they return, so callers must filter them out.
        return TouchExplorationManager.isMultiFingerSupported();
    }

    /**
     * Supported, and the multi_finger_gesture_enable switch is on.
     */
    public static boolean isMultiFingerGestureEnable() {
        return TouchExplorationManager.isMultiFingerEnabled();
    }
}
