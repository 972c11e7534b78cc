/*
 * Runs a countdown timer. startCountdown and resumeCountdown schedule a final "RevertCounter"
 * alarm through AlarmHelper, plus interval, five-minute, one-minute and last-minute alarms, and
 * stopCountdown cancels them by the same type names. The type strings are the only link between
 * scheduling and cancelling. Interval names carry the minutes left when they fire, so both sides
 * must derive them from the same time_span setting. RevertCounterState is the countdown record,
 * saved through ClockServiceManager as a comma-separated string. The nested settings classes read
 * and write ClockPrefs keys, and the activity itself only hosts the settings list and back
 * navigation.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.Calendar;

/**
 * 倒计时设置界面。
 */
public class RevertCounterActivity extends CommonListActivity {
    /**
     * Resolved once when the class is first loaded, so PhoneApp.instance must already exist; it is
     * the default prompt returned by getRevertCountPrompt.
     */
    public final static String timeoutText = PhoneApp.instance.getString(R.string.timeout);

    /**
     * 根据间隔选项计算提示间隔的分钟数。
     */
    static int getStepMinutes(int t) {
        // Maps the time_span option index to minutes: 0 gives 5, 1 gives 10, 2 gives 15.
        return (t + 1) * 5;
    }

    /**
     * Warning buzz that starts at once with three pulses of 100, 100 and 200 ms and 50 ms gaps;
     * the repeat index -1 plays the pattern once.
     */
    public static void vibrateWarning(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
                new long[]{0, 100, 50, 100, 50, 200}, -1);
    }

    /**
     * Schedules the last-minute alarm (id -4), whose time value, by its arithmetic, steps down
     * through seconds left. With last == -1 the first step comes from the saved state's
     * remainingMillis, aligned to a step boundary. Otherwise last is the previous step: above 10
     * the next step is 10 s later, at 10 it is 5 s later, and from 1 to 5 it is 1 s later.
     */
    public static void scheduleLastMinuteAlarm(Context context, int last) {
        RevertCounterState state = ClockServiceManager.getInstance(context).getRevertCounter(context);
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setId(-4);
        alarmInfo.setType("LastOneMinRevertCounter");
        Calendar calendar = Calendar.getInstance();
        // Stays -1, with the alarm due immediately, when the state is missing, nothing remains, or
        // last is 0, 6 to 9, or below -1.
        int time = -1;
        if (last == -1) {
            if (state != null) {
                long remainingMillis = state.remainingMillis;
                if (remainingMillis > 10000) {
                    // Example: 37500 ms left gives time 30 after a 7500 ms delay, so the alarm
                    // fires exactly when 30 s remain.
                    time = (int) (remainingMillis / 10000) * 10;
                    calendar.add(Calendar.MILLISECOND, (int) remainingMillis % 10000);
                } else if (remainingMillis > 5000) {
                    // Example: 7200 ms left gives a 2200 ms delay and time 5.
                    calendar.add(Calendar.MILLISECOND, (int) remainingMillis % 5000);
                    time = 5;
                } else if (remainingMillis > 0) {
                    // Example: 3400 ms left gives time 3 after 400 ms.
                    time = (int) remainingMillis / 1000;
                    calendar.add(Calendar.MILLISECOND, (int) remainingMillis % 1000);
                }
            }
        } else if (last > 10) {
            // Chained steps: 60 becomes 50 ten seconds later, and 20 becomes 10.
            time = last - 10;
            calendar.add(Calendar.MILLISECOND, 10000);
        } else if (last == 10) {
            // 10 drops to 5 after 5 s; from there steps go one second at a time down to 0.
            time = last - 5;
            calendar.add(Calendar.MILLISECOND, 5000);
        } else if (last <= 5 && last > 0) {
            time = last - 1;
            calendar.add(Calendar.MILLISECOND, 1000);
        }
        alarmInfo.setTime(time);
        alarmInfo.setTargetTime(calendar.getTimeInMillis());
        AlarmHelper.setAlarm(context, alarmInfo);
    }

    /**
     * Fixed alarm types that cancelCountdownAlarms cancels on every call, whatever the interval
     * setting.
     */
    public static String[] counterTypes = new String[]{"FiveMinRevertCounter", "OneMinRevertCounter", "LastOneMinRevertCounter"};

    /**
     * 启动倒计时任务，倒计时时长以分钟为单位。
     */
    public static void startCountdown(Context context, int countdownminutes, String content) {
        if (context == null) {
            return;
        }
        int countdownmillis = countdownminutes * 60 * 1000;
        //设置最终的倒计时结束报时任务
        scheduleAlarm(context, "RevertCounter", countdownmillis);
        //设置间隔提示以及结束前5分钟、1分钟的提示
        scheduleCountdownAlarms(context, countdownminutes);
        //保存状态
        RevertCounterState state =
                new RevertCounterState(countdownmillis, System.currentTimeMillis(), content, true, countdownminutes, -1);
        // The saved state starts with remaining and total both equal to countdownmillis and
        // running true, so getRemainingMillis counts from this startTime; level holds the minute
        // count.
        ClockServiceManager.getInstance(context).saveRevertCounter(context, state);
        // 语音提示倒计时时长及倒计时已启动
        AlarmHelper.speakWithMode3(context, "[n2]" + CommonUtils.formatMinutes(context, countdownminutes) + context.getString(R.string.countdown_start));
        // Receives the startTime and the minute count (level) of the state just saved.
        CountDownSettlementSelector.launchIfMultiple(context, state.startTime, state.level);
    }

    /**
     * Rebuilds the alarms for a countdown with remaining ms left, measuring progress against the
     * configured CountinMinutes rather than the state's total. doneMinutes counts whole steps
     * completed. Example with 60 minutes and a 5 minute step, 1410000 ms left: doneSeconds is 2190
     * and doneMinutes 7. Since 11 > 7, min is 20 and RevertCounter20 fires in 210000 ms.
     */
    private static void scheduleRemainingAlarms(Context context, long remaining) {
        long total = RevertCounterSettings.getCountdownMinutes() * 60;
        int span = getStepMinutes(RevertCounterSettings.getTimeSpan());
        int doneSeconds = (int) (total - remaining / 1000);
        int doneMinutes = doneSeconds / (span * 60);
        // No interval alarm is set once the last step before the end has been reached, e.g. with 4
        // minutes left out of 60 (11 > 11 is false).
        if ((int) total / (span * 60) - 1 > doneMinutes) {//设置下一个间隔提示
            // Rounds remaining down to whole steps, in minutes, so the alarm name equals the
            // minutes left when it fires.
            int min = (int) (remaining - remaining % (span * 60 * 1000)) / 60000;
            scheduleAlarm(context, "RevertCounter" + min, (int) (remaining - min * 60 * 1000));
        }
        if ((int) remaining > 60 * 5 * 1000) {//剩余大于5分钟
            scheduleAlarm(context, "FiveMinRevertCounter", (int) remaining - 60 * 5 * 1000);
        }
        if ((int) remaining > 60 * 1 * 1000) {//剩余大于1分钟
            scheduleAlarm(context, "OneMinRevertCounter", (int) remaining - 60 * 1 * 1000);
        } else {
            // Under a minute left, the last-minute alarm reads remainingMillis from the saved
            // state instead of using remaining.
            scheduleLastMinuteAlarm(context, -1);
        }
    }

    public static void resumeCountdown(Context context, long remaining, RevertCounterState state) {
        if (context == null) {
            return;
        }
        // Cancels every alarm for the given state first, so earlier alarms don't fire alongside
        // the new set; state must be non-null because cancelCountdownAlarms reads it.
        stopCountdown(context, state);
        scheduleAlarm(context, "RevertCounter", (int) remaining);
        scheduleRemainingAlarms(context, remaining);
    }


    /**
     * 取消当前倒计时任务的各项提醒。
     */
    static void cancelCountdownAlarms(Context context, RevertCounterState state) {
        // Uses the stored remainingMillis field, not getRemainingMillis, and the current
        // time_span, so it only matches interval names built with the same step. Example: 60
        // minutes left with a 5 minute step gives m = 12, and RevertCounter0 through
        // RevertCounter55 are cancelled.
        int minutes = (int) (state.remainingMillis / 1000 / 60);
        int max = getStepMinutes(RevertCounterSettings.getTimeSpan());
        int m = minutes / max;
        for (int i = 0; i < m; i++) {
            AlarmHelper.cancelAlarm(context, "RevertCounter" + (i) * max);
        }
        for (String s : counterTypes) {
            AlarmHelper.cancelAlarm(context, s);
        }
    }

    public static void stopCountdown(Context context, RevertCounterState state) {
        if (context == null) {
            return;
        }
        // Cancels work already held by AlarmService before the scheduled alarms; this method does
        // not change the saved state.
        AlarmService.cancelRevertCounterTasks();
        AlarmHelper.cancelAlarm(context, "RevertCounter");
        cancelCountdownAlarms(context, state);
    }

    /**
     * Schedules one interval prompt at (minutes / step - 1) * step minutes left. With a 5 minute
     * step, 60 gives RevertCounter55 in 5 minutes and 23 gives RevertCounter15 in 8 minutes; below
     * one step nothing is scheduled.
     */
    public static void scheduleNextIntervalAlarm(Context context, int minutes) {
        int max = getStepMinutes(RevertCounterSettings.getTimeSpan());
        int mm = minutes / max;
        if (mm > 0) {
            mm--;
            int at = mm * max;
            scheduleAlarm(context, "RevertCounter" + at, (minutes - at) * 60000);
        }
    }

    /**
     * Initial alarm set for a new countdown of stop minutes, using the interval arithmetic of
     * scheduleNextIntervalAlarm. The five-minute alarm needs more than 5 minutes and the
     * one-minute alarm more than 1. Otherwise the last-minute chain starts from 60, so its first
     * step (time 50) fires 10 s in.
     */
    private static void scheduleCountdownAlarms(Context context, int stop) {
        int max = getStepMinutes(RevertCounterSettings.getTimeSpan());
        int mm = stop / max;
        if (mm > 0) {
            mm--;
            scheduleAlarm(context, "RevertCounter" + mm * max, (stop - mm * max) * 60000);
        }
        if (stop > 5) {
            scheduleAlarm(context, "FiveMinRevertCounter", (stop - 5) * 60 * 1000);
        }
        if (stop > 1) {
            scheduleAlarm(context, "OneMinRevertCounter", (stop - 1) * 60 * 1000);
        } else {
            scheduleLastMinuteAlarm(context, 60);
        }
    }

    /**
     * End buzz: five pulses lengthening from 100 to 400 ms with 100 ms gaps, played once.
     */
    public static void vibrateEnd(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 100, 100, 100, 100, 200, 100, 300, 100, 400}, -1);
    }

    /**
     * Every countdown alarm shares id -2 and is told apart by its type, the same string
     * AlarmHelper.cancelAlarm receives; time is a delay in ms from now.
     */
    private static void scheduleAlarm(Context context, String type, int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, time);
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setId(-2);
        alarmInfo.setTargetTime(calendar.getTimeInMillis());
        alarmInfo.setType(type);
        AlarmHelper.setAlarm(context, alarmInfo);
    }

    @SuppressLint("DefaultLocale")
    public static class RevertCounterState {
        long totalMillis;
        /**
         * Remaining ms as of startTime; while running, the live value is computed by
         * getRemainingMillis rather than stored.
         */
        long remainingMillis;
        long startTime;
        String name;
        boolean running;
        long createdAt;
        /**
         * startCountdown stores the minute count here; level and subLevel stay -1 when a record
         * has only six fields.
         */
        int level = -1;
        int subLevel = -1;

        RevertCounterState(long total, long start, String s, boolean run, int l, int sl) {
            this.totalMillis = total;
            this.remainingMillis = total;
            this.startTime = start;
            this.name = s;
            this.running = run;
            level = l;
            subLevel = sl;
            // createdAt is still 0 here, so this constructor always stamps the current time; the
            // longer constructor then overwrites it.
            if (createdAt == 0) {
                createdAt = System.currentTimeMillis();
            }
        }

        RevertCounterState(long remaining, long st, String s, boolean run, long total, long ct, int l, int sl) {
            // Delegates with remaining as the first argument, which sets both remaining and total
            // to it, then restores the real total.
            this(remaining, st, s, run, l, sl);
            this.totalMillis = total;
            this.createdAt = ct;
        }

        public long getRemainingMillis() {
            long remaining = this.remainingMillis;
            if (running) {
                long now = System.currentTimeMillis();
                // Goes below zero once the countdown has passed its end.
                remaining -= now - this.startTime;
            }
            return remaining;
        }

        public long getElapsedMillis() {
            return totalMillis - getRemainingMillis();
        }

        public String toRecordString() {
            // Field order must match parse: remaining, start, running flag, name, total, created,
            // level, subLevel.
            return String.format("%d,%d,%d,%s,%d,%d,%d,%d",
                    remainingMillis, startTime, running ? 1 : 0, name, totalMillis, createdAt, level, subLevel);
        }

        public static RevertCounterState parse(String str) {
            String[] parts = str.split(",");
            // Six fields are required. level and subLevel are optional, so six- or seven-field
            // records still load with -1 for the missing values.
            if (parts.length < 6) {
                return null;
            }
            try {
                long remaining = Long.parseLong(parts[0]);
                long st = Long.parseLong(parts[1]);
                boolean run = Integer.parseInt(parts[2]) == 1;
                String s = parts[3];
                long total = Long.parseLong(parts[4]);
                long ct = Long.parseLong(parts[5]);
                int l = parts.length > 6 ? Integer.parseInt(parts[6]) : -1;
                int sl = parts.length > 7 ? Integer.parseInt(parts[7]) : -1;
                return new RevertCounterState(remaining, st, s, run, total, ct, l, sl);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        ConfigManager.getInstance().speak(getString(R.string.back));
        // At level 1 the activity closes; deeper levels step back one level. Media and ringtone
        // stop in both cases.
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
        enter(new com.elvator.clock.RevertCounterSettings(this));
    }


    /**
     * Reads the countdown preferences from ClockPrefs, with defaults when unset: 60 minutes,
     * default_audio, report type 0, the timeout string, step option 0 (5 minutes) and the
     * last-minute prompt on.
     */
    public static class RevertCounterSettings {

        public static int getCountdownMinutes() {
            return ClockPrefs.getInstance().getInt("CountinMinutes", 60);
        }

        public static String getRevertMusic() {
            return ClockPrefs.getInstance().getString("revertmusic", "default_audio");
        }

        public static int getReportType() {
            return ClockPrefs.getInstance().getInt("report_type", 0);
        }

        public static String getRevertCountPrompt() {
            return ClockPrefs.getInstance().getString("RevertCountPrompt", timeoutText);
        }

        public static int getVolumeUpSwitch() {
            int value = ClockPrefs.getInstance().getInt("VolumeUpSwitchRevertCounter", 0);
            // Stored values above 1 read as 0.
            return value > 1 ? 0 : value;
        }

        public static int getTimeSpan() {
            return ClockPrefs.getInstance().getInt("time_span", 0);
        }

        public static boolean isLastMinutePrompt() {
            return ClockPrefs.getInstance().getBoolean("revercounter_lastminute_prompt", true);
        }

    }

    /**
     * Writes the keys the reader uses, so spellings such as CountinMinutes and
     * revercounter_lastminute_prompt must match on both sides.
     */
    public static class RevertCounterSettingsEditor {
        public static void setCountdownMinutes(int value) {
            ClockPrefs.getInstance().putInt("CountinMinutes", value);
        }

        public static void setRevertMusic(String value) {
            ClockPrefs.getInstance().putString("revertmusic", value);
        }

        public static void setLastMinutePrompt(boolean value) {
            ClockPrefs.getInstance().putBoolean("revercounter_lastminute_prompt", value);
        }

        public static void setReportType(int value) {
            ClockPrefs.getInstance().putInt("report_type", value);
        }

        public static void setRevertCountPrompt(String value) {
            ClockPrefs.getInstance().putString("RevertCountPrompt", value);
        }

        public static void setTimeSpan(int value) {
            ClockPrefs.getInstance().putInt("time_span", value);
        }

    }
}
