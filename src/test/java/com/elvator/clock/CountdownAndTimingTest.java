/*
 * Drives the countdown and the stopwatch through the same intent a voice command sends to
 * UnkillService, then checks the state ClockServiceManager reports, the alarms held in AlarmStore
 * and the timing records ClockProvider keeps. Each test calls command() with a setType and then
 * reads the state back through countdown(), timing() or recordsOfType(). The countdown and the
 * stopwatch share one service and one record store, so a running stopwatch changes what a
 * countdown start does. The last two tests use ClockProvider and the records screen directly to
 * check range queries and deletes.
 */
package com.elvator.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.elvator.phoneapp.SpeakServiceForApp;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Countdown and stopwatch driven by the voice commands UnkillService takes (action
 * com.elvator.dmvoice.countdown, setType 0-12): the saved state, the armed alarms and the timing
 * records the stop writes, read back through the records range query.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownAndTimingTest {

    private Application app;
    private ServiceController<UnkillService> service;

    @Before
    public void setUp() {
        // The speech service is registered first so that the UnkillService created at the end of
        // setUp finds it when it binds.
        app = RuntimeEnvironment.getApplication();
        // The service binds the app's speech service by action; hand it that service's binder.
        Intent speak = new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp.kc");
        // Robolectric answers a bindService call for this exact intent with this component and
        // binder, so the service gets the real speech service's binder in place of no connection.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(speak,
                new ComponentName(app, SpeakServiceForApp.class),
                Robolectric.setupService(SpeakServiceForApp.class).onBind(speak));
        service = Robolectric.buildService(UnkillService.class).create();
    }

    /**
     * Sends one voice command as a start command; setType picks the action: 0 to 3 start, pause,
     * resume and stop the countdown, 5 and 8 start and stop the stopwatch, and 10 to 12 pause,
     * resume or stop whichever one is running.
     */
    private void command(int setType) {
        Intent intent = new Intent("com.elvator.dmvoice.countdown");
        intent.putExtra("setType", setType);
        // Flags 0 and start id 1; every command goes through the one service instance created in
        // setUp.
        service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Null while no countdown exists, which is how the tests tell that a stop went through.
     */
    private RevertCounterActivity.RevertCounterState countdown() {
        return ClockServiceManager.getInstance(app).getRevertCounter(app);
    }

    private TimeKeepingActivity.TimeKeepingState timing() {
        return ClockServiceManager.getInstance(app).getTimeKeeper(app);
    }

    /**
     * Counts the records of one type written from since up to one minute past now; type 1 is a
     * countdown record and type 0 a stopwatch record, going by what each test stops.
     */
    private int recordsOfType(int type, long since) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(since);
        Calendar end = Calendar.getInstance();
        // The end is pushed one minute ahead so that a record stamped at this very moment still
        // falls inside a range whose end is excluded.
        end.add(Calendar.MINUTE, 1);
        Cursor c = ClockProvider.queryRecordsBetween(start, end);
        int n = 0;
        while (c.moveToNext()) {
            // The type filter is applied here, over every row the range query returns.
            if (c.getInt(c.getColumnIndexOrThrow("type")) == type) n++;
        }
        c.close();
        return n;
    }

    @Test
    public void countdownStartsPausesResumesAndStops() {
        long before = System.currentTimeMillis();
        // Stopping before anything runs must leave no countdown state and, as the final count of
        // one shows, write no record.
        command(3); // nothing running: stop does nothing
        assertNull(countdown());

        command(0);
        RevertCounterActivity.RevertCounterState state = countdown();
        assertNotNull(state);
        assertTrue(state.running);
        // The start uses the saved default length: a setting of 5 minutes gives totalMillis of
        // 300000.
        int minutes = RevertCounterActivity.RevertCounterSettings.getCountdownMinutes();
        assertEquals(minutes * 60000L, state.totalMillis);
        AlarmStore store = AlarmStore.getInstance(app);
        assertTrue(store.hasAlarmOfType("RevertCounter"));
        // The one-minute warning alarm is armed only when the countdown is longer than one minute.
        assertEquals(minutes > 1, store.hasAlarmOfType("OneMinRevertCounter"));

        // A second start while one runs keeps the first.
        long started = state.startTime;
        command(0);
        // The same startTime proves the second start did not restart the running countdown.
        assertEquals(started, countdown().startTime);

        command(1);
        assertFalse(countdown().running);
        assertFalse(store.hasAlarmOfType("RevertCounter"));
        // Pausing keeps the time left and cancels the end alarm; the remaining time is above zero
        // and no more than the full length.
        long left = countdown().remainingMillis;
        assertTrue(left > 0 && left <= minutes * 60000L);

        command(2);
        assertTrue(countdown().running);
        // Resuming starts again from the same remaining time, so the pause lost none of it.
        assertEquals(left, countdown().remainingMillis);
        assertTrue(store.hasAlarmOfType("RevertCounter"));

        command(3);
        assertNull(countdown());
        assertFalse(store.hasAlarmOfType("RevertCounter"));
        assertFalse(store.hasAlarmOfType("OneMinRevertCounter"));
        // Stopping clears the state and both alarms and writes exactly one countdown record.
        assertEquals(1, recordsOfType(1, before));
    }

    @Test
    public void stopwatchStartsPausesAndStopsWithARecord() {
        long before = System.currentTimeMillis();
        command(8); // not started: nothing to stop, no record
        // Stopping a stopwatch that never started must write no type-0 record.
        assertEquals(0, recordsOfType(0, before));

        command(5);
        assertTrue(timing().running);
        assertTrue(AlarmStore.getInstance(app).hasAlarmOfType("TimeKeeping"));

        // While timing runs, the countdown start is held for a confirmation.
        command(0);
        // The start is held for confirmation, so no countdown state exists yet.
        assertNull(countdown());

        // Commands 10-12 act on whichever is running: here the stopwatch.
        command(10);
        assertFalse(timing().running);
        assertFalse(AlarmStore.getInstance(app).hasAlarmOfType("TimeKeeping"));
        command(11);
        assertTrue(timing().running);

        command(12);
        assertNull(timing());
        // Stopping the stopwatch writes one type-0 record and cancels its alarm.
        assertEquals(1, recordsOfType(0, before));
        assertFalse(AlarmStore.getInstance(app).hasAlarmOfType("TimeKeeping"));
    }

    @Test
    public void recordRangesAreHalfOpenAndNewestFirst() {
        Calendar day = Calendar.getInstance();
        day.set(2001, Calendar.MARCH, 3, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();
        // Three records: one at the start of the day, one an hour later, and one exactly at the
        // next midnight.
        ClockProvider.insertRecord(midnight, 1000);
        ClockProvider.insertRecord(midnight + 3600_000L, 2000);
        ClockProvider.insertRecord(midnight + 86_400_000L, 3000); // next midnight: outside

        Calendar end = (Calendar) day.clone();
        end.add(Calendar.DATE, 1);
        Cursor c = ClockProvider.queryRecordsBetween(day, end);
        // Start included and end excluded: the midnight record counts and the next-midnight one
        // does not, which gives 2.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // Newest first: the first row is the one an hour after midnight, with duration 2000.
        assertEquals(2000, c.getLong(c.getColumnIndexOrThrow("duration")));
        c.close();

        // The delete reports true when it removed rows and false when the range is already empty.
        assertTrue(ClockProvider.deleteRecordsBetween(day, end));
        assertFalse(ClockProvider.deleteRecordsBetween(day, end));
        end.add(Calendar.DATE, 1);
        // With the range widened by one more day, only the record at the second midnight is left.
        assertEquals(1, ClockProvider.queryRecordsBetween(day, end).getCount());
    }

    @Test
    public void deletingTheOnlyRecordListedGoesBackToTheRanges() {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(0);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.YEAR, 1);
        // Clears every record from the epoch to a year ahead so that the one inserted next is the
        // only one listed.
        ClockProvider.deleteRecordsBetween(from, to);
        ClockProvider.insertRecord(System.currentTimeMillis() - 60_000, 5000);

        TimeKeepingRecordsActivity activity = Robolectric.buildActivity(TimeKeepingRecordsActivity.class).setup().get();
        // Positions follow the list as the screen builds it: 6 is the All range, then 1 is the
        // single record below the summary, then 2 is Delete in its menu.
        clickAt(activity, 6); // All
        clickAt(activity, 1); // the record, below the summary
        clickAt(activity, 2); // Delete
        // The right button of the dialog confirms the delete; idling the main looper lets the list
        // reload.
        ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.btn_right).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Level 1 is the range list the screen returns to once the listed records are gone.
        assertEquals(1, activity.mCurrentLevel);
        assertEquals(0, ClockProvider.queryRecordsBetween(from, to).getCount());
    }

    /**
     * Clicks a list row and runs the main looper so the next level or dialog is shown before the
     * next step.
     */
    private void clickAt(TimeKeepingRecordsActivity activity, int position) {
        activity.mListView.performItemClick(null, position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
