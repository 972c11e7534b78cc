/*
 * Builds and handles the system settings menu: the fixed entries in itemNameIds plus extra entries
 * that appear only on some devices. fillListView and fillSettingListItemMap build the same items
 * with the same current-value descriptions, one as an ordered list and one keyed by SettingKey.
 * onCmdItemClicked maps a clicked item's cmdStrId to a sub-fragment, an activity or an in-place
 * toggle. Toggles update item.cmdDes, speak the new state and call notifyDataSetChanged so the row
 * redraws without rebuilding the list. Boot sound and wake-up key flags are system properties read
 * by reflection and written through a bound remote service, so their new value is only known once
 * that service has connected.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import app.remote.operation.SystemOperation;

import com.elvator.clock.ClockActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.ListItemView;
import com.elvator.common2.ContextProvider;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.settings.activity.DMVoiceMenuActivity;
import com.elvator.settings.account.DesktopSettings;
import com.elvator.settings.account.ScreenRecordFragment;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.listfragments.BackupRestoreFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.timeswitch.TimeSwitchMachineSettings;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class SystemSettingsFragment extends SettingListFragment
{
	/**
	 * Unlike the property read in the power and d-pad case, this defaults to on when the property
	 * is absent or cannot be read.
	 */
	private static boolean isBootAnimPlaySoundOn()
	{
		return getSystemBoolean("persist.sys.bootanim.play_sound", true);
	}
	
	// Reads a boolean system property through the hidden android.os.SystemProperties API.
	private static boolean getSystemBoolean(String key, boolean def)
	{
		try
		{
			Class<?>[] paramTypes = new Class<?>[] { String.class, boolean.class };

			// SystemProperties is looked up by name at runtime, so this compiles without a
			// compile-time reference to it.
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method method = SystemProperties.getMethod("getBoolean", paramTypes);
			Object[] params = new Object[] { key, def };
			// getBoolean is static, so the receiver is null; invoke boxes the result, which is
			// cast back to Boolean.
			Object ret = method.invoke(null, params);
			return (Boolean) ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a missing class, a missing method or an invocation error, falls
			// back to the caller's default instead of throwing.
			return def;
		}
	}
	
	/**
	 * A single static menu shared by every instance of this fragment; the click handler opens it
	 * for the volume-down long-press entry and it offers two labelled choices for the
	 * "VolumeKeyBehaviour" key.
	 */
	private static SettingChoiceMenu longPressVolumeDownItem = new SettingChoiceMenu(
			R.string.long_press_volume_down, 0, 0, "VolumeKeyBehaviour", new int[] { R.string.openclosevoice, R.string.openvoiceorpopupmenu }, null, new boolean[] { true, false }, R.string.long_press_volume_down_w, "");

	
	public SystemSettingsFragment(CommonListActivity activity) {
		super(activity);
	}

	/**
	 * The order here sets the display order in fillListView, and the positions must match the keys
	 * array in fillSettingListItemMap, which pairs keys with these ids by index.
	 */
	private final int[] itemNameIds = new int[]{ R.string.phonepackage_manager, R.string.clock_settings, R.string.voice_settings, R.string.inputmethodsetting, R.string.desktop_related_settings
			, R.string.screen_recording_settings, R.string.set_screen_brigntness, R.string.listtouchformtheme_set, R.string.system_font_scale};

	@Override
	public void fillListView(List<ListItem> listItems) {
		// Two entries, font scale and screen recording, are skipped on devices that are not system
		// devices, so the list can hold fewer than nine fixed rows.
		for (int i = 0; i < itemNameIds.length; i++)
		{
			CommandItem bi;
			if (itemNameIds[i] == R.string.set_screen_brigntness)
			{
				// The stored level is 1-based and defaults to 11 when unset; subtracting one turns
				// it into an index into the brightness label table.
				int currentLevel = ConfigManager.getInstance().getScreenBrightnessLevel(ContextProvider.getContext(), 11);
				int nameId = BrigntnessSetting.brightnessLevels[currentLevel - 1];

				String cmdDes;
				cmdDes = mActivity.getString(nameId);
				bi = new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i]), cmdDes);
				listItems.add(bi);
			}
			else if (itemNameIds[i] == R.string.listtouchformtheme_set) {
				String cmdDes = mActivity.getString(ListTouchFormActivity.getListTheme(mActivity) == ListTouchFormActivity.LISTTOUCHFORMTHEME_1
						? R.string.listtouchformtheme_1 : R.string.listtouchformtheme_2);
				bi = new CommandItem(R.string.listtouchformtheme_set, mActivity.getString(R.string.listtouchformtheme_set), cmdDes);
				// Marked switchable because clicking it flips between the two themes in place
				// rather than opening a page.
				bi.setSwitchable(true);
				listItems.add(bi);
			}
			else if (itemNameIds[i] == R.string.system_font_scale)
			{
				if(CommonUtils.isSystemDevice())
				{
					float fontScale = Settings.System.getFloat(mActivity.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
					String[] FONTSCALESTR = new String[]{ mActivity.getString(R.string.small), mActivity.getString(R.string.defaulted), mActivity.getString(R.string.large), mActivity.getString(R.string.max)};
					// Scales 0.85, 1.0, 1.15 and 1.3 map to indices 0..3
					String sfontScale = FONTSCALESTR[Math.min(FONTSCALESTR.length - 1, Math.max(0, ((int)(100*fontScale)-85)/15))];
					listItems.add(new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i]), sfontScale));
				}
			}
			else if (itemNameIds[i] == R.string.screen_recording_settings)
			{
				if(CommonUtils.isSystemDevice())
				{
					listItems.add(new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i])));
				}
			}
			else
			{
				bi = new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i]));
				listItems.add(bi);
			}
		}

		// The entries from here on are appended after the fixed ones, and the backup entry is
		// always added last.
		if (CommonUtils.supportsTimeSwitchMachine())
		{
			listItems.add(new CommandItem(R.string.time_switch_machine, mActivity.getString(R.string.time_switch_machine)));
		}

		if (CommonUtils.isPrimaryBootSoundDevice() || CommonUtils.isSecondaryBootSoundDevice())
		{
			ListItem listItem = new CommandItem(R.string.bootanim_playsound, mActivity.getString(R.string.bootanim_playsound), 
					mActivity.getString(isBootAnimPlaySoundOn() ? com.elvator.support.R.string.open : com.elvator.support.R.string.close));
			listItems.add(listItem);
		}
		
		if (CommonUtils.isSystemDevice()) {
			// Reads the global setting with a default of 1, so "open" is shown when the setting is
			// absent.
			int endKeyState = Settings.Global.getInt(mActivity.getContentResolver(),
					"settings_endkey_screenon_state", 1);
			ListItem listItem = new CommandItem(R.string.wakeup_with_keys_endcall,
					mActivity.getString(R.string.wakeup_with_keys_endcall),
					mActivity.getString(endKeyState == 1 ? com.elvator.support.R.string.open
							: com.elvator.support.R.string.close));
			listItems.add(listItem);
		}
		listItems.add(new CommandItem(R.string.backup_resume, mActivity.getString(R.string.backup_resume)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
		// These nine keys are parallel to itemNameIds; when a device check skips an entry, its key
		// is simply left out of the map.
		final SettingKey[] keys = new SettingKey[]{ 
				SettingKey.S551, SettingKey.S552, SettingKey.S5521, SettingKey.S553,
				SettingKey.S554, SettingKey.S5541, SettingKey.S555, SettingKey.S556, SettingKey.S557};

		for (int i = 0; i < itemNameIds.length; i++)
		{
			SettingKey key = keys[i];

			// Each branch builds the same item as the matching branch in fillListView, so both
			// views show the same description.
			if (itemNameIds[i] == R.string.set_screen_brigntness)
			{
				int currentLevel = ConfigManager.getInstance().getScreenBrightnessLevel(ContextProvider.getContext(), 11);
				int nameId = BrigntnessSetting.brightnessLevels[currentLevel - 1];

				String cmdDes;
				cmdDes = mActivity.getString(nameId);
				map.put(key, new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i]), cmdDes));
			}
			else if (itemNameIds[i] == R.string.listtouchformtheme_set) {
				String cmdDes = mActivity.getString(ListTouchFormActivity.getListTheme(mActivity) == ListTouchFormActivity.LISTTOUCHFORMTHEME_1
						? R.string.listtouchformtheme_1 : R.string.listtouchformtheme_2);
				 CommandItem bi = new CommandItem(R.string.listtouchformtheme_set, mActivity.getString(R.string.listtouchformtheme_set), cmdDes);
				bi.setSwitchable(true);
				map.put(key, bi);
			}
			else if (itemNameIds[i] == R.string.system_font_scale)
			{
				if(CommonUtils.isSystemDevice())
				{
					float fontScale = Settings.System.getFloat(mActivity.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
					String[] FONTSCALESTR = new String[]{ mActivity.getString(R.string.small), mActivity.getString(R.string.defaulted), mActivity.getString(R.string.large), mActivity.getString(R.string.max)};
					String sfontScale = FONTSCALESTR[Math.min(FONTSCALESTR.length - 1, Math.max(0, ((int)(100*fontScale)-85)/15))];
					map.put(key, new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i]), sfontScale));
				}
			}
			else if (itemNameIds[i] == R.string.screen_recording_settings)
			{
				if(CommonUtils.isSystemDevice())
				{
					map.put(key, new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i])));
				}
			}
			else
			{
				map.put(key, new CommandItem(itemNameIds[i], mActivity.getString(itemNameIds[i])));
			}
		}

		if (CommonUtils.supportsTimeSwitchMachine())
		{
			// The keys for these conditional entries are fixed, so they do not shift when earlier
			// entries are skipped.
			map.put(SettingKey.S559, new CommandItem(R.string.time_switch_machine, mActivity.getString(R.string.time_switch_machine)));
		}

		if (CommonUtils.isPrimaryBootSoundDevice() || CommonUtils.isSecondaryBootSoundDevice())
		{
			ListItem listItem = new CommandItem(R.string.bootanim_playsound, mActivity.getString(R.string.bootanim_playsound), 
					mActivity.getString(isBootAnimPlaySoundOn() ? com.elvator.support.R.string.open : com.elvator.support.R.string.close));
			map.put(SettingKey.S560, listItem);
		}
		
		if (CommonUtils.isSystemDevice()) {
			int endKeyState = Settings.Global.getInt(mActivity.getContentResolver(),
					"settings_endkey_screenon_state", 1);
			ListItem settingListItem = new CommandItem(R.string.wakeup_with_keys_endcall,
					mActivity.getString(R.string.wakeup_with_keys_endcall),
					mActivity.getString(endKeyState == 1 ? com.elvator.support.R.string.open
							: com.elvator.support.R.string.close));
			map.put(SettingKey.S561, settingListItem);
		}
		map.put(SettingKey.S5611, new CommandItem(R.string.backup_resume, mActivity.getString(R.string.backup_resume)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.othersetting_w);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 10010 is the request code used when the brightness screen is launched below; refreshing
		// rebuilds the items so the brightness row shows the new level.
		if (resultCode == Activity.RESULT_OK && requestCode == 10010) 
		{
			refreshFragment();
		}
    }
	
	@Override
	public void onCmdItemClicked(final CommandItem item) {
		CommonListFragment fragment;

		switch (item.cmdStrId) {
			case R.string.phonepackage_manager:
				fragment = new CallSettingsPage(mActivity);
				mActivity.enter(fragment);
				break;

			case R.string.system_font_scale:
				// An anonymous page whose item ids are the indices 0 to 3 of the label array, so a
				// click can index the scale table directly.
				fragment = new CommonListFragment(mActivity) {
					@Override
					public void fillListView(List<ListItem> listItems) {
						String[] stringIds = new String[]{ mActivity.getString(R.string.small), mActivity.getString(R.string.defaulted), mActivity.getString(R.string.large), mActivity.getString(R.string.max)};
						for (int i = 0; i < stringIds.length; i++)
						{
							listItems.add(new CommandItem(i, stringIds[i]));
						}
					}

					@Override
					public String getPromptText() {
						return mActivity.getString(R.string.system_font_selecti);
					}

					@Override
					public void onCmdItemClicked(CommandItem item) {
						int[] FONTSCALE = new int[]{85, 100, 115, 130};
						// Maps the index to a scale, e.g. "large" has id 2, giving 115 / 100 =
						// 1.15.
						Float fontScale = FONTSCALE[item.cmdStrId] /100f;
						PermissionHelper.putSystemSetting(mActivity, Settings.System.FONT_SCALE, fontScale);
						
						Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
						// Returns to this list once the setting is written; the font row's
						// description is rebuilt the next time the list is filled.
						mActivity.back();
					}
				};
				mActivity.enter(fragment);
				break;
			
			case R.string.desktop_related_settings:
				fragment = new DesktopSettings(mActivity);
				mActivity.enter(fragment);
				break;
			case R.string.screen_recording_settings:
				fragment = new ScreenRecordFragment(mActivity);
				mActivity.enter(fragment);
				break;
			case R.string.clock_settings: {

				Intent it = new Intent(Intent.ACTION_MAIN);
				it.setClass(mActivity, ClockActivity.class);
				mActivity.startActivity(it);
				break;
			}

			case R.string.voice_settings: {

				Intent it = new Intent(Intent.ACTION_MAIN);
				it.setClass(mActivity, DMVoiceMenuActivity.class);
				mActivity.startActivity(it);
				break;
			}

			case R.string.backup_resume: {
				fragment = new BackupRestoreFragment(mActivity);
				mActivity.enter(fragment);
				break;
			}

			case R.string.inputmethodsetting: 
			{
				// The target is another package, so startActivity can fail if it is not installed;
				// any exception is swallowed and the click does nothing.
				try {
					ComponentName comp = new ComponentName(
						"com.elvator.inputmethod.kc", 
						"com.elvator.inputmethod.activities.MainActivity");
				    Intent intent = new Intent(Intent.ACTION_MAIN);
				    intent.setComponent(comp);
				    // NEW_TASK starts the activity in its own task, and SINGLE_TOP reuses an
				    // instance already at the top instead of stacking another.
				    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
				} catch (Exception e) {
				}
				break;
			}

			case R.string.set_screen_brigntness:
				Intent intent = new Intent(mActivity, BrigntnessSetting.class);
		        // The result comes back through onActivityResult under the same request code,
		        // which triggers the refresh.
		        mActivity.startActivityForResult(intent, 10010);
				break;
			
			case R.string.listtouchformtheme_set:
			{
				// Flips between the two themes: whichever is current, the other one is chosen.
				int theme = ListTouchFormActivity.getListTheme(mActivity) == ListTouchFormActivity.LISTTOUCHFORMTHEME_1
						? ListTouchFormActivity.LISTTOUCHFORMTHEME_2 : ListTouchFormActivity.LISTTOUCHFORMTHEME_1;
				// The new theme is written both as a system setting and into ConfigManager under
				// the same key.
				PermissionHelper.putSystemSetting(mActivity, "ListTouchFormSet", Integer.valueOf(theme));
				ConfigManager.getInstance().putInt("ListTouchFormSet", theme);
				
				// Sent only to the desktop package so it can apply the new theme; the list is then
				// redrawn and the hosting activity is told to change theme.
				Intent intent2 = new Intent("com.elvator.action.notifythemechanged");
				intent2.setPackage("com.elvator.desktop.kc");
				mActivity.sendBroadcast(intent2);
				
				item.cmdDes = mActivity.getString(theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1
						? R.string.listtouchformtheme_1 : R.string.listtouchformtheme_2);
				ConfigManager.getInstance().speak(mActivity.getString(R.string.switch_to) + item.cmdDes);
				mActivity.mListAdapter.notifyDataSetChanged();
				
				mActivity.notifyThemeChange();
				break;
			}

			case R.string.long_press_volume_down:
				longPressVolumeDownItem.open(mActivity);
				break;
			
			case R.string.time_switch_machine:
			{
				Intent it = new Intent(mActivity, TimeSwitchMachineSettings.class);
				mActivity.startActivity(it);
				break;
			}
				
			case R.string.bootanim_playsound:
			{
				Intent intent2 = new Intent("com.elvator.SystemOptionService");
				intent2.setPackage("com.elvator.dmoption");
				// Each click binds a new connection; the toggle runs only after the service
				// connects, so the row is not updated until then.
				mActivity.bindService(intent2, new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						SystemOperation o = SystemOperation.Stub.asInterface(service);
						
						// Writes the opposite of the current value: "0" when the sound is on, "1"
						// when it is off.
						String value = isBootAnimPlaySoundOn() ? "0" : "1";
						try {
							o.setProperty("persist.sys.bootanim.play_sound", value);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						finally
						{
							// Unbinding in finally releases the connection even when setProperty
							// throws a RemoteException.
							mActivity.unbindService(this);
						}
						
						// The property is read again after the write, so the description and
						// spoken state show the value actually stored, not the one requested.
						item.cmdDes = mActivity.getString(isBootAnimPlaySoundOn() ? com.elvator.support.R.string.open : com.elvator.support.R.string.close);
						ConfigManager.getInstance().speak(mActivity.getString(isBootAnimPlaySoundOn() ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
						mActivity.mListAdapter.notifyDataSetChanged();
					}
					
				}, Service.BIND_AUTO_CREATE);

				break;
			}
			
			case R.string.wakeup_with_keys_endcall:
			{
				// The value is read before the broadcast, because the toggle is done by the
				// broadcast's receiver and this code never writes the setting itself.
				int endKeyState = Settings.Global.getInt(mActivity.getContentResolver(),
					"settings_endkey_screenon_state", 1);
				Intent intent3 = new Intent("com.android.broadcast.SYSTEM_OPERATION");
				// The "so" extra names the operation that the receiving side should perform.
				intent3.putExtra("so", "toggleWakeUpWithKeyEndCall");
				mActivity.sendBroadcast(intent3);
				// The state was read before toggling, so the new state is its opposite
				item.cmdDes = mActivity.getString(endKeyState == 0 ? com.elvator.support.R.string.open : com.elvator.support.R.string.close);
				ConfigManager.getInstance().speak(mActivity.getString(endKeyState == 0 ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
				// Redraws the row at once from the predicted state, without waiting to confirm the
				// receiver acted.
				mActivity.mListAdapter.notifyDataSetChanged();
				break;
			}
			case R.string.wakeup_with_keys_power_and_dpaddown:
			{
				Intent intent2 = new Intent("com.elvator.SystemOptionService");
				intent2.setPackage("com.elvator.dmoption");
				// Same bind, write, unbind and re-read sequence as the boot sound toggle, but for
				// a property whose default is off.
				mActivity.bindService(intent2, new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						SystemOperation o = SystemOperation.Stub.asInterface(service);
						
						// With the default false, an unreadable or absent property is treated as
						// off and gets "1" written.
						String value = getSystemBoolean("persist.wakeup.with.keys.powerdpaddown", false) ? "0" : "1";
						try {
							o.setProperty("persist.wakeup.with.keys.powerdpaddown", value);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						finally
						{
							mActivity.unbindService(this);
						}
						
						// Reads the property again after the write so the row and the spoken state
						// reflect the stored value.
						item.cmdDes = mActivity.getString(getSystemBoolean("persist.wakeup.with.keys.powerdpaddown", false) ? com.elvator.support.R.string.open : com.elvator.support.R.string.close);
						ConfigManager.getInstance().speak(mActivity.getString(getSystemBoolean("persist.wakeup.with.keys.powerdpaddown", false) ? com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off));
						mActivity.mListAdapter.notifyDataSetChanged();
					}
					
				}, Service.BIND_AUTO_CREATE);
				
				break;
			}
			// Ids with no case here, such as the boot sound entries' peers on other pages, are
			// ignored.
			default:
				break;
		}
	}
}
