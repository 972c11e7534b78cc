/*
 * Lets the accessibility service answer a ringing call with the call key. getInstance keeps one
 * handler bound to the service that asked for it, and onKeyEvent acts only when the key is
 * released.
 */
package com.elvator.phoneapp;

import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.elvator.phoneapp.accessibility.CallAnswerHelper;

/**
 * Keys the accessibility service takes while a call is on and the dialer is in front. The call
 * key answers a ringing call, as it does over any other app.
 */
public class DialerKeyHandler {

    private static DialerKeyHandler instance;

    private final MyAccessibilityService service;

    private DialerKeyHandler(MyAccessibilityService service) {
        this.service = service;
    }

    public static synchronized DialerKeyHandler getInstance(MyAccessibilityService service) {
        // A new handler replaces the old one when the service instance changes, so answerCall
        // receives the service that asked.
        if (instance == null || instance.service != service) {
            instance = new DialerKeyHandler(service);
        }
        return instance;
    }

    /**
     * Returns true when the key was taken. Only the release of the call key acts; its press and
     * every other key go on to the service's other key handling.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false for the press of the call key lets the down event reach the other key
        // handling, while the release is taken here.
        if (keyCode != KeyEvent.KEYCODE_CALL || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        // When no call is ringing, the release is still taken and nothing else happens.
        if (PhoneCallController.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            // The call notification's intent is sent first to bring up the call screen, then
            // answerCall acts. The result of the first step is ignored.
            DMNotificationListenerService.dismissCallNotification();
            CallAnswerHelper.instance.answerCall(service);
        }
        return true;
    }
}
