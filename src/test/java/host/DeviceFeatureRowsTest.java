/*
 * Drives the main menu launched through ProgramStart: row finds a command row by its string id,
 * and click performs a ListView item click on it and lets posted work run. The first test dresses
 * the Robolectric device as the maker's phone before launching: build fields, the updater package
 * with a launcher activity, and two modems. It then checks where each row leads. The second test
 * keeps Robolectric's default device and checks that those rows are absent, while an ordinary row
 * is still there.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.ScreenRecordFragment;
import com.elvator.settings.timeswitch.TimeSwitchMachineSettings;
import com.elvator.support.ui.CommonListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * The rows for the maker's phone (system updater, screen recording, timed power switch) show and
 * open their pages on such a phone, and stay hidden on an ordinary one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeatureRowsTest {

    /**
     * Returns the list position of the first CommandItem with that string id, or -1. Other
     * ListItem kinds are skipped but still counted, so the index equals the ListView position.
     */
    private static int row(CommonListActivity menu, int strId) {
        List<ListItem> rows = menu.getListItems();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof CommandItem && ((CommandItem) rows.get(i)).cmdStrId == strId) {
                return i;
            }
        }
        return -1;
    }

    private static void click(CommonListActivity menu, int strId) {
        ListView list = ProgramStart.find(menu.getWindow().getDecorView(), ListView.class);
        int i = row(menu, strId);
        // Passes the row index as both position and id; the clicked view is null.
        list.performItemClick(null, i, i);
        // Runs the work the click posted, so that the next page or started activity is in place
        // before the assertions.
        ProgramStart.idle();
    }

    @Test
    public void theMakersPhoneShowsItsRowsAndEachOpensItsPage() throws Exception {
        // The maker's system build, its updater installed, two SIM cards.
        ShadowBuild.setManufacturer("ElvaTor");
        ShadowBuild.setModel("MIWANG M2s");
        ShadowBuild.setProduct("zx20");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo updater = new PackageInfo();
        updater.packageName = "com.elvator.sysupdate";
        updater.applicationInfo = new ApplicationInfo();
        updater.applicationInfo.packageName = updater.packageName;
        // Makes the updater package known to the PackageManager.
        shadowOf(app.getPackageManager()).installPackage(updater);
        ComponentName update = new ComponentName("com.elvator.sysupdate", "com.elvator.sysupdate.UpdateActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(update);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter lets a launch-intent lookup for the package resolve to
        // UpdateActivity, which the first click is expected to start.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(update, launcher);
        // Two active modems: the two-SIM setup.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setActiveModemCount(2);

        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        click(menu, R.string.check_system_newversion);
        assertEquals(update, shadowOf(app).getNextStartedActivity().getComponent());

        // More settings opens a submenu inside the same activity, and the next rows are looked up
        // there.
        click(menu, R.string.main_more_settings);
        click(menu, R.string.screen_recording_settings);
        // Screen recording opens as a page in the menu's current level, not as a new activity.
        // onBackPressed returns to more settings before the next click.
        assertTrue(menu.getCurrentLevel().getCurrentPage() instanceof ScreenRecordFragment);
        menu.onBackPressed();
        click(menu, R.string.time_switch_machine);
        // The timed power switch starts its own activity, which is opened and must show at least
        // one row.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeSwitchMachineSettings.class.getName(), started.getComponent().getClassName());
        assertFalse(((CommonListActivity) ProgramStart.open(started)).getListItems().isEmpty());
    }

    @Test
    public void anOrdinaryPhoneHidesThem() throws Exception {
        CommonListActivity menu = (CommonListActivity) ProgramStart.launch();
        assertEquals(-1, row(menu, R.string.check_system_newversion));
        click(menu, R.string.main_more_settings);
        // backup_resume being present proves the more settings submenu opened, so the two -1
        // results below are not caused by a failed click.
        assertTrue(row(menu, R.string.backup_resume) >= 0);
        assertEquals(-1, row(menu, R.string.screen_recording_settings));
        assertEquals(-1, row(menu, R.string.time_switch_machine));
    }
}
