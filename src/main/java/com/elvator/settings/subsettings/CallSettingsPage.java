/*
 * Builds and handles the call settings list. The same rows are produced either as an ordered list
 * (fillListView) or as a map keyed by SettingKey (fillSettingListItemMap), and each row is a
 * CommandItem whose cmdStrId routes clicks in onCmdItemClicked. Values are read from
 * ConfigManager, Android system settings and the option enums. Toggles write the new value back,
 * speak it and refresh the page. The dialpad preset row opens a nested list level: picking a key
 * stores its index in the static selectedKeyPosition, which the editor and delete-confirm launches
 * and onActivityResult then read, so a key must be picked before those results come back.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.settings.DialpadEditer;
import com.elvator.settings.RingAndVolumeSettings;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.SystemSettingActivity;
import com.elvator.settings.account.OptionListFragment;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.DefaultSim;
import com.elvator.settings.options.DialpadEffectTheme;
import com.elvator.settings.options.IncomingPromptMode;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.options.SmsPrompt;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class CallSettingsPage extends SettingListFragment {

	public CallSettingsPage(CommonListActivity activity) {
		super(activity);
	}
	
	// Auto call recording is only offered on these firmware versions
	private boolean isSupportedSwVersion() {
		// A missing property reads as 0, which fails both tests. For example, 150 and 215 pass,
		// while anything up to 110 and 200 through 210 do not.
		int swVersion = RingAndVolumeSettings.getSystemPropertyInt("ro.sys.swversion", 0);
		return swVersion > 210 || (swVersion > 110 && swVersion < 200);
	}
	
	/**
	 * Maps the stored confirm_before_dail value to a label by offset: -1 (unset) gives undefined,
	 * 0 gives on and 1 gives closed. This matches the click handler, which writes 0 to turn it on.
	 * Any other stored value would index outside the three-entry array.
	 */
	private static String getConfirmBeforeDailLabel() {
		String[] labels = new String[] {
				PhoneApp.instance.getString(R.string.undefined),
				PhoneApp.instance.getString(com.elvator.support.R.string.switch_on),
				PhoneApp.instance.getString(com.elvator.support.R.string.close)
			};
		int tag = ConfigManager.getInstance().getInt("confirm_before_dail", -1);
		return labels[tag + 1];
	}
	
	@Override
	public void fillListView(List<ListItem> items) {
		// Stays 1 unless the provider call succeeds. The row count returned by update() on that
		// URI is used as the number of SIMs, and any exception is swallowed so the page still
		// builds, just without the default-SIM row.
		int simNum = 1;//否则，SIM卡数目为1
		try {
			Uri uri = Uri.parse("content://com.elvator.phonepackage/dulsimdevices");
			ContentValues values = new ContentValues();
			simNum = mActivity.getContentResolver().update(uri, values, null, null);
		} catch(Exception e) {
		}
		// The speaker-switch row is left out only on HUAWEI devices running API 23 or later.
		if (!("HUAWEI".equals(android.os.Build.MANUFACTURER)
				&& android.os.Build.VERSION.SDK_INT >= 23)) {
			// The app's own config wins. -1 means it was never set there, so the system setting is
			// read with a default of 1; 1 is shown as manual and anything else as automatic.
			int tag = ConfigManager.getInstance().getInt("SpeakerSwitchManually", -1);
			if (tag == -1) {
				tag = Settings.System.getInt(mActivity.getContentResolver(), "SpeakerSwitchManually", 1);
			}
			String name = mActivity.getString(R.string.speakerswitch);
			String stateDes = mActivity.getString(tag == 1 ? R.string.manualswitch : R.string.autoswitch);
			// Overrides isSwitchable so this row is treated as a switch, unlike the other rows
			// built here.
			items.add(new CommandItem(R.string.speakerswitch, name, stateDes){
				@Override
				public boolean isSwitchable() {
					return true;
				}
				
			});
		}
		String name = mActivity.getString(R.string.incoming_prompt);
		String stateDes = IncomingPromptMode.current().getName();
		items.add(new CommandItem(R.string.incoming_prompt, name, stateDes));
		name = mActivity.getString(R.string.incomingcall_speakwithring);
		stateDes = OnOffSwitch.getStateLabel("incomingcallSpeakwithring", false);
		items.add(new CommandItem(R.string.incomingcall_speakwithring, name, stateDes));
		//-----------短信提示----------------
		name = mActivity.getString(R.string.sms_prompt);
		stateDes = SmsPrompt.current().getName();
		items.add(new CommandItem(R.string.sms_prompt, name, stateDes));
		//------------短信提示-------------
		
		if (simNum != 1) {
			// Shown for any count other than 1, including 0 returned by the provider.
			name = mActivity.getString(R.string.sim_default);
			stateDes = DefaultSim.current().getName();
			items.add(new CommandItem(R.string.sim_default, name, stateDes));
		}
		if (isSupportedSwVersion()) {
			name = mActivity.getString(R.string.auto_call_recording);
			// The system setting is read directly, and only the value 1 counts as on.
			stateDes = (Settings.System.getInt(mActivity.getContentResolver(),
					"auto_call_recording_enabled", 0) == 1) ? mActivity.getString(com.elvator.support.R.string.switch_on)
							: mActivity.getString(com.elvator.support.R.string.close);
			items.add(new CommandItem(R.string.auto_call_recording, name, stateDes));
		}
		
		name = mActivity.getString(R.string.confirm_before_dail)
				+ mActivity.getString(R.string.valid_only_when_on);
		stateDes = getConfirmBeforeDailLabel();
		items.add(new CommandItem(R.string.confirm_before_dail, name, stateDes));
		name = mActivity.getString(R.string.show_topcalllog);
		stateDes = OnOffSwitch.getStateLabel("show_topcalllog", true);
		items.add(new CommandItem(R.string.show_topcalllog, name, stateDes));
		
		//预设电话拨号
		String presetStr = null;
		// Builds one summary string of the keys that hold a preset. The first match is prefixed
		// with the button_set wording and later ones with the key wording, while positions 10 and
		// 11 use their own fixed strings. For example, presets on 3 and 11 give button_set + "3"
		// followed by key_1. With no presets, presetStr stays null and the row has no description.
		for (int key = 0; key < dialpadKeyStrIds.length; key++) {
			String presetValue = SettingsHelper.getPresetValue(key);
			if (presetValue == null || presetValue.length() <= 0) continue;
			if (presetStr == null) {
				if (key == 10) {
					presetStr = mActivity.getString(R.string.button_set_2);
				} else if (key == 11) {
					presetStr = mActivity.getString(R.string.button_set_1);
				} else {
					presetStr = mActivity.getString(R.string.button_set) + key;
				}
			} else {
				if (key == 10) {
					presetStr += mActivity.getString(R.string.key_2);
				} else if (key == 11) {
					presetStr += mActivity.getString(R.string.key_1);
				} else {
					presetStr += mActivity.getString(R.string.key) + key;
				}
			}
		}
		
		name = mActivity.getString(R.string.dialpad_preset);
		items.add(new CommandItem(R.string.dialpad_preset, name, presetStr));
		
		// Both hang-up SMS rows appear together or not at all.
		if (CommonUtils.isHangupSmsAvailable()) {
			name = mActivity.getString(R.string.hangup_sms_manager);
			items.add(new CommandItem(R.string.hangup_sms_manager, name));
			name = mActivity.getString(R.string.hangup_sms_onoff);
			stateDes = OnOffSwitch.getStateLabel("hangup_sms_onoff", true);
			items.add(new CommandItem(R.string.hangup_sms_onoff, name, stateDes));				
		}
		
		name = mActivity.getString(R.string.dialpad_effect_theme);
		stateDes = DialpadEffectTheme.current().getName();
		items.add(new CommandItem(R.string.dialpad_effect_theme, name, stateDes));
		
		name = mActivity.getString(R.string.incall_shortcut_settings);
		items.add(new CommandItem(R.string.incall_shortcut_settings, name));
	}
	
	/**
	 * Same rows and conditions as fillListView, but each row is stored under a fixed SettingKey
	 * and no dialpad preset row is added. The speaker value here is read through Config.GInt
	 * rather than ConfigManager.
	 */
	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
		// Repeats the SIM-count probe, since the default-SIM row below depends on it and this map
		// is built independently of the list.
		int simNum = 1;//否则，SIM卡数目为1
		try {
			Uri uri = Uri.parse("content://com.elvator.phonepackage/dulsimdevices");
			ContentValues values = new ContentValues();
			simNum = mActivity.getContentResolver().update(uri, values, null, null);
		} catch(Exception e) {
		}
		if (!("HUAWEI".equals(android.os.Build.MANUFACTURER)
				&& android.os.Build.VERSION.SDK_INT >= 23)) {
			SettingKey key = SettingKey.S562;
			String name = mActivity.getString(R.string.speakerswitch);
			int value = Config.getInstance().GInt("SpeakerSwitchManually", -1);
			if (value == -1) {
				value = Settings.System.getInt(mActivity.getContentResolver(), "SpeakerSwitchManually", 1);
			}
			String stateDes = mActivity.getString(value == 1 ? R.string.manualswitch : R.string.autoswitch);
			itemMap.put(key, new CommandItem(R.string.speakerswitch, name, stateDes){
				@Override
				public boolean isSwitchable() {
					return true;
				}
			});
		}
		
		SettingKey key = SettingKey.S563;
		String name = mActivity.getString(R.string.incoming_prompt);
		String stateDes = IncomingPromptMode.current().getName();
		itemMap.put(key, new CommandItem(R.string.incoming_prompt, name, stateDes));

		key = SettingKey.S564;
		name = mActivity.getString(R.string.incomingcall_speakwithring);
		stateDes = OnOffSwitch.getStateLabel("incomingcallSpeakwithring", false);
		itemMap.put(key, new CommandItem(R.string.incomingcall_speakwithring, name, stateDes));
		//-----------短信提示----------------
		key = SettingKey.S566;
		name = mActivity.getString(R.string.sms_prompt);
		stateDes = SmsPrompt.current().getName();
		itemMap.put(key, new CommandItem(R.string.sms_prompt, name, stateDes));
		//------------短信提示-------------
		
		if (simNum != 1) {
			key = SettingKey.S568;
			name = mActivity.getString(R.string.sim_default);
			stateDes = DefaultSim.current().getName();
			itemMap.put(key, new CommandItem(R.string.sim_default, name, stateDes));
		}
		if (isSupportedSwVersion()) {
			key = SettingKey.S5681;
			name = mActivity.getString(R.string.auto_call_recording);
			stateDes = (Settings.System.getInt(mActivity.getContentResolver(),
					"auto_call_recording_enabled", 0) == 1) ? mActivity.getString(com.elvator.support.R.string.switch_on)
							: mActivity.getString(com.elvator.support.R.string.close);
			itemMap.put(key, new CommandItem(R.string.auto_call_recording, name, stateDes));
		}
		
		key = SettingKey.S569;
		name = mActivity.getString(R.string.confirm_before_dail)
				+ mActivity.getString(R.string.valid_only_when_on);
		stateDes = getConfirmBeforeDailLabel();
		itemMap.put(key, new CommandItem(R.string.confirm_before_dail, name, stateDes));
		
		key = SettingKey.S570;
		name = mActivity.getString(R.string.show_topcalllog);
		stateDes = OnOffSwitch.getStateLabel("show_topcalllog", true);
		itemMap.put(key, new CommandItem(R.string.show_topcalllog, name, stateDes));
		
		if (CommonUtils.isHangupSmsAvailable()) {
			key = SettingKey.S572;
			name = mActivity.getString(R.string.hangup_sms_manager);
			itemMap.put(key, new CommandItem(R.string.hangup_sms_manager, name));
			
			key = SettingKey.S573;
			name = mActivity.getString(R.string.hangup_sms_onoff);
			stateDes = OnOffSwitch.getStateLabel("hangup_sms_onoff", true);
			itemMap.put(key, new CommandItem(R.string.hangup_sms_onoff, name, stateDes));				
		}
		
		key = SettingKey.S574;
		name = mActivity.getString(R.string.dialpad_effect_theme);
		stateDes = DialpadEffectTheme.current().getName();
		itemMap.put(key, new CommandItem(R.string.dialpad_effect_theme, name, stateDes));
		
		key = SettingKey.S5741;
		name = mActivity.getString(R.string.incall_shortcut_settings);
		itemMap.put(key, new CommandItem(R.string.incall_shortcut_settings, name));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.phonepackage_manager_w);
	}
	
	/**
	 * Indexed by key position 0 to 11. The array length bounds both the preset loops and the key
	 * list, and each id also serves as that key row's cmdStrId.
	 */
	private static int[] dialpadKeyStrIds = {
		R.string.dialpad_0, R.string.dialpad_1, R.string.dialpad_2, R.string.dialpad_3,
		R.string.dialpad_4, R.string.dialpad_5, R.string.dialpad_6, R.string.dialpad_7,
		R.string.dialpad_8, R.string.dialpad_9, R.string.dialpad_10, R.string.dialpad_11,
	};
	
	/**
	 * Static, so it is shared by every instance. It is set when a key is picked in
	 * keyPresetListener and read later when the editor or delete dialog returns, so it must be set
	 * before those launches.
	 */
	private static int selectedKeyPosition = 0;
	
	/**
	 * Rebuilds the activity's item list in place with one row per key, adding the preset name as
	 * the description when one exists. It is passed to the preset list level and run again after a
	 * successful add.
	 */
	private ListTouchFormActivity.ItemListBuilder keyListFiller = new ListTouchFormActivity.ItemListBuilder(){
		
		@Override
		public void doSomethingWithItemList() {
			mActivity.mItemList.clear();
			for (int i = 0; i < dialpadKeyStrIds.length; i++) {
				String presetValue = SettingsHelper.getPresetName(i);
				if (presetValue != null && presetValue.length() > 0) {
					mActivity.mItemList.add(new CommandItem(dialpadKeyStrIds[i], mActivity.getString(dialpadKeyStrIds[i]),
							presetValue));
				} else {
					mActivity.mItemList.add(new CommandItem(dialpadKeyStrIds[i], mActivity.getString(dialpadKeyStrIds[i])));
				}
			}
		}
	};
	
	/**
	 * Options shown for a key that already holds a preset; their ids are matched in
	 * keyOperationListener.
	 */
	private int[] keyOperationStrIds = {
		R.string.dialpad_update,
		R.string.dialpad_delete
	};
	
	private AdapterView.OnItemClickListener keyOperationListener = new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the current item list, which at this level holds the two
			// operation rows.
			CommandItem item = (CommandItem) mActivity.mItemList.get(position);
			switch (item.cmdStrId) {
			case R.string.dialpad_update:
				Intent intent = new Intent(mActivity, DialpadEditer.class);
				// Mode 2 opens the editor on the existing preset at selectedKeyPosition, under
				// request code 28.
				intent.putExtra("enter_mode", 2);
				intent.putExtra("enter_position", selectedKeyPosition);
				mActivity.startActivityForResult(intent, 28);
				break;
			case R.string.dialpad_delete:
				// Asks for confirmation first; the actual clearing happens in onActivityResult
				// under request code 30.
				intent = new Intent(mActivity, DialogActivity.class);
				String message = null;
				if (selectedKeyPosition == 10) {
					message = mActivity.getString(R.string.are_you_sure_del_keystar_dialpad);
				} else if (selectedKeyPosition == 11) {
					message = mActivity.getString(R.string.are_you_sure_del_poundkey_dialpad);
				} else {
					// Other positions put the key index into the formatted prompt.
					message = mActivity.getString(R.string.are_you_sure_del_key, selectedKeyPosition);
				}
				intent.putExtra("PromptString", message);
				mActivity.startActivityForResult(intent, 30);
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener keyPresetListener = new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Saved before branching because both branches, and the later activity results, depend
			// on it.
			selectedKeyPosition = position;
			// A key with a preset opens a nested level offering update and delete. An empty key
			// goes straight to the editor in mode 1 with request code 29.
			if (SettingsHelper.hasPresetValue(position)) {
				ListTouchFormActivity.ListLevel ll = new ListTouchFormActivity.ListLevel(keyOperationStrIds, keyOperationListener, null, null);
				ll.setStrings(mActivity.getString(R.string.dialpadposoprate_view), mActivity.getString(R.string.dialpadposoprate_view));
				mActivity.notifyNewLevelEnter(mActivity, ll);
			} else {
				Intent intent = new Intent(mActivity, DialpadEditer.class);
				intent.putExtra("enter_mode", 1);
				intent.putExtra("enter_position", selectedKeyPosition);
				mActivity.startActivityForResult(intent, 29);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 29) {
			if (resultCode == Activity.RESULT_OK) {
				// Refills the list so the newly added preset shows as that key's description, then
				// tells the adapter to redraw.
				keyListFiller.doSomethingWithItemList();
				mActivity.mListAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 30) {
			if (resultCode == Activity.RESULT_OK) {
				// Clears the preset using the position saved when the key was picked.
				SettingsHelper.clearPresetValues(selectedKeyPosition);
				// With SystemSettingActivity, the back step is posted on its main handler after
				// 200 ms instead of running at once. Either way, the spoken confirmation is issued
				// right after.
				if(mActivity instanceof SystemSettingActivity) {
					((SystemSettingActivity)mActivity).mainHandler.postDelayed(() -> mActivity.back(), 200);					
				} else {
					mActivity.back();
				}
				ConfigManager.getInstance().speak(mActivity.getString(R.string.deleted_successfull));
			}
		}
	}
	
	@Override
	public void onCmdItemClicked(CommandItem item) {
		int tag;
		switch(item.cmdStrId) {
		case R.string.speakerswitch:
			// Uses the same precedence as the list: app config first, then the system setting with
			// default 1 if unset. The new value is written to both stores so they agree
			// afterwards.
			tag = ConfigManager.getInstance().getInt("SpeakerSwitchManually", -1);
			if (tag == -1) {
				tag = Settings.System.getInt(mActivity.getContentResolver(), "SpeakerSwitchManually", 1);
			}
	        if (tag == 1){
	        	ConfigManager.getInstance().putInt("SpeakerSwitchManually", 0);
				PermissionHelper.putSystemSetting(mActivity, "SpeakerSwitchManually", Integer.valueOf(0));
	            ConfigManager.getInstance().speak(mActivity.getString(R.string.switch_to) + mActivity.getString(R.string.autoswitch));
	        }else {
	        	ConfigManager.getInstance().putInt("SpeakerSwitchManually", 1);
				PermissionHelper.putSystemSetting(mActivity, "SpeakerSwitchManually", Integer.valueOf(1));
	            ConfigManager.getInstance().speak(mActivity.getString(R.string.switch_to) + mActivity.getString(R.string.manualswitch));
	        }
			refreshFragment();
			return;
		// Option-list rows open an OptionListFragment with the enum values, a prompt string and
		// the clicked item.
		case R.string.incoming_prompt:
			mActivity.enter(new OptionListFragment(mActivity, IncomingPromptMode.values(), 
				mActivity.getString(R.string.incomingpromptset_w), item));
			return;
		case R.string.incomingcall_speakwithring:
			// Toggle rows delegate to SettingsHelper with the same key and default used when the
			// list label was built.
			SettingsHelper.toggleSwitchItem("incomingcallSpeakwithring", false, this, item);
			return;
		case R.string.sms_prompt:
			mActivity.enter(new OptionListFragment(mActivity, SmsPrompt.values(), 
				mActivity.getString(R.string.smspromptset_w), item));
			return;
		case R.string.sim_default:
			mActivity.enter(new OptionListFragment(mActivity, DefaultSim.values(), 
				mActivity.getString(R.string.sim_default_w), item));
			return;
		case R.string.auto_call_recording:
			tag = Settings.System.getInt(mActivity.getContentResolver(), 
					"auto_call_recording_enabled", 0);
			// 1 - tag flips 0 and 1. The spoken text names the new state, so a previous value of 1
			// speaks off.
			PermissionHelper.putSystemSetting(mActivity, "auto_call_recording_enabled", Integer.valueOf(1 - tag));
			ConfigManager.getInstance().speak(mActivity.getString((tag == 1) ? 
					com.elvator.support.R.string.value_switch_off : com.elvator.support.R.string.value_switch_on));
			refreshFragment();
			return;
		case R.string.confirm_before_dail:
			// Reads with default 0 here, while the label treats -1 as undefined. Any value other
			// than 1 is switched to 1 (spoken as off), and 1 becomes 0 (spoken as on).
			tag = ConfigManager.getInstance().getInt("confirm_before_dail", 0);
			if (tag == 1) {
				ConfigManager.getInstance().putInt("confirm_before_dail", 0);
				ConfigManager.getInstance().speak(mActivity.getString(com.elvator.support.R.string.value_switch_on));
			} else {
				ConfigManager.getInstance().putInt("confirm_before_dail", 1);
				ConfigManager.getInstance().speak(mActivity.getString(com.elvator.support.R.string.value_switch_off));
			}
			refreshFragment();
			return;
		case R.string.show_topcalllog:
			SettingsHelper.toggleSwitchItem("show_topcalllog", true, this, item);
			return;
		case R.string.hangup_sms_onoff:
			SettingsHelper.toggleSwitchItem("hangup_sms_onoff", true, this, item);
			return;
		case R.string.hangup_sms_manager:
			try {
				// Launches an action restricted to one package, with an extra flag. Any exception
				// from the launch, such as no matching activity, is caught and printed so the
				// settings page stays open.
				Intent intent = new Intent("com.elvator.phonepackage.action.hangupsms");
				intent.setPackage("com.elvator.phonepackage.kc");
				intent.putExtra("hangoffsms_key", true);
				mActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case R.string.dialpad_preset:
			// Pushes a new list level with no fixed string ids: its rows come from keyListFiller
			// and its clicks go to keyPresetListener.
			ListTouchFormActivity.ListLevel ll = new ListTouchFormActivity.ListLevel(null, keyPresetListener, keyListFiller, keyListFiller);
			ll.setStrings(mActivity.getString(R.string.dialpad_preset_view), mActivity.getString(R.string.dialpad_preset_view));
			mActivity.notifyNewLevelEnter(mActivity, ll);
			return;
		case R.string.dialpad_effect_theme:
			mActivity.enter(new OptionListFragment(mActivity, DialpadEffectTheme.values(), 
				mActivity.getString(R.string.dialpad_effect_theme_w), item));
			return;
		case R.string.incall_shortcut_settings:
			mActivity.enter(new InCallKeySettingFragment(mActivity));
			return;
		}
	}

}
