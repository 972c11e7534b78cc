/*
 * Lists two on/off switches that turn granularity off on the lock screen and on any key press,
 * plus an entry that opens GranularityMenuSettingActivity. The switches use their string resource
 * ids as command ids, and the menu entry uses 0. onCmdItemClicked maps each id back to its Config
 * key and lets SettingsHelper flip the switch.
 */
package com.elvator.settings.account;

import android.content.Intent;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.granularity.GranularityMenuSettingActivity;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class GranularitySettingList extends SettingListFragment {

	public GranularitySettingList(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		listItems.add(new CommandItem(R.string.disable_granularity_lockscreen, mActivity.getString(R.string.disable_granularity_lockscreen), OnOffSwitch.getStateLabel("DisableGranularityLockscreen", true)));
		listItems.add(new CommandItem(R.string.disable_granularity_anykey, mActivity.getString(R.string.disable_granularity_anykey), OnOffSwitch.getStateLabel("DisableGranularityAnyKey", true)));
		listItems.add(new CommandItem(0, mActivity.getString(R.string.smart_mode_menu_set)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> listItems) {
		// Mirrors the three items of fillListView under keys S331 to S333, so the two methods must
		// be edited together.
		listItems.put(SettingKey.S331, new CommandItem(R.string.disable_granularity_lockscreen,
                mActivity.getString(R.string.disable_granularity_lockscreen),
                OnOffSwitch.getStateLabel("DisableGranularityLockscreen", true)));
		listItems.put(SettingKey.S332, new CommandItem(R.string.disable_granularity_anykey,
                mActivity.getString(R.string.disable_granularity_anykey),
                OnOffSwitch.getStateLabel("DisableGranularityAnyKey", true)));
		listItems.put(SettingKey.S333, new CommandItem(0, mActivity.getString(R.string.smart_mode_menu_set)));

	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.smart_mode_settings);
	}

	@Override
	public void onCmdItemClicked(CommandItem commandItem) {
		String key;
		switch (commandItem.cmdStrId) {
		// Each case names the key whose label fillListView built; the same true is passed to
		// toggleSwitchItem as to getStateLabel, so the two calls should stay in step.
		case R.string.disable_granularity_anykey:
			key = "DisableGranularityAnyKey";
			break;
		case R.string.disable_granularity_lockscreen:
			key = "DisableGranularityLockscreen";
			break;
		case 0:
			// Opening the activity returns early because no switch needs toggling.
			Intent i = new Intent(mActivity,
					GranularityMenuSettingActivity.class);
			mActivity.startActivity(i);
			return;
		default:
			return;
		}
		SettingsHelper.toggleSwitchItem(key, true, this, commandItem);
	}
}
