/*
 * Exercises the alarm clock against ShadowAlarmManager through three entry points: a voice
 * schedulecreate intent given to AlarmService, direct ClockActivity.addClockAlarm and setAlarm
 * calls, and OneShotAlarm.onReceive on the broadcast that AlarmHelper.setAlarm armed. armedIntent
 * and armedTime find a scheduled alarm whose intent targets OneShotAlarm and whose type is the
 * alarm's clockIndex as a string. nextOccurrence computes the trigger time that is expected. The
 * static OneShotAlarm.alarmLaunched flag is reset in setUp, and by hand between firings within one
 * test.
 */
package com.elvator.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvator.clock.bean.ClockAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Alarm clock: a voice "set alarm" request reaches AlarmService, which adds an alarm, arms it for
 * its next occurrence and stores it; the armed broadcast, delivered to OneShotAlarm, opens the alarm
 * screen on the days its repeat style names and re-arms the next day.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockAlarmTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Static state kept across receives and tests, so each test starts with it cleared.
        OneShotAlarm.alarmLaunched = false;
    }

    /** The armed alarm broadcast for this type, as the program gave it to the AlarmManager. */
    private Intent armedIntent(String type) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
            // Type alone is not enough: the intent must target OneShotAlarm, and intents without a
            // component are skipped.
            if (type.equals(i.getType()) && i.getComponent() != null
                    && OneShotAlarm.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the trigger time in ms of the matching alarm, or -1 when none is armed; the
     * single-alarm check relies on that -1.
     */
    private long armedTime(String type) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
            if (type.equals(i.getType()) && OneShotAlarm.class.getName().equals(i.getComponent().getClassName())) {
                return a.getTriggerAtMs();
            }
        }
        return -1;
    }

    /**
     * Today at hour:minute with seconds and ms zeroed, moved one day ahead when that time is not
     * strictly after now. At 14:05, (13, 5) gives tomorrow 13:05 and (15, 0) gives today 15:00; a
     * time equal to now counts as past.
     */
    private static long nextOccurrence(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (!c.after(Calendar.getInstance())) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    @Test
    public void voiceScheduleRequestAddsArmsAndStoresAnAlarm() {
        // A time earlier today (one hour ago) must roll over to tomorrow.
        Calendar when = Calendar.getInstance();
        // Near midnight the hour wraps back: at 00:30 this gives 23:30, which still lies ahead
        // today, so the target is in the future either way.
        when.add(Calendar.HOUR_OF_DAY, -1);
        int hour = when.get(Calendar.HOUR_OF_DAY), minute = when.get(Calendar.MINUTE);

        // An alarm saved by an earlier run of the app, which has not read its alarms yet.
        List<ClockAlarm> earlier = new ArrayList<>();
        earlier.add(new ClockAlarm("", 6, 0, 1, "Earlier"));
        ClockActivity.ClockSettingsWriter.saveAlarms(earlier);
        // Clears the cached static list, so AlarmService must load the stored list first;
        // "Earlier" staying first in the saved list shows it did.
        ReflectionHelpers.setStaticField(ClockActivity.class, "alarmList", null);

        Intent request = new Intent("com.elvator.dmvoice.schedulecreate");
        request.putExtra("scheduleTime", when.getTimeInMillis());
        request.putExtra("scheduleEvent", "Take the pills");
        // create() followed by startCommand(0, 1) hands the request to onStartCommand, just as
        // startService would.
        Robolectric.buildService(AlarmService.class, request).create().startCommand(0, 1);

        List<ClockAlarm> saved = ClockActivity.ClockSettings.getAlarmItems();
        assertEquals("Earlier", saved.get(0).remindString);
        // The new alarm is appended after the alarms already stored.
        ClockAlarm added = saved.get(saved.size() - 1);
        assertEquals(hour, added.hourPart);
        assertEquals(minute, added.minutePart);
        assertEquals("Take the pills", added.remindString);
        assertTrue(added.enabled);
        assertEquals(1, added.repeatStyle);

        String type = String.valueOf(added.clockIndex);
        long target = nextOccurrence(hour, minute);
        assertTrue(target > System.currentTimeMillis());
        // Exact ms equality holds because both times have zeroed seconds and ms.
        assertEquals(target, armedTime(type));
        assertTrue(AlarmStore.getInstance(app).hasAlarmOfType(type));

        // A second alarm gets the next number, and re-arming an id replaces its alarm.
        ClockActivity.addClockAlarm(app, hour, minute, "again");
        ClockAlarm second = ClockActivity.getAlarmList().get(ClockActivity.getAlarmList().size() - 1);
        // The index is one more than the last alarm's index.
        assertEquals(added.clockIndex + 1, second.clockIndex);
        // (hour + 2) % 24 keeps the hour valid, so 23 becomes 1; re-arming the first alarm's index
        // replaces its schedule instead of adding a second one.
        ClockActivity.setAlarm(app, (hour + 2) % 24, minute, "", added.clockIndex);
        assertEquals(nextOccurrence((hour + 2) % 24, minute), armedTime(type));
    }

    /** Stores one alarm of the given repeat style, arms it to fire now and returns its armed broadcast. */
    private Intent armFiringNow(int repeatStyle, int alarmDays) {
        // Keeps the alarms already stored, so the new alarm is appended; 900 plus the list size
        // gives each call its own index, 900 with none stored and 901 after that.
        List<ClockAlarm> list = new ArrayList<>();
        if (ClockActivity.ClockSettings.getAlarmItems() != null) {
            list.addAll(ClockActivity.ClockSettings.getAlarmItems());
        }
        int index = 900 + list.size();
        ClockAlarm alarm = new ClockAlarm("", 7, 30, index, "Wake up");
        alarm.repeatStyle = repeatStyle;
        alarm.alarmDays = alarmDays;
        // The alarm screen must carry this value as its ringtone extra.
        alarm.alarmUri = "default_audio2";
        list.add(alarm);
        ClockActivity.ClockSettingsWriter.saveAlarms(list);

        // Id and type are both the index, and the target is now; setAlarm arms it so that the
        // broadcast can be fetched back through armedIntent.
        AlarmInfo info = new AlarmInfo();
        info.setId(index);
        info.setTargetTime(System.currentTimeMillis());
        info.setType(String.valueOf(index));
        AlarmHelper.setAlarm(app, info);
        Intent fired = armedIntent(String.valueOf(index));
        assertNotNull(fired);
        return fired;
    }

    private ClockAlarm stored(int index) {
        for (ClockAlarm a : ClockActivity.ClockSettings.getAlarmItems()) {
            if (a.clockIndex == index) return a;
        }
        return null;
    }

    @Test
    public void firingAlarmOpensTheAlarmScreenAndArmsTheNextDay() {
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1, so today's bit is 1 << (day - 1): Wednesday (4) gives
        // 1 << 3 = 8. Style 4 uses these custom days.
        Intent fired = armFiringNow(4, 1 << (today - 1));
        int index = Integer.parseInt(fired.getType());
        // Clears earlier starts, so the next started activity can only come from this receive.
        shadowApp.clearNextStartedActivities();

        new OneShotAlarm().onReceive(app, fired);

        Intent screen = shadowApp.getNextStartedActivity();
        assertNotNull(screen);
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Alarm", screen.getType());
        assertEquals("Wake up", screen.getStringExtra("PromptString"));
        assertEquals("default_audio2", screen.getStringExtra("AlarmRingtone"));
        assertEquals(7, screen.getIntExtra("EntryHour", -1));
        assertEquals(30, screen.getIntExtra("EntryMinute", -1));
        assertEquals(index, screen.getIntExtra("type", -1));
        assertTrue(screen.getBooleanExtra("speak", false));
        // The next 07:30 is armed, and the fired alarm has left the store.
        assertEquals(nextOccurrence(7, 30), armedTime(String.valueOf(index)));
        // A repeating alarm stays enabled after it fires.
        assertTrue(stored(index).enabled);

        // The same broadcast again finds nothing stored for it and does nothing.
        OneShotAlarm.alarmLaunched = false;
        new OneShotAlarm().onReceive(app, fired);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void repeatStyleDecidesWhetherTodayRings() {
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = today == Calendar.SATURDAY || today == Calendar.SUNDAY;

        // Custom days without today: silent, but the alarm stays armed for its next time.
        Intent fired = armFiringNow(4, 0x7f & ~(1 << (today - 1)));
        shadowApp.clearNextStartedActivities();
        new OneShotAlarm().onReceive(app, fired);
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(nextOccurrence(7, 30), armedTime(fired.getType()));

        // Workdays ring Monday to Friday, the weekend style on Saturday and Sunday.
        fired = armFiringNow(2, 0);
        new OneShotAlarm().onReceive(app, fired);
        assertEquals(!weekend, shadowApp.getNextStartedActivity() != null);
        // Reset after a firing that may have opened the screen.
        OneShotAlarm.alarmLaunched = false;
        fired = armFiringNow(3, 0);
        new OneShotAlarm().onReceive(app, fired);
        assertEquals(weekend, shadowApp.getNextStartedActivity() != null);
        OneShotAlarm.alarmLaunched = false;

        // A single alarm rings once, then is disabled and no longer armed.
        fired = armFiringNow(0, 0);
        int index = Integer.parseInt(fired.getType());
        new OneShotAlarm().onReceive(app, fired);
        assertNotNull(shadowApp.getNextStartedActivity());
        // A single alarm is disabled, unarmed and removed from AlarmStore once it has rung.
        assertFalse(stored(index).enabled);
        assertEquals(-1, armedTime(fired.getType()));
        assertFalse(AlarmStore.getInstance(app).hasAlarmOfType(fired.getType()));
    }

    @Test
    public void repeatDescriptionsNameTheDays() {
        // Style 2 is described as "workday" whatever the day bits are.
        assertEquals(app.getString(com.elvator.phoneapp.kc.R.string.workday), ClockActivity.getRepeatDescription(2, 0));
        String mon = app.getString(com.elvator.phoneapp.kc.R.string.monday);
        String fri = app.getString(com.elvator.phoneapp.kc.R.string.friday);
        String thu = app.getString(com.elvator.phoneapp.kc.R.string.thursday);
        String sun = app.getString(com.elvator.phoneapp.kc.R.string.sunday);
        // Bits 1 and 5: Monday and Friday, joined.
        assertEquals(mon + fri, ClockActivity.getRepeatDescription(4, 34));
        // Thursday to Sunday in a row: a range.
        assertEquals(app.getString(com.elvator.phoneapp.kc.R.string.time_frame, thu, sun),
                ClockActivity.getRepeatDescription(4, (1 << 4) | (1 << 5) | (1 << 6) | 1));
    }
}
