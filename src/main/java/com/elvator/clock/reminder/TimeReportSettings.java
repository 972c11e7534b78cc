/*
 * Top-level time report menu with three entries, leading to report-on-wake, on-demand report and
 * automatic clock report settings. The ids 0, 1 and 2 set in both fill methods select the
 * sub-screen in onCmdItemClicked.
 */
package com.elvator.clock.reminder;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * 报时设置列表
 * 
 */
public class TimeReportSettings extends SettingListFragment {
	public TimeReportSettings(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> list) {
		list.add(new CommandItem(0, mActivity.getString(R.string.on_time_alert)));
		list.add(new CommandItem(1, mActivity.getString(R.string.manual_timing)));
		list.add(new CommandItem(2, mActivity.getString(R.string.autoclock)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
		// Uses the same ids as fillListView, so clicks from the list and from the settings map are
		// routed the same way.
		settingListItemMap.put(SettingKey.S589, new CommandItem(0, mActivity.getString(R.string.on_time_alert)));
		settingListItemMap.put(SettingKey.S590, new CommandItem(1, mActivity.getString(R.string.manual_timing)));
		settingListItemMap.put(SettingKey.S591, new CommandItem(2, mActivity.getString(R.string.autoclock)));
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.reporting_time_sett);
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		// A new settings fragment is created on each click and pushed with enter.
		switch (cmdItem.cmdStrId) {
		case 0:
			mActivity.enter(new WakeUpReportSettings(mActivity));
			break;
		case 1:
			mActivity.enter(new ManualReportSettings(mActivity));
			break;
		case 2:
			mActivity.enter(new ClockReportSettings(mActivity));
			break;
		}
	}
}
