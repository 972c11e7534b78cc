/*
 * Turns the two gesture-detection events into haptic feedback: the start event begins a looping
 * vibration pattern through the shared feedback controller, and the end event interrupts that
 * controller. Each detection therefore gets one pattern that lasts from its start to its end.
 */
package com.google.android.marvin.talkback;

import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * Vibrates while the system is detecting a gesture: the repeated gesture pattern runs from the
 * start of the detection until its end.
 */
public class ProcessorGestureVibrator implements MyAccessibilityService.AccessibilityEventListener {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                // Index 0: the pattern repeats from its start until interrupted.
                PhoneApp.getFeedbackController().playHaptic(R.id.patterns_gesture_detection, 0);
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                // Without this call the pattern started at detection start would keep repeating.
                PhoneApp.getFeedbackController().interrupt();
                break;
            default:
                break;
        }
    }
}
