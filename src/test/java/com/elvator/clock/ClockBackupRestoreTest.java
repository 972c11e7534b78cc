/*
 * Runs the backup-and-restore settings page of ClockActivity. It first registers a home activity,
 * then inserts a clock record two hours back. The local-backup row writes Dm clock/backup.zip on
 * external storage, the records in that window are then deleted, and the local-restore row must
 * bring the record back. Each action is confirmed through its dialog's right button and finishes
 * in the background, so waitFor polls until the outcome shows.
 */
package com.elvator.clock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.elvator.support.ui.CommonListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The clock's local restore finds the backup that its local backup wrote, and brings back the data
 * in it. (A class of its own: the clock's database helper is kept across tests in one JVM, as in
 * one process.)
 */
@RunWith(RobolectricTestRunner.class)
public class ClockBackupRestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void click(CommonListActivity activity, int position) {
        activity.mListView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts only on the latest dialog, so it must follow the click that opened that dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 800 times, 25 ms apart (about 20 s), idling the main looper each turn so posted
     * results land; on timeout the final assertion fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void localRestoreFindsTheLocalBackup() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.launcher";
        launcher.activityInfo.name = "org.example.launcher.Home";
        // Gives the home intent one activity to resolve to before the clock screen starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, ClockActivity.class.getName())).setup().get();
        activity.enter(new BackupRestoreSettings(activity));
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, -2);
        // The record starts one minute after from, so it falls inside the from-to window used for
        // deleting and querying.
        ClockProvider.insertRecord(from.getTimeInMillis() + 60_000, 5000);

        java.io.File backup = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Dm clock/backup.zip");
        click(activity, 1);                     // local backup
        confirm();
        // The backup is done once the file has content and the latest dialog is no longer showing.
        waitFor(() -> backup.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Deleting the record first means the record found below can only have come from the
        // restore.
        assertTrue(ClockProvider.deleteRecordsBetween(from, to));

        click(activity, 2);                     // local restore: asks first, naming the backup's time
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm();
        // Exactly one record must be back in the window.
        waitFor(() -> ClockProvider.queryRecordsBetween(from, to).getCount() == 1);
    }
}
