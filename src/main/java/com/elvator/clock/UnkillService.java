/*
 * Runs as a started service that keeps the countdown and the stopwatch going and takes commands
 * for both. Static helpers start, pause, resume and stop the two timers. Their state lives in
 * ClockServiceManager, where null means not started, and is saved back after each change.
 * Scheduling is left to RevertCounterActivity and TimeKeepingActivity, and results are spoken
 * through AlarmHelper. The two timers exclude each other: starting one while the other exists asks
 * for confirmation, stops the other, then retries. onStartCommand maps voice intents onto these
 * helpers, and onCreate reschedules timers that were running when the service was recreated.
 */
package com.elvator.clock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvator.clock.RevertCounterActivity.RevertCounterSettings;
import com.elvator.clock.RevertCounterActivity.RevertCounterState;
import com.elvator.clock.TimeKeepingActivity.TimeKeepingState;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.FullScreenDialog;

import java.util.Calendar;

/**
 * 闹表后台保持运行服务
 */
public class UnkillService extends Service {

    /**
     * Unlike startCountdown, an existing countdown is not kept: after confirmation it is stopped
     * and a new one starts with the given minutes. The recursive call re-checks both timers, so a
     * second confirmation can follow the first.
     */
    public static void startCountdownWithMinutes(final Context context, final int minutes) {
        if (isTimingRunning(context)) {
            LaunchHelper.launchWithConfirm(context, context.getString(R.string.current_timing_is_d), new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm){
                        UnkillService.stopTiming(context);
                        startCountdownWithMinutes(context, minutes);
                    }
                }
            });
            return;
        }
        if (isCountdownRunning(context)) {
            LaunchHelper.launchWithConfirm(context, context.getString(R.string.current_countdown_i), new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm){
                        UnkillService.stopCountdownIfRunning(context);
                        startCountdownWithMinutes(context, minutes);
                    }
                }
            });
            return;
        }
        // The spoken prompt comes from the countdown settings; the minutes come from the caller.
        RevertCounterActivity.startCountdown(context, minutes, RevertCounterActivity.RevertCounterSettings.getRevertCountPrompt());
    }

    public static boolean isCountdownRunning(Context context) {
        // Counts a paused countdown as running too, since only a null state means none exists.
        return ClockServiceManager.getInstance(context).getRevertCounter(context) != null;

    }

    public static boolean isTimingRunning(Context context) {
        return ClockServiceManager.getInstance(context).getTimeKeeper(context) != null;
    }

    public static boolean stopCountdownIfRunning(Context context) {
        return stopCountdown(context, true);
    }

    /**
     * The speak flag affects only the two voice messages. The settlement record and the selector
     * handling always run.
     */
    public static boolean stopCountdown(Context context, boolean speak) {
        RevertCounterState state = ClockServiceManager.getInstance(context).getRevertCounter(context);
        if (state == null) {
            if (speak) {
                AlarmHelper.speakWithMode3(context, context.getString(R.string.countdown_not_start));
            }
            return false;    //没有启动
        }
        long createdAt = state.createdAt;
        int type = state.level;
        // Settlement mode is read from config, defaulting to 0. Mode 1 closes the active selector,
        // mode 2 opens one for this countdown, and 0 does neither.
        int mode = ConfigManager.getInstance().getInt("DMFinancial_StopCountdownSettlementMode", 0);
        // The record is written before the state is cleared, so createdAt, elapsed time, level and
        // subLevel are still at hand.
        ClockProvider.insertSettlementRecord(state.createdAt, state.getElapsedMillis(), state.level, state.subLevel, mode);
        RevertCounterActivity.stopCountdown(context, state);
        // Saving null is what makes isCountdownRunning return false afterwards.
        ClockServiceManager.getInstance(context).saveRevertCounter(context, null);
        if (speak) {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.countdown_stopped));
        }
        if (mode == 1) {
            CountDownSettlementSelector.finishActive();
        } else if (mode == 2) {
            // Uses the createdAt and level copied before the state was cleared.
            CountDownSettlementSelector.launchWithoutCategories(context, createdAt, type);
        }
        return true;
    }

    /**
     * 通知服务计时状态已改变
     */
    public static void notifyTimekeepingChanged(Context context) {
        // onStartCommand takes no extra action for this action string, so its effect is to start
        // the service if needed and run the sound and speech setup.
        Intent sIntent = new Intent(context, UnkillService.class);
        sIntent.setAction("com.elvator.clock.timekeepingstatuschanged");
        context.startService(sIntent);
    }

    public static boolean pauseCountdown(Context context) {
        RevertCounterState state = ClockServiceManager.getInstance(context).getRevertCounter(context);
        if (state == null) {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.countdown_not_start));
            return false;
        }
        if (state.running) {
            // Subtracts the time run since the last start. With 600000 ms left and a start 120000
            // ms ago, 480000 ms remain.
            state.remainingMillis -= System.currentTimeMillis() - state.startTime;
            state.running = false;
            ClockServiceManager.getInstance(context).saveRevertCounter(context, state);
            RevertCounterActivity.stopCountdown(context, state);
            AlarmHelper.speakWithMode2(context, context.getString(R.string.countdown_pause_n2, CustomBroadcastReceiver.formatDuration(state.remainingMillis)));
            return true;
        } else {
            // Already paused: only a message is spoken, and false is returned.
            AlarmHelper.speakWithMode3(context, context.getString(R.string.countdown_paused));
            return false;
        }
    }

    public static boolean pauseTiming(Context context) {
        TimeKeepingState state = ClockServiceManager.getInstance(context).getTimeKeeper(context);
        if (state == null) {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.positive_timing_not));
            return false;
        }
        if (state.running) {
            // Adds the time run since the last start to the total. 30000 ms stored plus 45000 ms
            // running gives 75000 ms.
            state.elapsedMillis += System.currentTimeMillis() - state.startTime;
            state.running = false;
            ClockServiceManager.getInstance(context).saveTimeKeeper(context, state);
            TimeKeepingActivity.stopTimeKeeping(context, state);
            AlarmHelper.speakWithMode2(context, "[n2]" + context.getString(R.string.positive_timing_pause, CustomBroadcastReceiver.formatDuration(state.elapsedMillis)));
            return true;
        } else {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.positive_timing_pau_2));
            return false;
        }
    }

    public static boolean resumeCountdown(Context context) {
        RevertCounterState state = ClockServiceManager.getInstance(context).getRevertCounter(context);
        if (state == null) {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.countdown_not_start));
            return false;
        }
        if (!state.running) {
            // Resets startTime to now, so the next pause subtracts only the time since this
            // resume. remainingMillis is left as saved.
            state.startTime = System.currentTimeMillis();
            state.running = true;
            ClockServiceManager.getInstance(context).saveRevertCounter(context, state);
            RevertCounterActivity.resumeCountdown(context, state.remainingMillis, state);
            // Keeps the service alive while the resumed countdown runs.
            ensureServiceRunning(context);
            AlarmHelper.speakWithMode3(context, "[n2]" + context.getString(R.string.countdown_continues, CustomBroadcastReceiver.formatDuration(state.remainingMillis)));
            return true;
        } else {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.counting_down));
            return false;
        }
    }

    public static boolean resumeTiming(Context context) {
        TimeKeepingState state = ClockServiceManager.getInstance(context).getTimeKeeper(context);
        if (state == null) {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.positive_timing_not));
            return false;
        }
        if (!state.running) {
            state.startTime = System.currentTimeMillis();
            state.running = true;
            ClockServiceManager.getInstance(context).saveTimeKeeper(context, state);
            // Only the next chime is scheduled; elapsed time is rebuilt from startTime when it is
            // read.
            TimeKeepingActivity.scheduleNextChime(context, state);
            ensureServiceRunning(context);
            AlarmHelper.speakWithMode3(context, context.getString(R.string.timing_continues));
            return true;
        } else {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.timing_2));
            return false;
        }
    }

    public static void ensureServiceRunning(Context context) {
        // Calls from inside the service, such as from onStartCommand with this, skip the redundant
        // startService.
        if (context instanceof UnkillService) {
            return;
        }
        context.startService(new Intent(context, UnkillService.class));
    }

    public static boolean startCountdown(final Context context) {
        if (isTimingRunning(context)) {
            LaunchHelper.launchWithConfirm(context, context.getString(R.string.current_timing_is_d), new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm){
                        UnkillService.stopTiming(context);
                        // After confirmation the stopwatch is stopped and the start is retried,
                        // which now passes this check.
                        startCountdown(context);
                    }
                }
            });
            return false;
        }
        RevertCounterState state = ClockServiceManager.getInstance(context).getRevertCounter(context);
        // A new countdown with the configured minutes starts only when no state exists. An
        // existing one, even paused, is announced as already started and false is returned.
        if (state == null) {
            RevertCounterActivity.startCountdown(context, RevertCounterSettings.getCountdownMinutes(), RevertCounterSettings.getRevertCountPrompt());
            ensureServiceRunning(context);
            return true;
        } else {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.countdown_started));
            return false;
        }
    }

    public static boolean startTiming(final Context context) {
        if (isCountdownRunning(context)) {
            LaunchHelper.launchWithConfirm(context, context.getString(R.string.the_countdown_is_cu), new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm){
                        // Mirrors startCountdown: after confirmation the countdown is stopped and
                        // the stopwatch start is retried.
                        UnkillService.stopCountdownIfRunning(context);
                        startTiming(context);
                    }
                }
            });
            return false;
        }
        TimeKeepingState state = ClockServiceManager.getInstance(context).getTimeKeeper(context);
        // An existing stopwatch, paused or not, is left alone and only announced.
        if (state == null) {
            TimeKeepingActivity.startTimeKeeping(context);
            AlarmHelper.speakWithMode3(context, context.getString(R.string.timing_start));
            ensureServiceRunning(context);
            return true;
        } else {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.positive_timing_sta));
            return false;
        }
    }

    public static boolean stopTiming(Context context) {
        TimeKeepingState state = ClockServiceManager.getInstance(context).getTimeKeeper(context);
        if (state == null) {
            AlarmHelper.speakWithMode3(context, context.getString(R.string.positive_timing_not));
            return false;
        }

        // Elapsed time is read and recorded under createdAt before the state is cleared.
        long timeElapsed = state.getElapsedMillis();
        ClockProvider.insertRecord(state.createdAt, timeElapsed);

        TimeKeepingActivity.stopTimeKeeping(context, state);
        ClockServiceManager.getInstance(context).saveTimeKeeper(context, null);
        AlarmHelper.speakWithMode3(context, context.getString(R.string.positive_timing_sto));
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(this).getRevertCounter(this);
        // A running countdown is rescheduled only if AlarmStore holds no "RevertCounter" alarm.
        // The time since startTime is first subtracted from the remaining time.
        if (state != null && state.running && !AlarmStore.getInstance(this).hasAlarmOfType("RevertCounter")) {
            state.remainingMillis -= System.currentTimeMillis() - state.startTime;
            try {
                RevertCounterActivity.resumeCountdown(this, state.remainingMillis, state);
            } catch (Exception e) {
                e.printStackTrace();
                // If resuming throws, scheduling is stopped for that state.
                RevertCounterActivity.stopCountdown(this, state);
            }
        }

        TimeKeepingState state2 = ClockServiceManager.getInstance(this).getTimeKeeper(this);
        // Same rule for the stopwatch, keyed on a "TimeKeeping" alarm.
        if (state2 != null && state2.running && !AlarmStore.getInstance(this).hasAlarmOfType("TimeKeeping")) {
            TimeKeepingActivity.scheduleNextChime(this, state2);
        }
    }

    @Override
    public void onDestroy() {
        Calendar c = Calendar.getInstance();
        // Logs the hour and minute at which the service was destroyed.
        AlarmHelper.logAlarmTime("=======!!unKillService onDestroy!!", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Runs on every start command, the status-changed notice included, before any action is
        // handled.
        ClockActivity.initSound(this);
        ClockServiceManager.getInstance(this).connectSpeakService(UnkillService.this);

        if (intent != null) {
            if ("com.elvator.dmvoice.countdown".equals(intent.getAction())) {
                // A missing setType yields -1, which matches no branch below, so nothing happens.
                int type = intent.getIntExtra("setType", -1);
                if (type == 0) {  // 开始倒计时
                    startCountdown(this);
                } else if (type == 1) { // 暂停倒计时
                    UnkillService.pauseCountdown(this);
                } else if (type == 2) { // 继续倒计时
                    UnkillService.resumeCountdown(this);
                } else if (type == 3) { // 停止倒计时
                    UnkillService.stopCountdownIfRunning(this);
                } else if (type == 4) { // 报时倒计时
                    RevertCounterActivity.RevertCounterState state = ClockServiceManager.getInstance(this).getRevertCounter(this);
                    // Reports the remaining time when a countdown exists, paused or not.
                    if (state != null) {
                        AlarmHelper.speakWithMode2(this, getString(R.string.countdown_remaining, CustomBroadcastReceiver.formatDuration(state.getRemainingMillis())));
                    } else {
                        AlarmHelper.speakWithMode3(this, getString(R.string.countdown_not_start));
                    }
                } else if (type == 5) { // 开始计时
                    UnkillService.startTiming(this);
                } else if (type == 6) { // 暂停计时
                    UnkillService.pauseTiming(this);
                } else if (type == 7) { // 继续计时
                    UnkillService.resumeTiming(this);
                } else if (type == 8) { // 停止计时
                    UnkillService.stopTiming(this);
                } else if (type == 9) {
                    // Types 9 to 12 act on whichever timer exists, checking the stopwatch first;
                    // the two never exist together.
                    if (isTimingRunning(this)) {
                        long elapsed = ClockServiceManager.getInstance(this).getTimeKeeper(this).getElapsedMillis();
                        AlarmHelper.speakWithMode2(this, "[n2]" + getString(R.string.positive_timing_n2, CustomBroadcastReceiver.formatDuration(elapsed)));
                    } else if (isCountdownRunning(this)) {
                        long remainingMillis = ClockServiceManager.getInstance(this).getRevertCounter(this).getRemainingMillis();
                        AlarmHelper.speakWithMode2(this, "[n2]" + getString(R.string.countdown_remaining, CustomBroadcastReceiver.formatDuration(remainingMillis)));
                    } else {
                        AlarmHelper.speakWithMode3(this, getString(R.string.timing_not_started));
                    }
                } else if (type == 10) { 
                    if (isTimingRunning(this)) {
                        UnkillService.pauseTiming(this);
                    } else if (isCountdownRunning(this)) {
                        UnkillService.pauseCountdown(this);
                    } else {
                        AlarmHelper.speakWithMode3(this, getString(R.string.timing_not_started));
                    }
                } else if (type == 11) {
                    if (isTimingRunning(this)) {
                        UnkillService.resumeTiming(this);
                    } else if (isCountdownRunning(this)) {
                        UnkillService.resumeCountdown(this);
                    } else {
                        AlarmHelper.speakWithMode3(this, getString(R.string.timing_not_started));
                    }
                } else if (type == 12) { 
                    if (isTimingRunning(this)) {
                        UnkillService.stopTiming(this);
                    } else if (isCountdownRunning(this)) {
                        UnkillService.stopCountdownIfRunning(this);
                    } else {
                        AlarmHelper.speakWithMode3(this, getString(R.string.timing_not_started));
                    }
                }
            } else if (TextUtils.equals("com.elvator.countdown.switchonoff.withminutes", intent.getAction())) {
                // Toggle: a missing minutes extra gives -1.
                int minutes = intent.getIntExtra("minutes", -1);
                RevertCounterState state = ClockServiceManager.getInstance(this).getRevertCounter(this);
                // Compares totals in milliseconds: 5 minutes is 300000 ms. A countdown with the
                // same total is stopped; anything else starts one, asking before any existing
                // timer is replaced.
                if (state == null || state.totalMillis != (minutes * 60 * 1000)) {
                    startCountdownWithMinutes(this, minutes);
                } else {
                    UnkillService.stopCountdownIfRunning(this);
                }
            } else if (TextUtils.equals("com.elvator.dmvoice.countdownwithminutes", intent.getAction())) {
                // When no minutes extra is present, the configured default minutes are used.
                int minutes = intent.getIntExtra("minutes", RevertCounterSettings.getCountdownMinutes());
                startCountdownWithMinutes(this, minutes);
            } else if (TextUtils.equals("com.elvator.clock.timekeepingstatuschanged", intent.getAction())) {
                // 无需额外处理
            }
        }

        // START_STICKY asks the system to restart the service after it is killed; such a restart
        // can bring a null intent, which the check above skips.
        return START_STICKY;
    }
}
