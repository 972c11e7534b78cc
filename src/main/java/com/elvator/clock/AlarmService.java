/*
 * Runs a started service that turns alarm intents into delayed callbacks and then broadcasts each
 * fired alarm to OneShotAlarm. Callers build the intent with createAlarmIntent or startAlarm,
 * which put the target time and a JSON copy of the AlarmInfo in the extras. onStartCommand parses
 * the info and posts an AlarmTask on one static Handler, either after the remaining delay or at
 * once if the time has passed. Tasks whose type starts with "RevertCounter" or "TimeKeeper" are
 * also kept in static lists, so the static cancel methods can remove them later. The same entry
 * point also handles schedule-creation intents and news-clock set and cancel intents.
 */
package com.elvator.clock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmService extends Service {

    /**
     * Shared by every service instance and by the static cancel methods, because removeCallbacks
     * only removes tasks that were posted to this same Handler.
     */
    private static final Handler handler = new Handler();

    /**
     * Each list is guarded by synchronizing on the list itself, both where onStartCommand adds to
     * it and where the cancel methods clear it.
     */
    private static final List<AlarmTask> revertCounterTasks = new ArrayList<>();
    private static final List<AlarmTask> timeKeeperTasks = new ArrayList<>();

    /**
     * onStartCommand only schedules an intent that has both the "target_time" and "alarmInfo"
     * extras, and this builder sets both of them.
     */
    public static Intent createAlarmIntent(Context context, long realTime, AlarmInfo info) {
        Intent alarmIntent = new Intent(context, AlarmService.class);
        alarmIntent.setType(info.getType());
        alarmIntent.putExtra("target_time", realTime);
        alarmIntent.putExtra("alarmInfo", JSON.toJSONString(info));
        return alarmIntent;
    }

    /**
     * Each pending callback is removed before the list is cleared; clearing the list alone would
     * leave the posted tasks free to fire.
     */
    public static void cancelRevertCounterTasks() {
        synchronized (revertCounterTasks) {
            for (AlarmTask e : revertCounterTasks) handler.removeCallbacks(e);
            revertCounterTasks.clear();
        }
    }

    /**
     * -1/-1 is what onStartCommand passes when the "hours" and "minutes" extras are missing, so it
     * means that no time was given.
     */
    public static void setNewsClock(int hour, int minute, Context context) {
        if (hour == -1 && minute == -1) return;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The time rolls to tomorrow when it is not strictly later than now. For example, asking
        // for 08:00 at 08:30, or at exactly 08:00, gives 08:00 tomorrow.
        if (!calendar.after(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // The earlier "NewsClockRead" alarm is cancelled first, so only one news alarm stays
        // pending.
        AlarmHelper.cancelAlarm(context, "NewsClockRead");
        AlarmInfo info = new AlarmInfo();
        info.setId(-5);
        info.setTargetTime(calendar.getTimeInMillis());
        info.setType("NewsClockRead");
        AlarmHelper.setAlarm(context, info);
    }

    public static void cancelTimeKeeperTasks() {
        synchronized (timeKeeperTasks) {
            for (AlarmTask e : timeKeeperTasks) handler.removeCallbacks(e);
            timeKeeperTasks.clear();
        }
    }

    public static void startAlarm(Context context, long realTime, AlarmInfo info) {
        context.startService(createAlarmIntent(context, realTime, info));
    }

    /**
     * The class is inner, not static, because it needs the running service as the Intent context
     * and as the sender of the broadcast.
     */
    private class AlarmTask implements Runnable {
        private final AlarmInfo alarmInfo;

        public AlarmTask(AlarmInfo alarmInfo) {
            this.alarmInfo = alarmInfo;
        }

        @Override
        public void run() {
            Calendar cal = Calendar.getInstance();
            AlarmHelper.logAlarmTime("onFinish is = " + alarmInfo.getId(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            // The broadcast carries the same type and JSON payload that arrived, so OneShotAlarm
            // sees the alarm exactly as it was scheduled.
            Intent intentOneShot = new Intent(AlarmService.this, OneShotAlarm.class);
            intentOneShot.setType(alarmInfo.getType());
            intentOneShot.putExtra("alarmInfo", JSON.toJSONString(alarmInfo));
            sendBroadcast(intentOneShot);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default start mode from super is returned unchanged after all the branches below
        // have run.
        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null && intent.hasExtra("target_time") && intent.hasExtra("alarmInfo")) {
            String sss = intent.getStringExtra("alarmInfo");
            AlarmInfo alarmInfo = JSON.parseObject(sss, AlarmInfo.class);
            AlarmHelper.logAlarmTime("----------alarmInfo:" + sss, 0, 0);

            // The type prefix decides which cancel list the task joins. A null type joins neither
            // list, so such a task can't be cancelled in a group.
            boolean isRevertCounter = alarmInfo.getType() != null && alarmInfo.getType().startsWith("RevertCounter");
            boolean isTimeKeeper = alarmInfo.getType() != null && alarmInfo.getType().startsWith("TimeKeeper");

            Calendar calendar = Calendar.getInstance();
            AlarmHelper.logAlarmTime("ocure time=" + calendar.getTimeInMillis(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // The "target_time" extra is only logged. The actual delay is taken from
            // alarmInfo.getTargetTime().
            calendar.setTimeInMillis(intent.getLongExtra("target_time", 0));
            AlarmHelper.logAlarmTime("target time=" + calendar.getTimeInMillis(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            long time = alarmInfo.getTargetTime();

            calendar.setTimeInMillis(time);

            AlarmHelper.logAlarmTime("real target time=" + calendar.getTimeInMillis(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            AlarmHelper.logAlarmTime("----------alarmInfo--------------------------!", 0, 0);

            Calendar now = Calendar.getInstance();
            AlarmTask task = new AlarmTask(alarmInfo);

            // The task is recorded before it is posted, so a cancel that runs right after this
            // call can still find it and remove it.
            if (isRevertCounter) {
                synchronized (revertCounterTasks) {
                    revertCounterTasks.add(task);
                }
            }
            if (isTimeKeeper) {
                synchronized (timeKeeperTasks) {
                    timeKeeperTasks.add(task);
                }
            }

            // Example: a target of 10:00:00 with now at 09:59:30 gives a delay of 30000 ms. The
            // wake lock is then held for 40000 ms, so that it covers the callback.
            if (calendar.after(now)) {
                long delay = time - now.getTimeInMillis();
                handler.postDelayed(task, delay);
                AlarmHelper.logAlarmTime("----------delay:" + delay, 0, 0);

                AlarmHelper.newWakeLock2(this, "alarmservice").acquire(delay + 10000);
            } else {
                AlarmHelper.logAlarmTime("----------not delay !!!!!", 0, 0);
                // A target that is due or already past runs on the next Handler turn.
                // markSpecialDevice is called only on this late path.
                handler.post(task);

                AlarmHelper.markSpecialDevice();
            }
        }

        // 日程提醒创建闹钟
        if (intent != null && "com.elvator.dmvoice.schedulecreate".equals(intent.getAction())) {
            // A scheduleTime of 0 means the extra was missing, and it is ignored. Only the hour
            // and minute are kept, so the date is dropped, and addClockAlarm books the next time
            // that clock time comes round.
            long time = intent.getLongExtra("scheduleTime", 0);
            String scheduleEvent = intent.getStringExtra("scheduleEvent");
            if (time != 0) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(time);
                ClockActivity.addClockAlarm(this, tempCalendar.get(Calendar.HOUR_OF_DAY), tempCalendar.get(Calendar.MINUTE), scheduleEvent);
            }
        }

        // 新闻定时器
        if (intent != null && "com.elvator.news.setclock".equals(intent.getAction())) {
            // The time is saved before it is scheduled, even when it is the -1/-1 default, which
            // setNewsClock then ignores.
            ClockActivity.initSound(this);
            int hours = intent.getIntExtra("hours", -1);
            int minutes = intent.getIntExtra("minutes", -1);
            ClockPrefs.getInstance().saveClockTime(hours, minutes);

            setNewsClock(hours, minutes, this);
        } else if (intent != null && "com.elvator.news.cancleclock".equals(intent.getAction())) {
            AlarmHelper.cancelAlarm(this, "NewsClockRead");
        }

        return result;
    }
}
