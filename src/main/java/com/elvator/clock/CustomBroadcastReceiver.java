/*
 * Handles broadcasts for the countdown and stopwatch shortcuts and for phone events. Every
 * broadcast first starts UnkillService, and then the action is matched. The countdown and timer
 * actions read the current state from ClockServiceManager and call the matching UnkillService
 * command to start, stop, pause or resume. An outgoing call or a ringing phone stops the alarm
 * sound. formatDuration turns milliseconds into localized text.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class CustomBroadcastReceiver extends BroadcastReceiver {

    /**
     * Example: 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the hours format
     * gets all three values; 65000 ms uses the minutes format with 1 and 5. Leftover milliseconds
     * are dropped, so 999 ms gives 0 seconds.
     */
    @SuppressLint("DefaultLocale")
    static String formatDuration(long timeInMs) {
        Context context = PhoneApp.instance;
        int timeInSeconds = (int) (timeInMs / 1000L);
        int hours = timeInSeconds / 3600;
        int mins = (timeInSeconds % 3600) / 60;
        int secs = timeInSeconds % 60;
        if (hours > 0)
            return String.format(context.getString(R.string.d_hours_d_minute), hours, mins, secs);
        else if (mins > 0)
            return String.format(context.getString(R.string.d_minutes_d_seco), mins, secs);
        return String.format(context.getString(R.string.d_seconds), secs);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // The service is started on every broadcast, before any action is matched.
        Intent iservice = new Intent(context, UnkillService.class);
        context.startService(iservice);

        if (action.equals("com.elvator.action.revertcounter")) {
            ClockActivity.initSound(context);
            RevertCounterActivity.RevertCounterState revertCounterState = ClockServiceManager.getInstance(context)
                    .getRevertCounter(context);

            int revertVolumeUpSwitch = RevertCounterActivity.RevertCounterSettings.getVolumeUpSwitch();
            // An explicit "function" extra overrides the stored volume-up setting; -1 marks it as
            // absent.
            int function = intent.getIntExtra("function", -1);
            if (function == -1) {
                function = revertVolumeUpSwitch;
            }
            // 0: start or stop the countdown
            if (function == 0) {
                if (revertCounterState == null) {
                    UnkillService.startCountdown(context);
                } else {
                    UnkillService.stopCountdownIfRunning(context);
                }
            }

            // 1: pause or resume whatever is running, otherwise start a countdown
            if (function == 1) {
                // A stopwatch, running or paused, takes priority over a countdown; a new countdown
                // starts only when neither exists.
                TimeKeepingActivity.TimeKeepingState timeKeepingState = ClockServiceManager.getInstance(context).getTimeKeeper(context);
                if (timeKeepingState != null) {
                    if (timeKeepingState.running) {
                        UnkillService.pauseTiming(context);
                    } else {
                        UnkillService.resumeTiming(context);
                    }
                    return;
                } else if (revertCounterState != null) {
                    if (revertCounterState.running) {
                        UnkillService.pauseCountdown(context);
                    } else {
                        UnkillService.resumeCountdown(context);
                    }
                    return;
                }
                UnkillService.startCountdown(context);
            }
        } else if (action.equals("com.elvator.action.timekeeper")) {
            // Toggles the stopwatch: an existing one is stopped, otherwise a new one is started.
            ClockActivity.initSound(context);
            if (ClockServiceManager.getInstance(context).getTimeKeeper(context) != null) {
                UnkillService.stopTiming(context);
                return;
            }
            UnkillService.startTiming(context);
        } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            AlarmActivity.stopAlarmSound();
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            if (state == null)
                return;

            // Only the ringing state stops the alarm; the idle and off-hook states are ignored.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                AlarmActivity.stopAlarmSound();
            }
        } else if (action.equals("com.elvator.action.revertcounterfromlocscreen")) {
            ClockActivity.initSound(context);
            // The lock-screen action checks the countdown before the stopwatch, the reverse of
            // function 1, and asks UnkillService whether each is running rather than testing its
            // state for null.
            if (UnkillService.isCountdownRunning(context)) {
                RevertCounterActivity.RevertCounterState revertCounterState = ClockServiceManager.getInstance(context).getRevertCounter(context);
                if (revertCounterState.running) {
                    UnkillService.pauseCountdown(context);
                } else {
                    UnkillService.resumeCountdown(context);
                }
                return;
            }

            if (UnkillService.isTimingRunning(context)) {
                TimeKeepingActivity.TimeKeepingState timeKeepingState = ClockServiceManager.getInstance(context).getTimeKeeper(context);
                if (timeKeepingState.running) {
                    UnkillService.pauseTiming(context);
                } else {
                    UnkillService.resumeTiming(context);
                }
                return;
            }
            UnkillService.startCountdown(context);
        }
    }

}
