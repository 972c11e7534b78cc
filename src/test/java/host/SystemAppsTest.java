/*
 * Robolectric tests that drive the app's screens with key presses, list clicks and typed text,
 * then check the Intent each path hands to one of the phone's own apps: the install-permission
 * setting, accessibility settings, the device-admin request, the share chooser, the uninstaller
 * and the dialer. Tests that need the server call standIn() first, and the @After hook stops it
 * only if it was started. Results of launched screens are read in order from the shadows'
 * started-activity queues, and receiveResult plays back what the user did there. The file picker's
 * returned path and two shortcut launches in a row are checked the same way.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static host.StandInServerTest.click;
import static host.StandInServerTest.confirm;
import static host.StandInServerTest.type;
import static host.StandInServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;

import com.elvator.common.CommandItem;
import com.elvator.common.DialogActivity;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.market.AppMarket;
import com.elvator.market.SearchResultActivity;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.NotificationCenterActivity;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.settings.CheckConfigActivity;
import com.elvator.settings.activity.ScreenRecordingSettingsActivity;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The jobs that end in one of the phone's own apps (Settings, the share chooser, the package
 * uninstaller, the dialer) or read its storage, and launches one after another.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAppsTest {

    /**
     * The Robolectric application of the running test; its shadow package manager, content
     * resolver and started-activity queue are what every test arranges and reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless the test called standIn(), which is what stopServer checks.
     */
    private StandInServerTest standIn;

    /** The stand-in server program, started as StandInServerTest starts it. */
    private void standIn() throws Exception {
        // JUnit makes a new instance for each test, so this server belongs to one test only.
        standIn = new StandInServerTest();
        standIn.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Tests that never start the server, such as the call confirmation, pass through here with
        // nothing to stop.
        if (standIn != null) standIn.stopServer();
    }

    @Test
    public void theUpdateOfferOpensTheInstallSettingAndOnceAllowedThereDownloadsToTheInstaller() throws Exception {
        // The server runs before the launch, since the update offer awaited right after it is
        // measured against the server's edition.
        standIn();
        // the phone has the edition before the stand-in's, and has not let this app install apps
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.5.5";
        // With installs refused, confirming the update must first lead to the install-permission
        // setting rather than straight to a download.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        // Polls until the confirm dialog is both the latest one and showing, so confirm() does not
        // act on a dialog that is gone.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();                                      // update
        // The setting was started for a result, so it is read from that queue, and the returned
        // object is what receiveResult needs below.
        ShadowActivity.IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The package data limits the setting to this app.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // the user allows it there and goes back; the screen answers OK, as it does once allowed
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The grant is set before the result is delivered, so whatever the result handler reads
        // already shows the permission.
        shadowOf(menu).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Checks that the download of that file reached the installer.
        standIn.installerGets("screen-reader-5.5.6.apk");
    }

    @Test
    public void theSetUpCheckOpensTheAccessibilitySettingsThenAsksForDeviceAdmin() throws Exception {
        CheckConfigActivity check = (CheckConfigActivity) ProgramStart.open(new Intent(app, CheckConfigActivity.class));
        // Only the key-up of the centre key is sent; it acts as the select press on the check
        // screen.
        check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Runs pending main-looper work so the activity started by the press is recorded before it
        // is read.
        ProgramStart.idle();
        Intent settings = shadowOf(check).getNextStartedActivityForResult().intent;
        // The first press leads here because no accessibility service is on yet.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // the user turns the screen reader on there and goes back, then taps to check again
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The service is named as package/class, the form this secure setting lists enabled
        // services in, and the class must match the app's own service for the check to pass.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.elvator.phoneapp.MyAccessibilityService");
        // RESULT_CANCELED is what the settings screen gives when left with back.
        shadowOf(check).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ProgramStart.idle();
        // Empties the queue so the read below sees only what the second press starts.
        shadowOf(app).clearNextStartedActivities();
        check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ProgramStart.idle();
        Intent admin = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        // The admin request must name the app's own receiver component, read with the typed
        // getParcelableExtra.
        assertEquals(new ComponentName(app.getPackageName(), "com.elvator.phoneapp.DeviceAdminReceiver"),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName.class));
    }

    @Test
    public void aRecordingIsSharedThroughTheChooser() throws Exception {
        // a recording in the phone's Movies folder, read through /sdcard, the link a phone has to its shared storage
        CommonListActivity record = (CommonListActivity) ProgramStart.open(new Intent(app, ScreenRecordingSettingsActivity.class));
        // Robolectric maps external storage to a directory on the host, so plain java.io files
        // made here are seen by the app.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // 64 zero bytes, which the list must show as "Size 64B".
        Files.write(new File(movies, "clip.mp4").toPath(), new byte[64]);
        try (java.io.RandomAccessFile longer = new java.io.RandomAccessFile(new File(movies, "talk.mp4"), "rw")) {
            // 2,500,000 bytes is 2,500,000 / 1,048,576 ≈ 2.38 MiB, shown as "Size 2.4M".
            longer.setLength(2_500_000);
        }
        Path sdcard = Paths.get("/sdcard");
        // createSymbolicLink fails if the path already exists, so a link left by an earlier run is
        // removed first.
        Files.deleteIfExists(sdcard);
        Files.createSymbolicLink(sdcard, Environment.getExternalStorageDirectory().toPath());
        // The finally removes the link even when an assertion fails, so a later run can make it
        // again.
        try {
            click(record, 0);                           // the recordings
            // Waits until the listing has replaced the command rows: exactly two rows, the first
            // no longer a CommandItem.
            waitFor(() -> record.getListItems().size() == 2 && !(record.getListItems().get(0) instanceof CommandItem));
            // The file order is not fixed, so the 64-byte row is found first: clip is 0 or 1 and 1
            // - clip is the other file.
            int clip = record.getListItems().get(0).getCommonDescription().toString().endsWith("Size 64B") ? 0 : 1;
            assertTrue(record.getListItems().get(clip).getCommonDescription().toString().endsWith("Size 64B"));
            assertTrue(record.getListItems().get(1 - clip).getCommonDescription().toString().endsWith("Size 2.4M"));
            record.mListView.setSelectedPosition(clip);
            // A right fling on the selected row opens that recording's commands.
            record.getCurrentLevel().getCurrentPage().onRightFling();
            ProgramStart.idle();
            click(record, 1);                           // share
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the ACTION_SEND intent inside EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // Reading 64 bytes through the shared URI shows it points at clip.mp4 and not the 2.5
            // MB talk.mp4.
            assertEquals(64, app.getContentResolver().openInputStream(
                    share.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class)).readAllBytes().length);
        } finally {
            // Files.delete removes the link itself, not the storage it points to.
            Files.delete(sdcard);
        }
    }

    @Test
    public void anInstalledMarketAppIsHandedToTheUninstaller() throws Exception {
        standIn();
        PackageInfo weather = new PackageInfo();
        weather.packageName = "org.example.weather";
        weather.versionCode = 2;
        weather.applicationInfo = new ApplicationInfo();
        weather.applicationInfo.packageName = weather.packageName;
        // Registering the package in the shadow package manager makes the market treat it as
        // installed, which is what puts an uninstall row in its commands.
        shadowOf(app.getPackageManager()).installPackage(weather);
        AppMarket market = (AppMarket) ProgramStart.open(new Intent(app, AppMarket.class));
        // More than one row means the market's list has loaded past its first row, the search row
        // clicked next.
        waitFor(() -> market.getListItems().size() > 1);
        click(market, 0);                               // search
        type("weather");
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Robolectric does not start activities from intents on its own, so the results screen is
        // opened from the captured intent.
        SearchResultActivity results = (SearchResultActivity) ProgramStart.open(next[0]);
        click(results, 0);                              // the app's commands
        // The uninstall row is found by its string, not a fixed position.
        click(results, StandInServerTest.row(results, R.string.uninstall));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:org.example.weather", uninstall.getDataString());
    }

    @Test
    public void theCallConfirmationCallsTheNumber() throws Exception {
        // The prompt and the number are given apart; only PhoneNumber is expected in the call.
        Activity confirm = ProgramStart.open(new Intent(app, DialogActivity.class).setType("Call")
                .putExtra("PromptString", "Call 01055556666").putExtra("PhoneNumber", "01055556666"));
        // The centre key-up confirms the call.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ProgramStart.idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI unchanged.
        assertEquals("tel:01055556666", call.getDataString());
        // The confirmation closes itself once the call is started.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void theFilePickerListsTheStoragesFoldersAndPicksAFile() throws Exception {
        // the editor's Open file: documents only
        FileExplorer picker = (FileExplorer) ProgramStart.open(new Intent(app, FileExplorer.class).putExtra("InvokeType", 2));
        // The picker must stay open for this invoke type rather than finish at once.
        assertFalse(picker.isFinishing());
        // The first row is the memory-card label followed by 1.
        assertEquals(app.getString(R.string.memory_card) + 1, picker.mItemList.get(0).getCommonTitle());
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        // The folder is made after the picker opened, so the listing must be read when the storage
        // row is clicked, not at start.
        documents.mkdirs();
        Files.write(new File(documents, "letter.txt").toPath(), "Dear".getBytes(StandardCharsets.UTF_8));
        // Row 0 opens the first storage.
        click(picker, 0);
        click(picker, row(picker, "Documents"));
        click(picker, row(picker, "letter.txt"));
        // The picker returns the absolute path under "FilePathName" in its result intent.
        assertEquals(new File(documents, "letter.txt").getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra("FilePathName"));
    }

    @Test
    public void twoLaunchesInARowOpenTheirOwnScreens() throws Exception {
        MyAccessibilityService service = ProgramStart.connect();
        // A null parameter is passed; this shortcut needs none.
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.ENTER_NOTIFICATION_CENTER, null);
        assertTrue(ProgramStart.open(shadowOf(app).getNextStartedActivity()) instanceof NotificationCenterActivity);
        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.ADJUST_SPEED_OF_SPEECH, null);
        // The second launch must open its own screen, not bring back the notification center.
        assertTrue(ProgramStart.open(shadowOf(app).getNextStartedActivity()) instanceof LaunchHelper);
        // The speech-speed screen shows its number picker as soon as it opens.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NumberPickDialog);
    }

    /**
     * Scans mItemList for the first row whose title equals the given text exactly; with duplicates
     * the lowest index wins, and a missing row throws an AssertionError naming it, so a failed
     * click says which row was absent.
     */
    private static int row(ListTouchFormActivity activity, String title) {
        for (int i = 0; i < activity.mItemList.size(); i++) {
            if (title.equals(activity.mItemList.get(i).getCommonTitle())) return i;
        }
        throw new AssertionError("no row " + title);
    }
}
