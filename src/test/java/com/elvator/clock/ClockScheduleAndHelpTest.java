/*
 * Two tests run here. The first creates a schedule of each of three repeat types through
 * TimeSchedulesActivity: a name dialog, a type row, and the ClockSelectWidget picker answered with
 * numbered SelectResult extras. It then finds the schedule's id in ClockProvider by its title and
 * checks that both the armed alarm of type TimeSchedule plus id and the stored next trigger equal
 * the chosen time. The second test opens DMClockHelps and DMEditorHelps and checks that the first
 * row of each names a .txt article that opens in ContentDetailEditor with text.
 */
package com.elvator.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.common.CommandItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.editor.DMEditorHelps;
import com.elvator.support.ui.CommonListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Clock jobs that read data: a schedule reminder saved through its dialogs arms its alarm for each
 * repeat type; the clock's and the editor's help pages list the articles of their help archives.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockScheduleAndHelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void click(CommonListActivity activity, int position) {
        activity.mListView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewScheduleOfEachTypeArmsItsAlarm() {
        // Two days ahead at 09:30, so the time is in the future whenever the test runs; zeroed
        // seconds and ms let the times be compared exactly.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Calendar months start at 0, so the +1 gives the month number that the picker hands back.
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
        // The picker's results for YEAR (month, day, hour, minute), MONTH (day, hour, minute) and
        // ONE (year, month, day, hour, minute), in the order of the repeat type list.
        int[][] picked = {{m, d, 9, 30}, {d, 9, 30}, {y, m, d, 9, 30}};
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int type = 0; type < picked.length; type++) {
            Intent intent = new Intent(app, TimeSchedulesActivity.class).setAction("action.newTimeSchedules");
            // The newTimeSchedules action opens the screen with its name dialog, which is the
            // latest dialog to be filled in.
            TimeSchedulesActivity activity = Robolectric.buildActivity(TimeSchedulesActivity.class, intent).setup().get();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.input)).setText("Dentist " + type);
            confirm();
            // The row position is the repeat type, following the order of the picked array.
            click(activity, type);
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ClockSelectWidget.class.getName(), picker.getComponent().getClassName());
            Intent result = new Intent();
            // Extras are numbered from 1 in the order of the row: for type 1 that is SelectResult1
            // = day, SelectResult2 = 9, SelectResult3 = 30.
            for (int i = 0; i < picked[type].length; i++) result.putExtra("SelectResult" + (i + 1), picked[type][i]);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();

            android.database.Cursor c = ClockProvider.querySchedules();
            int id = -1;
            while (c.moveToNext()) if (("Dentist " + type).equals(c.getString(4))) id = c.getInt(0);
            c.close();
            long armed = -1;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                Intent i = shadowOf(a.operation).getSavedIntent();
                if (("TimeSchedule" + id).equals(i.getType())) armed = a.getTriggerAtMs();
            }
            // The message names the type that failed.
            assertEquals("type " + type, day.getTimeInMillis(), armed);
            assertEquals(day.getTimeInMillis(), ClockProvider.findSchedule(id).getNextTriggerMillis());
        }
    }

    @Test
    public void theClockAndEditorHelpPagesListTheirArticles() {
        for (Class<? extends CommonListActivity> page : java.util.Arrays.asList(DMClockHelps.class, DMEditorHelps.class)) {
            CommonListActivity activity = Robolectric.buildActivity(page).setup().get();
            assertFalse(activity.isFinishing());
            // At least two rows, and the first row is an article file.
            assertTrue(activity.getListItems().size() >= 2);
            String first = ((CommandItem) activity.getListItems().get(0)).cmdStr;
            assertTrue(first, first.endsWith(".txt"));
            click(activity, 0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContentDetailEditor.class.getName(), opened.getComponent().getClassName());
            // The opened editor receives the article's text, which must not be empty.
            assertFalse(opened.getStringExtra("ContentDetail").isEmpty());
        }
    }
}
