/*
 * Runs an elapsed-time keeper that chimes at a fixed interval. startTimeKeeping schedules the
 * first "TimeKeeping" alarm and saves a running TimeKeepingState. scheduleNextChime re-aligns the
 * next alarm to the next whole interval of elapsed time, and stopTimeKeeping cancels pending work.
 * The interval comes from the time_keepingtime_span option through getStepMinutes. The state is
 * saved through ClockServiceManager as a four-field string, and the nested settings classes read
 * and write ClockPrefs.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.Calendar;

public class TimeKeepingActivity extends CommonListActivity {

    public static class TimeKeepingSettings {
        public static String getTimeKeepingMusic() {
            return ClockPrefs.getInstance().getString("time_keeping_music", "default_audio");
        }

        public static int getTimeKeepingSpan() {
            return ClockPrefs.getInstance().getInt("time_keepingtime_span", 0);
        }
    }

    public static class TimeKeepingSettingsEditor {
        public static void setTimeKeepingSpan(int value) {
            ClockPrefs.getInstance().putInt("time_keepingtime_span", value);
        }

        public static void setTimeKeepingMusic(String value) {
            ClockPrefs.getInstance().putString("time_keeping_music", value);
        }

    }

    @SuppressLint("DefaultLocale")
    public static class TimeKeepingState {
        /**
         * Elapsed ms gathered up to startTime; while running, getElapsedMillis adds the time since
         * then.
         */
        long elapsedMillis;
        long startTime;
        boolean running;
        long createdAt;

        TimeKeepingState(long e, long s, boolean run) {
            this.elapsedMillis = e;
            this.startTime = s;
            this.running = run;
            // createdAt is 0 at this point, so the current time is always stamped here; the
            // four-argument constructor then replaces it.
            if (createdAt == 0) {
                createdAt = System.currentTimeMillis();
            }
        }

        TimeKeepingState(long e, long s, boolean run, long ct) {
            this(e, s, run);
            this.createdAt = ct;
        }

        public long getElapsedMillis() {
            long elapsed = this.elapsedMillis;
            if (running) {
                long now = System.currentTimeMillis();
                elapsed += now - this.startTime;
            }
            return elapsed;
        }

        String toRecordString() {
            // Order must match parse: elapsed, start, running flag, created.
            return String.format("%d,%d,%d,%d",
                    elapsedMillis, startTime, running ? 1 : 0, createdAt);
        }

        public static TimeKeepingState parse(String str) {
            String[] parts = str.split(",");
            // Exactly four fields are accepted; any other count, or a number format error, returns
            // null.
            if (parts.length != 4) {
                return null;
            }
            try {
                long e = Long.parseLong(parts[0]);
                long s = Long.parseLong(parts[1]);
                boolean run = Integer.parseInt(parts[2]) == 1;
                long ct = Long.parseLong(parts[3]);
                return new TimeKeepingState(e, s, run, ct);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Option 0 gives 5 minutes, 1 gives 10, and so on.
     */
    static int getStepMinutes(int t) {
        return (t + 1) * 5;
    }

    /**
     * Same single-play warning buzz as the countdown: pulses of 100, 100 and 200 ms with 50 ms
     * gaps.
     */
    public static void vibrateWarning(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
                new long[]{0, 100, 50, 100, 50, 200}, -1);
    }

    /**
     * Time-keeping alarms use id -6, and time is a delay in ms from now.
     */
    private static void scheduleAlarm(Context context, String type, int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, time);
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setId(-6);
        alarmInfo.setTargetTime(calendar.getTimeInMillis());
        alarmInfo.setType(type);
        AlarmHelper.setAlarm(context, alarmInfo);
    }

    public static void scheduleNextChime(Context context, TimeKeepingState state) {
        if (context == null) {
            return;
        }
        // Pending chimes are cancelled first, so only one TimeKeeping alarm is scheduled after
        // this call.
        AlarmService.cancelTimeKeeperTasks();
        AlarmHelper.cancelAlarm(context, "TimeKeeping");
        int minutes = getStepMinutes(TimeKeepingSettings.getTimeKeepingSpan());
        long elapsed = state.getElapsedMillis();
        int interval = minutes * 60000;
        // Example with a 5 minute interval and 440000 ms elapsed: 440000 % 300000 is 140000, so
        // the chime fires in 160000 ms, at the 10 minute mark.
        scheduleAlarm(context, "TimeKeeping", interval - (int) (elapsed % interval));
    }

    public static void startTimeKeeping(Context context) {
        if (context == null) {
            return;
        }
        // The first chime comes one full interval after start, matching the zero elapsed time
        // saved below.
        scheduleAlarm(context, "TimeKeeping", getStepMinutes(TimeKeepingSettings.getTimeKeepingSpan()) * 60000);
        TimeKeepingState state = new TimeKeepingState(0, System.currentTimeMillis(), true);
        ClockServiceManager.getInstance(context).saveTimeKeeper(context, state);
    }

    public static void stopTimeKeeping(Context context, TimeKeepingState state) {
        if (context == null) {
            return;
        }
        // Cancels alarms only; this method does not change the saved state.
        AlarmService.cancelTimeKeeperTasks();
        AlarmHelper.cancelAlarm(context, "TimeKeeping");
    }

    @Override
    public void onBackPressed() {
        ConfigManager.getInstance().speak(getString(R.string.back));
        // At level 1 the activity closes, otherwise it steps back one level; media and ringtone
        // then stop in both cases.
        if (mCurrentLevel == 1) {
            super.onBackPressed();
        } else {
            notifyBackToPreviousLevel(this);
        }
        ClockActivity.stopMedia();
        ClockActivity.stopRingtone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enter(new TimeKeepingSettingFragment(this));
    }

}
