/*
 * Offers a single schedule reminder entry that opens TimeSchedulesActivity to add a schedule.
 */
package com.elvator.clock.reminder;

import android.content.Intent;

import com.elvator.clock.TimeSchedulesActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.Map;

/**
 * 日程提醒设置
 * 
 */
public class ScheduleSettings extends SettingListFragment {
	public ScheduleSettings(CommonListActivity activity) {
		super(activity);
	}
	
	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
		settingListItemMap.put(SettingKey.S586, new CommandItem(0, mActivity.getString(R.string.add_schedule)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.schedule_reminder_i);
	}
	
	/**
	 * The clicked item is not checked. Any click starts TimeSchedulesActivity with the
	 * "action.newTimeSchedules" action, and the map holds just the one entry.
	 */
	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		Intent i = new Intent("action.newTimeSchedules");
		i.setClass(mActivity, TimeSchedulesActivity.class);
		mActivity.startActivity(i);
	}
}
