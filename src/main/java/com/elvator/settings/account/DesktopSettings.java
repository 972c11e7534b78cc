/*
 * Builds the desktop settings list with three switch rows: shortcuts on the desktop, long-press
 * deletion of icons, and display of the push icon. fillListView and fillSettingListItemMap create
 * the same rows, the latter keyed by SettingKey, and onCmdItemClicked toggles the chosen setting
 * by the item's string-resource id. The two OnOffSwitch rows are toggled through
 * SettingsHelper.toggleSwitchItem with the same defaults used to label them. The push-icon row is
 * toggled directly in ConfigManager, and the list is then redrawn.
 */
package com.elvator.settings.account;

import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SpecialDeviceChecker;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * Class Name: DesktopSettings
 * Description:
 * 桌面相关设定。
 */
public class DesktopSettings extends SettingListFragment {
    public DesktopSettings(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // The default for AllowShortcutInDesktop is whether SpecialDeviceChecker reports a special
        // device. toggleSwitchItem gets the same default, so the label and the toggle agree.
        CommandItem item = new CommandItem(R.string.desktop_shortcut, mActivity.getString(R.string.desktop_shortcut),
                OnOffSwitch.getStateLabel("AllowShortcutInDesktop", SpecialDeviceChecker.isSpecialDevice()));
        // The intro text follows the shown state. If the state label equals the support library's
        // switch-on string, the after-closing text is used; otherwise the when-enabled text is
        // used.
        item.detailedIntro = mActivity.getString(TextUtils.equals(mActivity.getString(com.elvator.
                        support.R.string.switch_on), item.cmdDes) ?
                R.string.after_closing_pres : R.string.when_enabled_press);
        listItems.add(item);
        listItems.add(new CommandListItem(R.string.longpress_delete, mActivity.getString(R.string.longpress_delete), OnOffSwitch.getStateLabel("LongPressToDeleteIcon", true)));
        // Display state is read with a default of true, the same default onCmdItemClicked uses
        // when flipping it.
        listItems.add(new CommandListItem(R.string.displaypushicon, mActivity.getString(R.string.displaypushicon), ConfigManager.getInstance().getBoolean("DisplayPushIcon", true) ? mActivity.getString(R.string.display) :
                mActivity.getString(R.string.do_not_display)));
    }


    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        CommandItem item = new CommandItem(R.string.desktop_shortcut, mActivity.getString(R.string.desktop_shortcut),
                OnOffSwitch.getStateLabel("AllowShortcutInDesktop", SpecialDeviceChecker.isSpecialDevice()));
        // Same intro choice as in fillListView, so the searchable entry describes the current
        // state the same way.
        item.detailedIntro = mActivity.getString(TextUtils.equals(mActivity.getString(com.elvator.
                        support.R.string.switch_on), item.cmdDes) ?
                R.string.after_closing_pres : R.string.when_enabled_press);
        map.put(SettingKey.S603, item);

        map.put(SettingKey.S604, new CommandListItem(R.string.longpress_delete, mActivity.getString(R.string.longpress_delete), OnOffSwitch.getStateLabel("LongPressToDeleteIcon", true)));
        map.put(SettingKey.S605, new CommandListItem(R.string.displaypushicon, mActivity.getString(R.string.displaypushicon), ConfigManager.getInstance().getBoolean("DisplayPushIcon", true) ? mActivity.getString(R.string.display) :
                mActivity.getString(R.string.do_not_display)));

    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.desktop_related_settings_w);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case R.string.desktop_shortcut:
                SettingsHelper.toggleSwitchItem("AllowShortcutInDesktop", SpecialDeviceChecker.isSpecialDevice(), this, item);
                break;
            case R.string.desktop_switch_report_appcount:
                SettingsHelper.toggleSwitchItem("DesktopSwitchReportAppCount", true, this, item);
                break;
            case R.string.longpress_delete:
                // Uses the default of true, matching the default used to label this row.
                SettingsHelper.toggleSwitchItem("LongPressToDeleteIcon", true, this, item);
                break;
            case R.string.displaypushicon:
                // Flips the stored flag and announces the new state. With b true, the flag becomes
                // false and the do-not-display text is shown; refreshFragment then rebuilds the
                // row label.
                boolean b = ConfigManager.getInstance().getBoolean("DisplayPushIcon", true);
                ConfigManager.getInstance().putBoolean("DisplayPushIcon", !b);
                ConfigManager.getInstance().showMessage(b ? mActivity.getString(R.string.do_not_display) : mActivity.getString(R.string.display));
                refreshFragment();
                break;
        }
    }

}
