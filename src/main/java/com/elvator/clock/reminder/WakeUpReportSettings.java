/*
 * Holds two switches for reporting the time when the screen wakes: whether to report at all
 * ("WakeUpReportTime", on by default) and whether to include seconds
 * ("ScreenOnTimeReportWithSecond", off by default). Each row shows switch_on or close according to
 * its stored flag. The first switch is toggled through AlarmHelper and the second inline.
 */
package com.elvator.clock.reminder;

import com.elvator.clock.AlarmHelper;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * 唤醒后报时设置
 * 
 */
public class WakeUpReportSettings extends SettingListFragment {
	public WakeUpReportSettings(CommonListActivity activity) {
		super(activity);
	}
	
	@Override
	public void fillListView(List<ListItem> list) {
		boolean on = ConfigManager.getInstance().getBoolean("WakeUpReportTime", true);
		list.add(new CommandItem(0, mActivity.getString(R.string.autoclock_when_the), (on ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close))));
		boolean with = ConfigManager.getInstance().getBoolean("ScreenOnTimeReportWithSecond", false);
		list.add(new CommandItem(4, mActivity.getString(R.string.broadcast_current_s), (with ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close))));
	}
	
	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
		// Reads the same flags with the same defaults as fillListView, so the settings map shows
		// the same state.
		boolean on = ConfigManager.getInstance().getBoolean("WakeUpReportTime", true);
		settingListItemMap.put(SettingKey.S592,
				new CommandItem(0, mActivity.getString(R.string.autoclock_when_the), (on ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close))));
		boolean with = ConfigManager.getInstance().getBoolean("ScreenOnTimeReportWithSecond", false);
		settingListItemMap.put(SettingKey.S594,
				new CommandItem(4, mActivity.getString(R.string.broadcast_current_s), (with ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close))));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.time_alert_setting);
	}
	
	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		switch (cmdItem.cmdStrId) {
		// The default of true passed here matches the default used to draw the row, so an unset
		// flag toggles from the state the user sees.
		case 0: AlarmHelper.toggleSwitchOption("WakeUpReportTime", true, this, cmdItem); break;
		// Announces the new state before writing the inverted flag, and then refreshFragment
		// redraws the row. The false default must stay equal to the one in the fill methods.
		case 4: boolean enabled = ConfigManager.getInstance().getBoolean("ScreenOnTimeReportWithSecond", false);
		Fusion.syncForceTTS(mActivity.getString(enabled ? R.string.closed : R.string.opened));
		ConfigManager.getInstance().putBoolean("ScreenOnTimeReportWithSecond", !enabled);
		refreshFragment();
		break;
		}
	}
}
