/*
 * Drives SystemSettingActivity the way the launcher opens it, and steps through its pages by
 * tapping rows and typing into input dialogs. The helpers open the screen, tap a row by its string
 * id, and type into the latest InputDialog. Each one idles the main looper so that page changes
 * have settled before the checks. The tests cover search matching, saving a value from an option
 * list, and how rows on a few pages respond.
 */
package com.elvator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.ToastNotifySettings;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The settings menu, opened as the launcher opens it: the search row asks for a keyword and lists
 * every setting whose title or summary holds it, punctuation and case aside; an option list saves
 * the chosen value and goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingMenuTest {

    /**
     * Registers a home activity, builds the settings screen from the package's launch intent, and
     * runs pending main-looper work before returning it.
     */
    private SystemSettingActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's home screen app (a device always has one).
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The screen is started with the same intent the launcher would use.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps the first CommandItem whose cmdStrId equals strId, passing its index as both position
     * and id. Raw ids such as 0 or 3 are matched the same way. If no row matches, the error names
     * the string for that id.
     */
    private void clickRow(SystemSettingActivity activity, int strId) {
        List<ListItem> rows = activity.getListItems();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof CommandItem && ((CommandItem) rows.get(i)).cmdStrId == strId) {
                activity.mListView.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + activity.getString(strId));
    }

    private void type(String keyword) {
        // Assumes the latest dialog is the InputDialog opened by the last tap. It fills the input
        // field and presses the right-hand button.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.elvator.support.R.id.input)).setText(keyword);
        dialog.findViewById(com.elvator.support.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchRowListsSettingsWhoseTitleHoldsTheKeyword() {
        SystemSettingActivity activity = open();
        // The menu page is kept so the test can tell whether back returns to the same instance.
        Object menu = activity.getCurrentFragment();

        clickRow(activity, com.elvator.support.R.string.search);
        // Punctuation is dropped and case ignored: "CLOUD clipboard!" finds "Cloud clipboard".
        type("CLOUD clipboard!");
        List<ListItem> results = activity.getListItems();
        assertFalse(results.isEmpty());
        String title = SettingKey.S3.getTitle();
        boolean found = false;
        for (ListItem item : results) {
            // A result counts as a match if the text it speaks contains the title of setting S3.
            found |= item.getCommonSpeakString(activity).contains(title);
        }
        assertTrue(found);

        // Nothing matches: no results page is entered.
        activity.onBackPressed();
        assertSame(menu, activity.getCurrentFragment());
        // The level is recorded so the test can show that an unmatched search does not push a
        // page.
        int level = activity.mCurrentLevel;
        clickRow(activity, com.elvator.support.R.string.search);
        type("zzqqxxnothing");
        assertEquals(level, activity.mCurrentLevel);
    }

    @Test
    public void optionListSavesTheChosenValueAndGoesBack() {
        SystemSettingActivity activity = open();
        // As the notification report settings open the bubble settings.
        ToastNotifySettings bubbles = new ToastNotifySettings(activity);
        // The bubble page is entered directly, at one level above the menu.
        activity.enter(bubbles);

        // Row 0 lists the bubble report modes; the third is "off" (mode 2: record only).
        clickRow(activity, 0);
        assertTrue(activity.getCurrentFragment() instanceof OptionListFragment);
        assertEquals(3, activity.getListItems().size());
        // Position 2 is the third mode. The default of 1 used below shows that the value 2 really
        // was saved.
        activity.mListView.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ConfigManager.getInstance().getInt("toast_notify_mode", 1));
        // Choosing a value leaves the option list and returns to the same bubble page.
        assertSame(bubbles, activity.getCurrentFragment());
    }

    @Test
    public void pageRowsAnswerATap() {
        SystemSettingActivity activity = open();
        // Signed out, the personal page still lists the mobile number; a tap on it changes nothing.
        com.elvator.settings.account.PersonalInfoFragment personal =
                new com.elvator.settings.account.PersonalInfoFragment(activity);
        activity.enter(personal);
        // The row with cmdStrId 3 is the mobile number row. Tapping it leaves the page where it
        // is.
        clickRow(activity, 3);
        assertSame(personal, activity.getCurrentFragment());

        // The read-button-info switch turns off.
        activity.enter(new com.elvator.settings.subsettings.ReportSettingsFragment(activity));
        clickRow(activity, R.string.readbuttoninfo);
        // The default of true means that false could only come from the saved value.
        assertFalse(ConfigManager.getInstance().getBoolean("ReadButtonInfo", true));

        // The call settings list the dial pad presets, which open their list.
        activity.enter(new com.elvator.settings.subsettings.CallSettingsPage(activity));
        int level = activity.mCurrentLevel;
        clickRow(activity, R.string.dialpad_preset);
        // The preset row opens its list one level deeper.
        assertEquals(level + 1, activity.mCurrentLevel);
    }
}
