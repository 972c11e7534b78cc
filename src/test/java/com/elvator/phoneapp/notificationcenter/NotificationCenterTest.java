/*
 * Tests the notification centre end to end under Robolectric. Schedules are inserted through the
 * clock's content provider. `openCentre` dispatches the centre's shortcut function, runs the
 * `LaunchHelper` activity it starts, then builds the `NotificationCenterActivity` that the helper
 * starts and reads its list. Each open consumes the next two started activities in that order.
 */
package com.elvator.phoneapp.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.schedule.ScheduleGroupItem;
import com.elvator.phoneapp.schedule.ScheduleItem;
import com.elvator.phoneapp.shortcut.ShortcutDispatcher;
import com.elvator.shortcut.bean.STFuntions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The notification centre opens from its shortcut function (through the launch helper, as the
 * program starts it) and lists the schedules that are due: not done, and due within their advance
 * hours; more than two collapse into one group row.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /**
     * The clock's schedules provider; rows inserted here are what the centre reads.
     */
    private static final Uri SCHEDULES = Uri.parse("content://com.elvator.phoneapp.clock/schedules");
    private Application app;

    @Before
    public void connectService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(SpeakServiceForApp.class);
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // What the system calls once the user has turned the screen reader on.
        java.lang.reflect.Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
    }

    private void addSchedule(String remark, long scheduleTime, int advanceHours, int done) {
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        values.put("type", 2);   // a one-off schedule
        values.put("lunar", 0);
        values.put("done", done);
        // The clock sets the schedule time from the start time when the row is added.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(scheduleTime);
        // The start time is written in the clock's year-month-day-hour-minute text form; one is
        // added to `Calendar.MONTH`, which counts from zero, and `Locale.ROOT` keeps the digits
        // ASCII.
        values.put("start_time", String.format(Locale.ROOT, "%d年%d月%d日%d时%d分", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        values.put("schedule_time", scheduleTime);
        // The column name is kept exactly as the provider spells it.
        values.put("advence_hours", advanceHours);
        app.getContentResolver().insert(SCHEDULES, values);
    }

    private List<ListItem> openCentre() {
        ShortcutDispatcher.getInstance().dispatchFunction(STFuntions.ENTER_NOTIFICATION_CENTER, null);
        Intent helper = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchHelper.class.getName(), helper.getComponent().getClassName());
        Robolectric.buildActivity(LaunchHelper.class, helper).setup();
        // The helper starts the centre after a delay, so the looper is advanced 200 ms before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent centre = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), centre.getComponent().getClassName());
        NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class, centre).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getListItems();
    }

    @Test
    public void opensFromShortcutAndListsDueSchedules() {
        long now = System.currentTimeMillis();
        // Due one hour ahead with two advance hours, the window opened an hour ago, so the row is
        // listed. "tomorrow" at 26 hours with two advance hours opens only at 24 hours.
        addSchedule("later today", now + 60 * 60000L, 2, 0);      // due: inside its 2 advance hours
        addSchedule("tomorrow", now + 26 * 3600000L, 2, 0);       // not due yet
        addSchedule("an hour ago", now - 60 * 60000L, 0, 0);      // due
        addSchedule("finished", now - 60 * 60000L, 0, 1);         // done

        List<ListItem> items = openCentre();
        // Two rows: the past and near schedules; the done one and the far one are left out.
        assertEquals(2, items.size());
        // Ordered by schedule time.
        assertTrue(items.get(0).getCommonSpeakString(app).contains("an hour ago"));
        assertTrue(items.get(1).getCommonSpeakString(app).contains("later today"));
        assertTrue(items.get(0) instanceof ScheduleItem);

        // A third due schedule makes three rows, more than two, so the whole list becomes a single
        // group row.
        addSchedule("a minute ago", now - 60000L, 0, 0);
        items = openCentre();
        assertEquals(1, items.size());
        assertTrue(items.get(0) instanceof ScheduleGroupItem);
    }
}
