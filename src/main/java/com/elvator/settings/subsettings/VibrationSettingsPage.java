/*
 * Lists the vibration on/off switch and the vibration strength option, each keyed by SettingKey,
 * and handles their clicks. The switch toggles in place and speaks the new state, while the
 * strength row opens an option list of VibrateAmplitude values.
 */
package com.elvator.settings.subsettings;

import android.os.Build;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.OptionListFragment;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.options.VibrateAmplitude;
import com.elvator.support.ui.CommonListActivity;

import java.util.Map;

public class VibrationSettingsPage extends SettingListFragment {

	public VibrationSettingsPage(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
		// Read once before the branch and reused for the strength row in either case.
		VibrateAmplitude va = VibrateAmplitude.current();
		SettingKey key =  SettingKey.S951;
		String name = mActivity.getString(R.string.vibrate_enable);
		String value = mActivity.getString(VibrateAmplitude.isVibrateEnabled() ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
		itemMap.put(key, new CommandItem(R.string.vibrate_enable, name, value));
		
		// Both branches store the row under S952 with cmdStrId vibrate_amplitude, so clicks route
		// the same way. Only the title differs: API 29 and later use the amplitude wording.
		if (Build.VERSION.SDK_INT >= 29) {
			key =  SettingKey.S952;
			name = mActivity.getString(R.string.vibrate_amplitude);
			value = va.getName();
			itemMap.put(key,  new CommandItem(R.string.vibrate_amplitude, name, value));
		} else {
			key =  SettingKey.S952;
			name = mActivity.getString(R.string.vibration_intensity);
			value = va.getName();
			itemMap.put(key, new CommandItem(R.string.vibrate_amplitude, name, value));
		}
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.vibration_settings_1);
	}


	@Override
	public void onCmdItemClicked(CommandItem item) {
		switch(item.cmdStrId) {
		case R.string.vibrate_enable:
			// toggleVibrate returns the new state, which sets the row text in place before
			// refreshModel redraws the page.
			boolean isv = VibrateAmplitude.toggleVibrate();
			item.cmdDes = mActivity.getString(isv ? com.elvator.support.R.string.open : com.elvator.support.R.string.close);
			ConfigManager.getInstance().speak(mActivity.getString(isv ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
			refreshModel();
			break;
		
		case R.string.vibrate_amplitude:
			mActivity.enter(new OptionListFragment(mActivity, VibrateAmplitude.values(),
					mActivity.getString(R.string.vibratewithvoiceset_w), item));
			break;
		}		
	}
	
}
