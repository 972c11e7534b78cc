/*
 * Configures the on-demand time report: which hardware key or gesture triggers the report-time
 * function, and whether the spoken time includes seconds. The shortcutHelper store is checked
 * first for a key already bound to that function, while the ShortcutSetter supplies the names and
 * the key and gesture pickers. Command ids 2, 3 and 4 built in the two fill methods are the same
 * ids onCmdItemClicked switches on.
 */
package com.elvator.clock.reminder;

import android.app.Activity;

import app.gesture.shortcut.KeyStore;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.subsettings.KeyShortcutSettings;
import com.elvator.settings.subsettings.ShortcutSetter;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * 随时报时 设置 shortcut key
 *
 */
public class ManualReportSettings extends SettingListFragment {
	/**
	 * Key bindings read in both fill methods to find which key, if any, is mapped to the report
	 * function.
	 */
	private final KeyStore shortcutHelper = new KeyStore();
	/**
	 * Picker and name source for the report-time function's key and gesture. Its key name is used
	 * only when shortcutHelper has no keys.
	 */
	private final ShortcutSetter shortcutSetting;
	
	public ManualReportSettings(CommonListActivity activity) {
		super(activity);
		shortcutSetting = new ShortcutSetter(activity, STFuntions.REPORT_TIME_AND_REVERT_COUNTER, 3);
	}

	@Override
	public void fillListView(List<ListItem> list) {
		CommandItem item = null;
		if (shortcutHelper.hasKeys()) {
			Keys[] keys = shortcutHelper.getKeys();
			Keys k = null;
			// Takes the first key whose stored item runs the report function. If none matches, the
			// row says undefined instead of falling back to shortcutSetting.
			for (Keys key : keys) {
				if (KeyShortcutSettings.loadKeyItem(shortcutHelper, key).getFun() == STFuntions.REPORT_TIME_AND_REVERT_COUNTER) {
					k = key;
					break;
				}
			}
			item = new CommandItem(2, mActivity.getString(R.string.shortcut_key_settin), k == null ? mActivity.getString(R.string.undefined) : k.getName(mActivity));
		} else {
			item = new CommandItem(2, mActivity.getString(R.string.shortcut_key_settin), shortcutSetting.getKeyName());
		}
		list.add(item);
		list.add(new CommandItem(3, mActivity.getString(R.string.quick_gestures_sett), shortcutSetting.getGestureName()));
		list.add(new CommandItem(4, mActivity.getString(R.string.broadcast_current_s), ConfigManager.getInstance().getBoolean("ManualTimeReportWithSecond", true) ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close)));
	}
	
	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
		// Repeats the key lookup from fillListView so the settings map shows the same summary.
		if (shortcutHelper.hasKeys()) {
			Keys[] keys = shortcutHelper.getKeys();
			Keys k = null;
			for (Keys key : keys) {
				if (KeyShortcutSettings.loadKeyItem(shortcutHelper, key).getFun() == STFuntions.REPORT_TIME_AND_REVERT_COUNTER) {
					k = key;
					break;
				}
			}
			settingListItemMap.put(SettingKey.S596,
					new CommandItem(2, mActivity.getString(R.string.shortcut_key_settin), k == null ? mActivity.getString(R.string.undefined) : k.getName(mActivity)));
		} else {
			settingListItemMap.put(SettingKey.S596,
					new CommandItem(2, mActivity.getString(R.string.shortcut_key_settin), shortcutSetting.getKeyName()));
		}
		settingListItemMap.put(SettingKey.S597,
				new CommandItem(3, mActivity.getString(R.string.quick_gestures_sett), shortcutSetting.getGestureName()));
		settingListItemMap.put(SettingKey.S598,
				new CommandItem(4, mActivity.getString(R.string.broadcast_current_s), ConfigManager.getInstance().getBoolean("ManualTimeReportWithSecond", true) ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.manual_time_report);
	}
	
	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		switch (cmdItem.cmdStrId) {
		case 2:
			shortcutSetting.showKeyList();
			break;
		case 3:
			shortcutSetting.showGestureList();
			break;
		case 4:
			// The default of true read here must match the default used when building the row, or
			// an unset option would show one state and toggle from the other. The new state is
			// announced before it is written, and then refreshFragment rebuilds the summary.
			boolean enabled = ConfigManager.getInstance().getBoolean("ManualTimeReportWithSecond", true);
	        Fusion.syncForceTTS(mActivity.getString(enabled ? R.string.closed : R.string.opened));
	        ConfigManager.getInstance().putBoolean("ManualTimeReportWithSecond", !enabled);
	        refreshFragment();
			break;
		}
	}
}
