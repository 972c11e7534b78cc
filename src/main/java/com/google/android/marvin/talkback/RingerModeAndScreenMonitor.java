/*
 * Receives screen-on, screen-off and user-present broadcasts once registered with getFilter.
 * Screen on sets the shared MyAccessibilityService.screenOn flag and runs the time report; screen
 * off clears the flag, stops feedback and plays the lock sound; user present plays the unlock
 * sound. The time report is static so it can run with any Context, and while its speech runs it
 * sets sCurrentTimeReporting for isCurrentTimeReporting to read.
 */
package com.google.android.marvin.talkback;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

/**
 * Follows the screen: keeps MyAccessibilityService.screenOn up to date, stops speech and plays the
 * lock sound when the screen goes off, plays the unlock sound on unlock, and reports the time when
 * the screen comes on (setting WakeUpReportTime), with the unread messages and missed calls
 * (setting WakeUpReportUnreadMsgCall).
 */
public class RingerModeAndScreenMonitor extends BroadcastReceiver {

    /** True while the screen-on time report is being spoken. */
    private static volatile boolean sCurrentTimeReporting = false;

    private final MyAccessibilityService mService;
    /**
     * getFilter hands out this instance, which holds exactly the three actions handled in
     * onReceive.
     */
    private final IntentFilter mFilter = new IntentFilter();

    public RingerModeAndScreenMonitor(MyAccessibilityService service) {
        mService = service;
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_USER_PRESENT);
    }

    public IntentFilter getFilter() {
        return mFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            MyAccessibilityService.screenOn = true;
            reportCurrentTimeWhenScreenOn(mService);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            MyAccessibilityService.screenOn = false;
            mService.stopFeedback();
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_lock);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_unlock);
        }
    }

    /**
     * Whether the screen-on time report is being spoken; other announcements then wait.
     */
    public static boolean isCurrentTimeReporting() {
        return sCurrentTimeReporting;
    }

    /**
     * Speaks the time (with seconds when ScreenOnTimeReportWithSecond is on) and, when
     * WakeUpReportUnreadMsgCall is on, the unread messages and missed calls. Does nothing when
     * WakeUpReportTime is off.
     */
    public static void reportCurrentTimeWhenScreenOn(Context context) {
        if (!Config.getInstance().GBool("WakeUpReportTime", true)) {
            return;
        }

        final StringBuilder text = new StringBuilder(CommonUtils.formatTime(context,
                Config.getInstance().GBool("ScreenOnTimeReportWithSecond", false), true));

        if (Config.getInstance().GBool("WakeUpReportUnreadMsgCall", true)) {
            final ContentResolver resolver = context.getContentResolver();
            final int unread = MyAccessibilityService.getUnreadMessageCount(resolver);
            if (unread > 0) {
                // Counts are appended only when above zero, each after a full-width comma: with 3
                // unread messages and no missed calls, the text is the time, a comma, the
                // unread-message label and 3.
                text.append('，').append(context.getString(R.string.unread_sms)).append(unread);
            }
            final int missed = MyAccessibilityService.countMissedCalls(resolver);
            if (missed > 0) {
                text.append('，').append(context.getString(R.string.missed_calls)).append(missed);
            }
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Set before speaking, so isCurrentTimeReporting is already true when the speech starts,
        // and cleared in onFinished when it ends; the field is volatile, so readers on other
        // threads see the latest value.
        sCurrentTimeReporting = true;
        // Voice 0 with mode 2, the interrupting mode in SpeechController's mapping, so the report
        // cuts off whatever the main voice was saying.
        final int id = SpeakServiceForApp.speakWithVoice(0, text.toString(), 2, new ISpeakCallback.SpeakCallbackStub() {
            @Override
            public void onFinished(int utteranceId, int reason) {
                sCurrentTimeReporting = false;
            }
        });
        // -1 means nothing was queued and onFinished will not come, so the flag must be cleared
        // here or it would stay true.
        if (id == -1) {
            sCurrentTimeReporting = false;
        }
    }
}
