/*
 * Checks the rules that decide whether a notification is reported, through the shared
 * NotificationFilter instance, and the bubble record store. Each test changes settings through the
 * filter, then reloads the instance, either with reset() or with a settings change notice, to show
 * the change was saved and not only held in memory. The silent period test works from the current
 * wall-clock minute, so its windows always sit at a known distance from now. The toast test drives
 * NotificationKeyHandler and reads the stored records back through ToastMsgProvider's cursor,
 * newest first.
 */
package com.elvator.phoneapp.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.NotificationKeyHandler;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.notificationcenter.bean.NotifySilentPeriodListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The rules that decide whether a notification is reported (app blacklist, the suspend-all
 * switch, silent periods that may wrap past midnight) and the bubble (toast) record store, which
 * keeps the 50 newest distinct texts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFilterTest {

    private Context context;
    private NotificationFilter filter;

    @Before
    public void setUp() {
        // Robolectric gives a fresh application for each test, and the filter singleton is reset
        // against it before any test uses it.
        context = RuntimeEnvironment.getApplication();
        // The filter is process-wide; start from what this test's settings hold.
        NotificationFilter.getInstance().reset();
        filter = NotificationFilter.getInstance();
    }

    @Test
    public void blacklistedAppIsKeptAcrossReloadAndToggledBack() {
        filter.toggleAppBlack(context, "com.example.chat");
        assertTrue(filter.isAppBlack("com.example.chat"));
        assertFalse(filter.isAppBlack("com.example.mail"));
        assertFalse(filter.isAppBlack(null));

        // The settings change notice reloads the shared filter from what was saved.
        filter.onConfigChanged("app_notification_black_list");
        // After the notice, getInstance() is read again instead of reusing filter, so the check
        // runs against whatever instance the reload leaves current.
        NotificationFilter reloaded = NotificationFilter.getInstance();
        assertTrue(reloaded.isAppBlack("com.example.chat"));

        reloaded.toggleAppBlack(context, "com.example.chat");
        reloaded.onConfigChanged("app_notification_black_list");
        assertFalse(NotificationFilter.getInstance().isAppBlack("com.example.chat"));
    }

    @Test
    public void silentPeriodsSuppressReportsOnlyInsideTheirWindow() {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, from 0 to 1439. For example, 14:30 gives 14 * 60 + 30 = 870.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertFalse(filter.isReportSuppressed(false));

        // A same-day window two hours away from now does not suppress.
        if (minute < 720) {
            filter.addSilentPeriod(minute + 120, minute + 240);
        } else {
            filter.addSilentPeriod(minute - 240, minute - 120);
        }
        assertFalse(filter.isReportSuppressed(false));

        // A window that wraps past midnight and holds now suppresses (22:00-06:00 style), unless
        // the caller ignores the silent periods.
        filter.addSilentPeriod((minute + 1380) % 1440, (minute + 60) % 1440);
        // Index 1 is read because the same-day window was added first, at index 0.
        NotifySilentPeriodListItem wrap = filter.getSilentPeriods().get(1);
        if (wrap.getEnd() > wrap.getStart()) {
            // Near midnight the same window does not wrap; it still holds now.
            assertTrue(wrap.getStart() <= minute && minute <= wrap.getEnd());
        }
        assertTrue(filter.isReportSuppressed(false));
        // Passing true skips the silent periods, so the open window no longer counts.
        assertFalse(filter.isReportSuppressed(true));

        // Turned off, it no longer suppresses; the saved list reloads with it off.
        filter.toggleSilentPeriod(wrap);
        assertFalse(filter.isReportSuppressed(false));
        // Both periods are reloaded from storage, and the wrap window keeps its off state.
        filter.reset();
        assertEquals(2, NotificationFilter.getInstance().getSilentPeriods().size());
        assertFalse(NotificationFilter.getInstance().isReportSuppressed(false));

        // The suspend-all switch suppresses even when silent periods are ignored.
        Config.getInstance().PBool("suspend_all_notification_report", true);
        assertTrue(NotificationFilter.getInstance().isReportSuppressed(true));
    }

    @Test
    public void toastRecordsKeepTheFiftyNewestDistinctTexts() {
        // The speech service the program runs; each bubble is also spoken.
        Robolectric.setupService(SpeakServiceForApp.class);
        NotificationKeyHandler handler = NotificationKeyHandler.getInstance();
        // After 55 texts only the 50 newest remain, toast 6 to toast 55. Re-adding toast 10
        // removes its old row (49 left) and puts it at the top (50 again), so toast 6 is still the
        // oldest.
        for (int i = 1; i <= 55; i++) {
            handler.showToastNotification("toast " + i, "com.example.app");
        }
        // A text shown again moves to the top instead of being kept twice.
        handler.showToastNotification("toast 10", "com.example.app");

        // The cursor lists the newest record first, which is why the first row is the re-added
        // text.
        Cursor c = ToastMsgProvider.queryRecords();
        try {
            assertEquals(50, c.getCount());
            c.moveToFirst();
            assertEquals("toast 10", c.getString(c.getColumnIndexOrThrow("content")));
            c.moveToLast();
            // 1 to 5 fell out; re-adding 10 removed its older row first, so 6 stays.
            assertEquals("toast 6", c.getString(c.getColumnIndexOrThrow("content")));
        } finally {
            // The cursor is closed in finally so an assertion failure does not leave it open.
            c.close();
        }
        assertFalse(ToastMsgProvider.isListEmpty(true));
    }
}
