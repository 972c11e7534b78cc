/*
 * Checks how TimeSwitch works out its next firing time, and how its saved shutdown is handled on
 * boot. The helpers build a switch for a given hour, minute and set of weekdays, and map a
 * Calendar day onto DayWeekType. The times are taken one minute in the past, so today's time has
 * always just passed. After a boot broadcast, the shutdown alarm is found in the shadow
 * AlarmManager by the action of its saved intent, and after a reset and refresh it is gone.
 */
package com.elvator.settings.timeswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A timed switch fires next at its time on the first selected weekday (today only while the time
 * is still ahead), or once at the next such time; after a boot the saved shutdown is scheduled
 * again, and a reset cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSwitchTest {

    private static DayWeekType dayOf(Calendar c) {
        // Calendar counts Sunday as 1; the switch's days start on Monday.
        return DayWeekType.values()[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    /**
     * The switch is reset first, then given its hour and minute as strings and a copy of the
     * selected days. It is built with no days when none are passed.
     */
    private static TimeSwitch timeSwitch(Calendar at, DayWeekType... days) {
        TimeSwitch ts = new TimeSwitch();
        ts.reset();
        ts.setHour(String.valueOf(at.get(Calendar.HOUR_OF_DAY)));
        ts.setMinute(String.valueOf(at.get(Calendar.MINUTE)));
        ts.setWeek(new ArrayList<>(Arrays.asList(days)));
        return ts;
    }

    /**
     * Clears seconds and milliseconds, so that expected times line up with switch times, which are
     * exact to the minute.
     */
    private static Calendar atMinute(Calendar c) {
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void nextTimeFollowsTimeAndRepeatDays() {
        Calendar past = atMinute(Calendar.getInstance());
        past.add(Calendar.MINUTE, -1);
        Calendar today = Calendar.getInstance();

        // Only today selected, time already passed today: the same day next week.
        Calendar nextWeek = (Calendar) past.clone();
        nextWeek.add(Calendar.DATE, 7);
        // Just after midnight, one minute ago falls on yesterday. The exact-date checks run only
        // when both fall on the same day.
        if (dayOf(past) == dayOf(today)) {
            assertEquals(nextWeek.getTimeInMillis(), timeSwitch(past, dayOf(today)).getSwitchTime());
        }

        // Saturday and Sunday each land on their own weekday.
        for (DayWeekType day : new DayWeekType[]{DayWeekType.week_saturday, DayWeekType.week_sunday}) {
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(timeSwitch(past, day).getSwitchTime());
            assertEquals(day, dayOf(next));
            assertEquals(past.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
            assertEquals(past.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
            assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
            // The next time is in the future and at most seven days ahead.
            assertTrue(next.getTimeInMillis() <= System.currentTimeMillis() + 7L * 24 * 3600000);
        }

        // No repeat day: no time.
        assertEquals(0, timeSwitch(past).getSwitchTime());

        // Once, at a time already passed today: the same time tomorrow.
        TimeSwitch once = timeSwitch(past);
        once.setOnlyonce(true);
        if (dayOf(past) == dayOf(today)) {
            // The long literal keeps the day length from overflowing int.
            assertEquals(past.getTimeInMillis() + 24 * 3600000L, once.getSwitchTime());
        }
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries powerOffAction, or null when
     * there is none.
     */
    private static ShadowAlarmManager.ScheduledAlarm shutdownAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && TimeSwitchActions.powerOffAction.equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void bootRestoresSavedShutdownAndResetCancelsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar past = atMinute(Calendar.getInstance());
        past.add(Calendar.MINUTE, -1);
        // All seven days are selected, so the next time is tomorrow.
        TimeSwitch shutdown = timeSwitch(past, DayWeekType.values());
        shutdown.setType(TimeSwitchType.TIMED_SHOTDOWN);
        shutdown.setLockOn(true);
        // As the time-switch list saves it.
        TimeSwitchPrefs.getInstance(app).setTimedShutdownTime(JSON.toJSONString(shutdown));

        // The broadcast is limited to this package, so only the app's own receivers get it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = shutdownAlarm(alarms);
        // Every day is selected and today's time has passed: tomorrow at that time.
        assertEquals(past.getTimeInMillis() + 24 * 3600000L, alarm.triggerAtTime);

        // Reset, as the detail page does, then refresh the alarm: it is cancelled.
        TimeSwitch loaded = TimeSwitchAlarms.loadTimeSwitch(app, true);
        loaded.reset();
        // Refreshing with the reset switch removes the scheduled shutdown alarm.
        TimeSwitchAlarms.refreshAlarm(app, loaded);
        assertNull(shutdownAlarm(alarms));
    }
}
