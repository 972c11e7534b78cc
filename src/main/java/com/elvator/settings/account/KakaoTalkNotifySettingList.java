/*
 * Settings for KakaoTalk notifications: a three-way announcement mode stored under
 * MMNotificationReportV1, and two boolean switches for speaking the group name and using a
 * standalone voice. fillListView and fillSettingListItemMap build the same three items. A click
 * either opens an option picker for the mode or toggles a switch through SettingsHelper.
 */
package com.elvator.settings.account;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.OptionListFragment;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class KakaoTalkNotifySettingList extends SettingListFragment {

	public KakaoTalkNotifySettingList(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		// Command id 0 is the mode choice, with default 0 and values 0, 1 and 2 paired in order
		// with the three labels.
		listItems.add(SettingsHelper.createChoiceItem(
				"MMNotificationReportV1",
				0, 
				mActivity.getString(R.string.kakaotalk_msg_announcement_mode),
				0, 
				new int[]{0, 1, 2},
				new int[]{R.string.report_name_and_msg, 
						R.string.report_name_only,
						com.elvator.support.R.string.close}, null));		
		// Listed second but carries command id 2; onCmdItemClicked dispatches on ids, not
		// positions, so the display order can change without touching the switch mapping.
		listItems.add(SettingsHelper.createBooleanItem(
				"mm_group_name_spoken",
				2, 
				mActivity.getString(R.string.group_name_announcement),
				true, 
				new int[]{com.elvator.support.R.string.value_switch_on,
						com.elvator.support.R.string.value_switch_off}, null));	
		listItems.add(SettingsHelper.createBooleanItem(
				"mm_notify_tts_independent",
				1, 
				mActivity.getString(R.string.standalone_voice),
				true, 
				new int[]{com.elvator.support.R.string.value_switch_on,
						com.elvator.support.R.string.value_switch_off}, null));		
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> listItems) {
		// Keys S143, S145 and S148 each get the same item that fillListView builds, with the same
		// command ids.
		listItems.put(SettingKey.S143, SettingsHelper.createChoiceItem(
				"MMNotificationReportV1",
				0, 
				mActivity.getString(R.string.kakaotalk_msg_announcement_mode),
				0, 
				new int[]{0, 1, 2},
				new int[]{R.string.report_name_and_msg, 
						R.string.report_name_only,
						com.elvator.support.R.string.close}, null));		
		listItems.put(SettingKey.S145, SettingsHelper.createBooleanItem(
				"mm_group_name_spoken",
				2, 
				mActivity.getString(R.string.group_name_announcement),
				true, 
				new int[]{com.elvator.support.R.string.value_switch_on,
						com.elvator.support.R.string.value_switch_off}, null));	
		listItems.put(SettingKey.S148, SettingsHelper.createBooleanItem(
				"mm_notify_tts_independent",
				1, 
				mActivity.getString(R.string.standalone_voice),
				true, 
				new int[]{com.elvator.support.R.string.value_switch_on,
						com.elvator.support.R.string.value_switch_off}, null));	
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.akaotalk_msg_announcement_mode_screen);
	}

	@Override
	public void onCmdItemClicked(CommandItem menuItem) {
		String key;
		switch(menuItem.cmdStrId) {
		case 0:
			// These values and texts must stay parallel and in the same order as in
			// createChoiceItem, so value 1 still reads as name only; the default passed below is
			// 0, as in that item.
			Integer[] reportModeValues = {
					0, 1, 2
				};
	        String[] reportModeTexts = {
	        		mActivity.getString(R.string.report_name_and_msg), 
	        		mActivity.getString(R.string.report_name_only),
	        		mActivity.getString(com.elvator.support.R.string.close)
	        	};
	        new OptionListFragment<Integer>(mActivity, 
	        		mActivity.getString(R.string.kakaotalk_msg_announcement_mode_sel), 
	        		"MMNotificationReportV1", 
	        		0, 
	        		reportModeValues, 
	        		reportModeTexts).open();
	        return;
		// Ids 1 and 2 pick a switch key and fall through to the shared toggle below; any other id
		// is ignored.
		case 1:
			key = "mm_notify_tts_independent";
			break;
		case 2:
			key = "mm_group_name_spoken";
			break;
		default:
			return;
		}
		SettingsHelper.toggleSwitchItem(key, true, this, menuItem);
	}
}
