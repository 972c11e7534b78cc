/*
 * Runs a spoken, list-based settings screen for ringer mode, vibration, ringtones and per-stream
 * volumes. The fragment builds the top-level rows from AudioManager, system settings and
 * ConfigManager values, and each clicked row opens a SelectorWidget volume picker, opens a
 * ringtone or vibrate sub-list, or toggles a value directly. Volume pickers report back through
 * onActivityResult with request code 71, which uses the streamType and streamVolume saved before
 * launch to put the old level back on cancel. The ringtone sub-lists share ringtoneType,
 * ringtoneForSms and ringtoneManager: the row click sets the first two, the list refresher loads
 * entries for them, and the item handler applies the choice. handleLaunchIntent decides, on
 * creation or on a new intent, whether to show the list or go straight to a volume picker.
 */
package com.elvator.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.FileExplorer;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds the state shared across list levels and between a picker's launch and its result, so
 * fields set in one handler are read later by another.
 */
public class RingAndVolumeSettings extends CommonListActivity {
	private AudioManager audioManager;
	/**
	 * Ringtone preview currently playing, or null. It is stopped and cleared before a new one
	 * starts and whenever the user leaves a list or the activity.
	 */
	public Ringtone ringtone;
	/**
	 * streamType and streamVolume are captured just before a volume picker opens, so request 71
	 * knows which stream to restore and to what level. ringerMode is the value read by the last
	 * fillListView and is later used by the vibrate handler.
	 */
	private int streamVolume, ringerMode, streamType;
	/**
	 * Taken from the "LaunchMode" extra, default 1. Modes 4 and 5 make onActivityResult close the
	 * activity once the picker returns.
	 */
	private int launchMode = 1;
	/**
	 * Becomes true once onNewIntent runs; after that, picker results in modes 4 and 5 no longer
	 * finish the activity.
	 */
	private boolean fromNewIntent = false;
	/**
	 * Gates the mute warnings and preview playback. Several methods overwrite it, so its value is
	 * whatever the most recent writer left.
	 */
	public boolean muteMode = false;
	private RingtoneManager ringtoneManager;
	/**
	 * RingtoneManager type of the open ringtone sub-list. The value 8 marks the second SIM, as the
	 * comment in fillListView notes.
	 */
	private int ringtoneType = 1;
	/**
	 * True only while the SMS ringtone list is open. It is passed to CommonUtils.setRingtone and
	 * cleared by finishRingtoneSelection.
	 */
	private boolean ringtoneForSms = false;
	/**
	 * Row of a ringtone sub-list. Index is the cursor position in ringtoneManager, and the final
	 * row is the "more ringtones" entry, which has no cursor row.
	 */
	private class RingtoneItem extends ListItem
	{
		int index;
		String title;
		RingtoneItem(int i, String t)
		{
			index = i;
			title = t;
		}

		@Override
		protected String getDescription() {
			return "";
		}

		@Override
		protected String getItem() {
			return title;
		}

		@Override
		protected String getSpeakString() {
			// Speaking a row also previews its tone. For example, 5 cursor rows plus the extra
			// entry give a size of 6, so index 5 stops any preview instead of asking the manager
			// for a row it does not have.
			if(index == mItemList.size() - 1)//选择更多铃声
			{
				if (ringtone != null) {
					ringtone.stop();
					ringtone = null;
				}
			}
			else
			{
				playRingtone(index);
			}
			return title;
		}
	}
	/**
	 * Top-level list. It rebuilds all rows on each refresh and handles clicks keyed by string
	 * resource id.
	 */
	private final CommonListFragment settingsFragment = new CommonListFragment(this) {
		
		@Override
		public String getPromptText() {
			return getString(R.string.soundsetting_w);
		}

		@Override
		public void onCmdItemClicked(final CommandItem item) {
			// The row's string resource id doubles as its command key, so the switch cases match
			// the ids used in fillListView.
			final int index = item.cmdStrId;
			switch (index) {
			case R.string.phone_volume://手机(通话)铃声
			{
				// At this point muteMode holds the stored "slientMode" flag, which the last
				// fillListView assigned.
				if(muteMode)
				{
					ConfigManager.getInstance().speakWarning(getString(R.string.mute_mode_unable_t_1));
				}
				else
				{
					ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
					// The stream and its level are saved first; if the picker returns without
					// RESULT_OK, request 71 writes this level back to this stream.
					streamType = AudioManager.STREAM_RING;
					streamVolume = audioManager
							.getStreamVolume(streamType);

					// The picker is given a range from 0 to the stream maximum, the current level
					// and a prompt. The alarm and media pickers use the same set of extras.
					Intent intent = new Intent(RingAndVolumeSettings.this,
							com.elvator.settings.SelectorWidget.class);
					intent.putExtra("NextValueWithLimit", true);
					intent.putExtra("SpecialForVoiceSize", true);
					intent.putExtra("Selectors", 1);
					intent.putExtra("StartValue1", 0);
					intent.putExtra("EndValue1", audioManager
							.getStreamMaxVolume(streamType));
					intent.putExtra("CurrentValue1", streamVolume);
					intent.putExtra("CounterPrompt1",
							getString(R.string.please_set_the_ring));
					intent.putExtra("SpecialForStreamType", streamType);
					startActivityForResult(intent, 71);
				}
			}
				break;
			case R.string.accessibility_volume: {
				// Request 72 only rebuilds the list on return, whatever the result code.
				Intent intent = new Intent("com.elvator.phoneapp.action.adjustaccessibilityvolume");
				intent.setPackage("com.elvator.phoneapp.kc");
				startActivityForResult(intent, 72);
			}	
				break;
			case R.string.media_volume://媒体音量(视频、游戏音量)
				ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
				selectMediaVolume();
				break;
			case R.string.notification_volume://手机(通知)铃声
				if(muteMode)
				{
					ConfigManager.getInstance().speakWarning(getString(R.string.mute_mode_unable_t));
				}
				else
				{
					ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
					streamType = AudioManager.STREAM_NOTIFICATION;
					streamVolume = audioManager
							.getStreamVolume(streamType);

					Intent intent = new Intent(RingAndVolumeSettings.this,
							com.elvator.settings.SelectorWidget.class);
					intent.putExtra("NextValueWithLimit", true);
					intent.putExtra("SpecialForVoiceSize", true);
					intent.putExtra("Selectors", 1);
					intent.putExtra("StartValue1", 0);
					intent.putExtra("EndValue1", audioManager
							.getStreamMaxVolume(streamType));
					intent.putExtra("CurrentValue1", streamVolume);
					intent.putExtra("CounterPrompt1",
							getString(R.string.please_set_the_noti));
					intent.putExtra("SpecialForStreamType", streamType);
					startActivityForResult(intent, 71);
				}
				break;
			case R.string.alarm_volume://闹钟音量
				ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
				selectAlarmVolume();
				break;
			case R.string.slientmode://开启静音模式快捷按钮
				// The stored flag, not the current ringer mode, decides which way this toggle
				// goes.
				boolean slientMode = ConfigManager.getInstance().getBoolean("slientMode", false);
				try
				{
					if(!slientMode)
					{
						// A missing vibrate_in_silent setting counts as 1, so switching on chooses
						// vibrate mode unless the setting is explicitly 0.
						boolean isVibrate = 1 == Settings.System.getInt(getContentResolver(), 
								"vibrate_in_silent", 1);
						audioManager.setRingerMode(isVibrate
								? AudioManager.RINGER_MODE_VIBRATE
								: AudioManager.RINGER_MODE_SILENT);
						ConfigManager.getInstance().speak(
								getString(com.elvator.support.R.string.value_switch_on));
						// The flag is written only after setRingerMode returns. If it throws, the
						// flag keeps its old value and the warning below is spoken.
						ConfigManager.getInstance().setBoolean("slientMode", true);
					}
					else
					{
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						ConfigManager.getInstance().speak(
								getString(com.elvator.support.R.string.value_switch_off));
						ConfigManager.getInstance().setBoolean("slientMode", false);
					}
				}
				catch(Exception e)
				{
					ConfigManager.getInstance().speakWarning(getString(R.string.system_does_not_all));
				}
				// On every model except the one compared here, the resulting ringer mode is copied
				// into the "currentAudioProfileId" system setting, whether or not the toggle
				// succeeded.
				if(!"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(CommonUtils.getModel()))
					PermissionHelper.putSystemSetting(RingAndVolumeSettings.this, "currentAudioProfileId", audioManager.getRingerMode());
				// At level 0 the activity closes after the toggle; at deeper levels the list is
				// rebuilt so the row shows the new state.
				if(mCurrentLevel == 0) 
					finish();
				else
					refreshFragment();
				break;
			case R.string.volume_recover_to:
				selectRecoverVolume();
				break;
			case R.string.smsringtone:
				if(muteMode)
				{
					ConfigManager.getInstance().speakWarning(
							getString(R.string.unable_to_set_sms_r));
				}
				else
				{
					ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
					// Both fields must be set before the level is entered, because the refresher
					// loads rows for ringtoneType and the item handler passes ringtoneForSms on.
					ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					ringtoneForSms = true;
					// The same refresher fills both builder slots; each run clears mItemList and
					// reloads the rows, which also replaces ringtoneManager.
					ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(
							null,
							ringtoneItemClickListener,
							ringtoneListRefresher, ringtoneListRefresher);
					level.setStrings(getString(R.string.smsringtonesel_w), getString(R.string.smsringtonesel_w));
					notifyNewLevelEnter(RingAndVolumeSettings.this, level);
				}
				break;
			case R.string.notificationringtone:
				if(muteMode)
				{
					ConfigManager.getInstance().speakWarning(
							getString(R.string.unable_to_set_notif));
				}
				else
				{
					ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
					// This list uses the same type as the SMS list but leaves ringtoneForSms
					// false, so setRingtone tells the two apart only by that flag.
					ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(
							null,
							ringtoneItemClickListener,
							ringtoneListRefresher, ringtoneListRefresher);
					level.setStrings(getString(R.string.notificationringtonesel_w), getString(R.string.notificationringtonesel_w));
					notifyNewLevelEnter(RingAndVolumeSettings.this, level);
				}
				break;
			case R.string.phoneringtone:
			case R.string.phoneringtone_sim1:
			case R.string.phoneringtone_sim2:
				if(muteMode)
				{
					ConfigManager.getInstance().speakWarning(
							getString(R.string.unable_to_set_ringt));
				}
				else
				{
					ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
					// Only the SIM2 row selects type 8. The single-SIM and SIM1 rows both use
					// TYPE_RINGTONE.
					ringtoneType = index == R.string.phoneringtone_sim2 ? 8 : RingtoneManager.TYPE_RINGTONE;
					ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(
							null,
							ringtoneItemClickListener,
							ringtoneListRefresher, ringtoneListRefresher);
					level.setStrings(getString(R.string.phoneringtonesel_w), getString(R.string.phoneringtonesel_w));
					notifyNewLevelEnter(RingAndVolumeSettings.this, level);
				}
				break;
			case R.string.vibratemode: {
				ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
				ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(
						null,
						vibrateItemClickListener,
						vibrateListRefresher, vibrateListRefresher);
				level.setStrings(getString(R.string.vibratemodeset_w), getString(R.string.vibratemodeset_w));
				notifyNewLevelEnter(RingAndVolumeSettings.this, level);
			}
				break;
			case R.string.adjust_stream_ring_with_key: {
				//使用音量+/-直接调整铃声音量
				if(ConfigManager.getInstance().getBoolean("adjust_stream_ring_with_key_w", true))
				{
					ConfirmDialog.open(RingAndVolumeSettings.this,
							getString(R.string.when_enabled_press_1),
							new FullScreenDialog.onResultListener() {
								@Override
								public void onResult(boolean result) {
									if(result)
									{
										ConfigManager.getInstance().setBoolean("adjust_stream_ring_with_key_w", false);
										// Inside the dialog listener, this refers to the listener,
										// so the fragment is named explicitly.
										SettingsHelper.toggleSwitchItem("adjust_stream_ring_with_key", false, settingsFragment, item);
									}
								}
							});
				}
				else
					SettingsHelper.toggleSwitchItem("adjust_stream_ring_with_key", false, this, item);
			}	break;
			case R.string.use_max_volume: {
				// A property value of exactly 13, which is also the default, counts as off and
				// asks for confirmation before switching on. Any other value switches off at once;
				// the list shows the row as on only when the value is above 13.
				final int maxVolume = getSystemPropertyInt("persist.custom.max_volume", 13);
				if(maxVolume == 13) { //开启音量超频
					ConfirmDialog.open(RingAndVolumeSettings.this,
							getString(R.string.turning_on_volume_e),
							new FullScreenDialog.onResultListener() {
						@Override
						public void onResult(boolean result) {
							if(result) {
								setMaxVolume(maxVolume);
								ConfigManager.getInstance().speakWarning(getString(com.elvator.support.R.string.value_switch_on));
							}
						}
					});
				} else {
					setMaxVolume(maxVolume);
					ConfigManager.getInstance().speakWarning(getString(com.elvator.support.R.string.value_switch_off));
				}
			}	break;
			}
		}

		@Override
		public void fillListView(List<ListItem> itemList) {
			// Default 8. A stored 0 is shown with the close label instead of a number.
			final int volume = ConfigManager.getInstance().getInt("volume_recover_to", 8);
			itemList.add(new CommandItem(R.string.volume_recover_to, mContext.getString(R.string.volume_recover_to),
					volume == 0 ? getString(com.elvator.support.R.string.close) : String.valueOf(volume)));
			itemList.add(new CommandItem(R.string.adjust_stream_ring_with_key,
					mContext.getString(R.string.adjust_stream_ring_with_key), 
					ConfigManager.getInstance().getBoolean("adjust_stream_ring_with_key", false) ? 
					getString(com.elvator.support.R.string.switch_on) : 
					getString(com.elvator.support.R.string.close)));
			// The ringer mode is kept in ringerMode for the vibrate handler; the muteMode derived
			// here is replaced further down by the stored flag.
			ringerMode = audioManager.getRingerMode();
			muteMode = ringerMode != AudioManager.RINGER_MODE_NORMAL;
			int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			String vibrateString = null;
			switch (vibrateSetting)
			{
			case AudioManager.VIBRATE_SETTING_OFF:
				vibrateString = getString(R.string.never);
				break;
			case AudioManager.VIBRATE_SETTING_ON:
				// Both settings are read in one try block. If either is missing, vibrateInNormal
				// becomes -1 and only vibrate_in_silent decides the label. If vibrate_in_silent is
				// the missing one, it stays 0.
				int vibrateInNormal = 0;
				int vibrateInSilent = 0;
				try {
					vibrateInSilent = Settings.System.getInt(getContentResolver(), "vibrate_in_silent");
					vibrateInNormal = Settings.System.getInt(getContentResolver(), "vibrate_in_normal");
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
					vibrateInNormal = -1;
				}
				// Worked cases: silent 1 with normal missing gives always; silent 0 with normal 1
				// gives only non-silent; silent 1 with normal 0 gives only silent; both 0 gives
				// never.
				if (vibrateInNormal == -1) {
					vibrateString = vibrateInSilent == 1 ? getString(R.string.always)
							: getString(R.string.only_vibrate_in_non);
				}
				else if (vibrateInSilent == 1 && vibrateInNormal == 1) {
					vibrateString = getString(R.string.always);
				}
				else if (vibrateInNormal == 1) {
					vibrateString = getString(R.string.only_vibrate_in_non);
				}
				else if (vibrateInSilent == 1) {
					vibrateString = getString(R.string.only_vibrate_in_sil);
				}
				else {
					vibrateString = getString(R.string.never);
				}
				break;
			case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				vibrateString = getString(R.string.only_vibrate_in_sil);
				// ONLY_SILENT is upgraded to always when vibrate_in_normal is 1; a missing setting
				// keeps the only-silent label.
				try {
					if(Settings.System.getInt(getContentResolver(), "vibrate_in_normal") == 1)
						vibrateString = getString(R.string.always);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			itemList.add(new CommandItem(R.string.slientmode, getString(R.string.slientmode),
					muteMode ? getString(com.elvator.support.R.string.switch_on)
					: getString(com.elvator.support.R.string.close)));
			itemList.add(new CommandItem(R.string.vibratemode, getString(R.string.vibratemode), vibrateString));
			Uri uri;
			Ringtone ringtonePhone;
			String ringtoneNamePhone = "";
			// On models with this prefix, the URI stored under "phone_Ringtone" is the fallback
			// when the default ringtone cannot be loaded, and a deleted label replaces an empty
			// title.
			if (CommonUtils.getModel().startsWith("GiONEE_GiONEE GN600_")) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				String ringtonePhone_String = ConfigManager.getInstance().getString("phone_Ringtone", "");
				ringtonePhone = RingtoneManager
						.getRingtone(RingAndVolumeSettings.this, uri);
				if(ringtonePhone == null){
					Uri uri_1 = Uri.parse(ringtonePhone_String);
					ringtonePhone = RingtoneManager.getRingtone(
							RingAndVolumeSettings.this, uri_1);	
				}
				ringtoneNamePhone = ringtonePhone == null ? 
						getString(R.string.ringtone_deleted) : ringtonePhone.getTitle(RingAndVolumeSettings.this);
			}
			else
			{
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				ringtonePhone = RingtoneManager
						.getRingtone(RingAndVolumeSettings.this, uri);
				if(ringtonePhone == null)
					ringtonePhone = RingtoneManager
							.getRingtone(RingAndVolumeSettings.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				ringtoneNamePhone = ringtonePhone == null ? "" : ringtonePhone
						.getTitle(RingAndVolumeSettings.this);
			}
			
			// Dual-SIM devices read each SIM's URI by reflection, using SIM ids 0 and 1. Multi-SIM
			// devices reuse the default ringtone title for SIM1 and the type 8 default for SIM2.
			// All other devices get a single row.
			if(CommonUtils.isDualSimDevice()) {
				uri = getActualRingtoneUri(mContext, 0);
				ringtonePhone = RingtoneManager.getRingtone(RingAndVolumeSettings.this, uri);
				ringtoneNamePhone = ringtonePhone == null ? "" : ringtonePhone.getTitle(RingAndVolumeSettings.this);
				itemList.add(new CommandItem(R.string.phoneringtone_sim1, getString(R.string.phoneringtone_sim1), ringtoneNamePhone));
				uri = getActualRingtoneUri(mContext, 1);
				ringtonePhone = RingtoneManager.getRingtone(RingAndVolumeSettings.this, uri);
				ringtoneNamePhone = ringtonePhone == null ? "" : ringtonePhone.getTitle(RingAndVolumeSettings.this);
				itemList.add(new CommandItem(R.string.phoneringtone_sim2, getString(R.string.phoneringtone_sim2), ringtoneNamePhone));
			} else if(CommonUtils.isMultiSimDevice()) {
				itemList.add(new CommandItem(R.string.phoneringtone_sim1, getString(R.string.phoneringtone_sim1), ringtoneNamePhone));
				// ringtone type of the second SIM card
				uri = RingtoneManager.getDefaultUri(8);
				ringtonePhone = RingtoneManager.getRingtone(RingAndVolumeSettings.this, uri);
				ringtoneNamePhone = ringtonePhone == null ? "" : ringtonePhone.getTitle(RingAndVolumeSettings.this);
				itemList.add(new CommandItem(R.string.phoneringtone_sim2, getString(R.string.phoneringtone_sim2), ringtoneNamePhone));
			}else{
				itemList.add(new CommandItem(R.string.phoneringtone, getString(R.string.phoneringtone), ringtoneNamePhone));
			}
			
			//Sms Ringtone
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The SMS tone URI is stored under "Sms_key_ringtone" and defaults to the default
			// notification URI. If the stored value is the unset marker or points to unavailable
			// media, the default is written back and used instead.
			String defaultNotifyUriString = ConfigManager.getInstance().getString("Sms_key_ringtone", uri.toString());
			Ringtone ringtoneForSms = null;
			if (!defaultNotifyUriString.equals("sms_key_ringtone_unset") && isRingtoneAvailable(mContext, Uri.parse(defaultNotifyUriString))) {
				ringtoneForSms = RingtoneManager.getRingtone(RingAndVolumeSettings.this, Uri.parse(defaultNotifyUriString));
			} else {
				ConfigManager.getInstance().setString("Sms_key_ringtone", uri.toString());
				ringtoneForSms = RingtoneManager.getRingtone(RingAndVolumeSettings.this, uri);
			}
			ringtoneNamePhone = ringtoneForSms == null ? "" : ringtoneForSms.getTitle(RingAndVolumeSettings.this);
			itemList.add(new CommandItem(R.string.smsringtone, getString(R.string.smsringtone), ringtoneNamePhone));
			
			//notification ringtone
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtoneForNotification = RingtoneManager.getRingtone(RingAndVolumeSettings.this, uri);
			if(ringtoneForNotification == null) {
				ringtoneForNotification = RingtoneManager.getRingtone(
						RingAndVolumeSettings.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			ringtoneNamePhone = ringtoneForNotification == null ? "" : ringtoneForNotification.getTitle(RingAndVolumeSettings.this);
			itemList.add(new CommandItem(R.string.notificationringtone, getString(R.string.notificationringtone), ringtoneNamePhone));
			
			// From here on muteMode is the stored flag. The volume rows below and later click
			// checks rely on this value, not on the ringer mode read above.
			muteMode = ConfigManager.getInstance().getBoolean("slientMode", false);
			
			// Rows are appended in the order of volumeItems, and each case decides whether its row
			// appears.
			for(int i = 0; i < volumeItems.length; ++i) {
				switch(volumeItems[i]) {
				case R.string.phone_volume:
					if(muteMode) {
						itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]) + getString(R.string.mute_mode)));
					}
					else {
						itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]),
								String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_RING))));
					}
					break;
				case R.string.media_volume: {
					int value = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Streams with a maximum of 100 or more are shown in tenths. For example, a
					// maximum of 150 and a level of 73 show as 7, matching the scale
					// selectMediaVolume offers.
					if (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) >= 100)
						value /= 10;
					itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]), String.valueOf(value)));
				}	break;
				case R.string.notification_volume:
				{
					// This row appears only below API 21. From API 21 on, request 71 copies the
					// ring volume onto the notification stream.
					if (Build.VERSION.SDK_INT < 21) {
						if(muteMode)
							itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]) + getString(R.string.mute_mode)));
						else
							itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]),
									String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION))));
					}
				}	break;
				case R.string.alarm_volume:
					itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]),
							String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ALARM))));
					break;
				case R.string.accessibility_volume:
					if(ConfigManager.getInstance().readBoolean("isAccessibilityVolumeEnable", false)) {
						itemList.add(new CommandItem(volumeItems[i], getString(volumeItems[i]),
								String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY))));
					}
					break;
				}
			}
			//超频
			if(CommonUtils.isMaxVolumeSupported()) {
				// The boost row also needs ro.sys.swversion above 11; a missing property reads as
				// 0 and hides the row.
				int swver = getSystemPropertyInt("ro.sys.swversion", 0);
				if(swver > 11) itemList.add(new CommandItem(R.string.use_max_volume, getString(R.string.use_max_volume),
						getSystemPropertyInt("persist.custom.max_volume", 13) > 13 ? getString(com.elvator.support.R.string.switch_on)
						: getString(com.elvator.support.R.string.close)));
			}
		}
	};

	/**
	 * Gives the manager's URI at cursor position i, or defaultUri when the manager returns null.
	 * ringtoneManager must already have been loaded by loadRingtoneList so positions match the
	 * shown rows.
	 */
	private Uri resolveRingtoneUri(int n, int i, Uri defaultUri) {
		Uri uri = ringtoneManager.getRingtoneUri(i);
		if(uri == null) uri = defaultUri;
		return uri;
	}
	
	/**
	 * The method is looked up by reflection. Any failure, including its absence, prints the stack
	 * trace and returns null, which callers turn into an empty title.
	 */
	public static Uri getActualRingtoneUri(Context context, int simId) {
		Uri uri = null;
		try {
			Method method = RingtoneManager.class.getDeclaredMethod("getActualRingtoneUriBySubId", Context.class, int.class);
			uri = (Uri) method.invoke(null, context, simId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * A failure here is only logged: no warning is spoken, and the caller still finishes the
	 * selection.
	 */
	private void setActualRingtoneUri(Context context, int simId, Uri uri) {
		try {
			Method method = RingtoneManager.class.getDeclaredMethod("setActualRingtoneUriBySubId", Context.class, int.class, Uri.class);
			method.invoke(null, context, simId, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new manager is created on every load so that later getRingtone and getRingtoneUri
	 * positions match the rows just added. Cursor column 1 holds the title. The extra entry is
	 * appended last, so an empty cursor leaves only that entry, at index 0.
	 */
	private void loadRingtoneList(int ringtoneType) {
		ringtoneManager = new RingtoneManager(this);
		ringtoneManager.setType(ringtoneType);
		Cursor cursor = ringtoneManager.getCursor();

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				mItemList.add(new RingtoneItem(i++, cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		mItemList.add(new RingtoneItem(i++, getString(R.string.more_ringtones)));
	}

	private AdapterView.OnItemClickListener ringtoneItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The final row opens the file browser with request 70, which applies the chosen file
			// in onActivityResult.
			if (position == mItemList.size() - 1)// 选择更多铃声
			{
				ConfigManager.getInstance().speak(getString(com.elvator.support.R.string.enter));
				Intent intent = new Intent(RingAndVolumeSettings.this,
						FileExplorer.class);
				intent.putExtra("InvokeType", 1);
				startActivityForResult(intent, 70);
			} else {
				// On dual-SIM devices, ringtone types 1 and 8 write a per-SIM URI: SIM id 1 for
				// type 8 and 0 otherwise, falling back to the default ringtone URI.
				if((ringtoneType == 8 || ringtoneType == 1) && CommonUtils.isDualSimDevice()) {
					Uri uri = resolveRingtoneUri(ringtoneType, position, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
					setActualRingtoneUri(mContext, ringtoneType == 8 ? 1 : 0, uri);
				} else {
					try {
						Uri uri = resolveRingtoneUri(ringtoneType, position, RingtoneManager.getDefaultUri(ringtoneType));
						CommonUtils.setRingtone(RingAndVolumeSettings.this,
								uri,
								ringtoneType, ringtoneForSms);
					} catch (Exception e) {
						ConfigManager.getInstance().speakWarning(getString(R.string.setting_failed_no));
					}
				}
				// Runs even after a failed setRingtone, so the list always closes once a choice is
				// made.
				finishRingtoneSelection();
			}

		}
	};

	private ListTouchFormActivity.ItemListBuilder ringtoneListRefresher = new ListTouchFormActivity.ItemListBuilder() {

		public void doSomethingWithItemList() {
			mItemList.clear();
			loadRingtoneList(ringtoneType);
		}
	};

	/**
	 * Row order of the vibrate sub-list; the click handler identifies each row by its string id,
	 * not by its position.
	 */
	private int[] vibrateOptions = { R.string.vibrate_always,
			R.string.vibrate_never, R.string.vibrate_only_silent,
			R.string.vibrate_unless };
	private ListTouchFormActivity.ItemListBuilder vibrateListRefresher = new ListTouchFormActivity.ItemListBuilder() {

		public void doSomethingWithItemList() {
			mItemList.clear();
			for (int i = 0; i < vibrateOptions.length; i++)
				mItemList.add(new CommandItem(vibrateOptions[i],
						getString(vibrateOptions[i])));
		}
	};
	/**
	 * Order of the volume rows in the top-level list.
	 */
	private int[] volumeItems = { R.string.phone_volume,
			R.string.media_volume, R.string.alarm_volume, R.string.notification_volume, R.string.accessibility_volume };
	
	private AdapterView.OnItemClickListener vibrateItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int index = ((CommandItem)mItemList.get(position)).cmdStrId;
			// Uses the ringerMode captured by the last fillListView, not a fresh read.
			muteMode = ringerMode != AudioManager.RINGER_MODE_NORMAL;
			// the silent-mode value also serves as the ringer mode while muted
			int vibrateInSilent = 1;
			int vibrateInNormal;
			int vibrateSetting = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
			// Mapping of (silent, normal, setting): always is (1, 1, ON), never is (0, 0, OFF),
			// only silent is (1, 0, ONLY_SILENT), unless silent is (0, 1, ON). The final else
			// branch covers always.
			if(index == R.string.vibrate_unless) {
				vibrateInNormal = 1;
				vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
				vibrateInSilent = 0;
			} else if(index == R.string.vibrate_never) {
				vibrateInNormal = 0;
				vibrateSetting = AudioManager.VIBRATE_SETTING_OFF;
				vibrateInSilent = 0;
			} else if(index == R.string.vibrate_only_silent) {
				vibrateInNormal = 0;
			} else {
				vibrateInNormal = 1;
				vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
			}
			PermissionHelper.putSystemSetting(RingAndVolumeSettings.this, "vibrate_in_silent", vibrateInSilent);
			PermissionHelper.putSystemSetting(RingAndVolumeSettings.this, "vibrate_in_normal", vibrateInNormal);
			if (muteMode)
			{	
				// With the platform constants, 1 selects RINGER_MODE_VIBRATE and 0 selects
				// RINGER_MODE_SILENT.
				audioManager.setRingerMode(vibrateInSilent);
			}
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateSetting);
			ConfigManager.getInstance().speakWarning(
					getString(index) + getString(R.string.vibration));
			
			notifyBackToPreviousLevel(RingAndVolumeSettings.this);
		}
	};
	
	/**
	 * Returns false for null and true below API 11 or for internal media URIs, without a query.
	 * Other URIs must resolve to a row with a non-empty DATA path; an empty cursor or any
	 * exception returns false.
	 */
	public static boolean isRingtoneAvailable(Context context, Uri uri) {
		if(uri == null) return false;
		if(Build.VERSION.SDK_INT < 11) return true;
		else if(uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()))
			return true;
		try {
			Cursor cursor = context.getContentResolver().query(uri, 
					new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				return dataPath != null && !"".equals(dataPath);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Used by launch mode 5. Only RINGER_MODE_SILENT blocks here, so vibrate mode still opens the
	 * picker. A false return tells the caller to finish; isvoice chooses between speak and
	 * speakWarning.
	 */
	private boolean selectPhoneVolume(boolean isvoice) {
		ringerMode = audioManager.getRingerMode();
		muteMode = ringerMode == AudioManager.RINGER_MODE_SILENT;
		if(muteMode)
		{
			if (isvoice)
				ConfigManager.getInstance().speak(
						getString(R.string.mute_mode_unable_t_1));
			else
				ConfigManager.getInstance().speakWarning(
						getString(R.string.mute_mode_unable_t_1));
			return false;
		}
		else
		{
			streamType = AudioManager.STREAM_RING;
			streamVolume = audioManager
					.getStreamVolume(streamType);

			Intent intent = new Intent(RingAndVolumeSettings.this,
					com.elvator.settings.SelectorWidget.class);
			intent.putExtra("NextValueWithLimit", true);
			intent.putExtra("SpecialForVoiceSize", true);
			intent.putExtra("Selectors", 1);
			intent.putExtra("StartValue1", 0);
			intent.putExtra("EndValue1", audioManager
					.getStreamMaxVolume(streamType));
			intent.putExtra("CurrentValue1", streamVolume);
			intent.putExtra("CounterPrompt1",
					getString(R.string.please_set_the_ring));
			intent.putExtra("SpecialForStreamType", streamType);
			startActivityForResult(intent, 71);
			return true;
		}
	}
	
	/**
	 * Reads a hidden platform property class by reflection. Any failure returns defValue, so
	 * callers see the default whenever lookup fails.
	 */
	public static int getSystemPropertyInt(String property, int defValue) {
		try {
			Class  seClz = Class.forName("android.os.SystemProperties");
	        Method getInt  = seClz.getMethod("getInt", new Class[]{String.class, int.class});
	        return (Integer)getInt.invoke(null, property, defValue);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	/**
	 * Any previous preview is always stopped first. In mute mode nothing new plays.
	 */
	private void playRingtone(int i) {
		if (muteMode) {
			if (ringtone != null) {
				ringtone.stop();
				ringtone = null;
			}
		} else {
			if (ringtone != null) {
				ringtone.stop();
				ringtone = null;
			}

			ringtone = getRingtone(ringtoneType, i);
			if (ringtone != null)
				ringtone.play();
		}
	}

	/**
	 * Looks up position i in the manager loaded by loadRingtoneList.
	 */
	private Ringtone getRingtone(int ringtoneType, int i) {
		return ringtoneManager.getRingtone(i);
	}
	
	/**
	 * Rebuilds the list right after the call so the boost row is redrawn.
	 */
	private void setMaxVolume(int maxVolume) {
		audioManager.setStreamVolume(Integer.MAX_VALUE, maxVolume, 0);
		settingsFragment.refreshFragment();
	}

	/**
	 * Same flow as the ring picker: the saved stream and level let request 71 restore them on
	 * cancel.
	 */
	private void selectAlarmVolume() {
		streamType = AudioManager.STREAM_ALARM;
		streamVolume = audioManager
				.getStreamVolume(streamType);
		Intent intent = new Intent(RingAndVolumeSettings.this,
				com.elvator.settings.SelectorWidget.class);
		intent.putExtra("NextValueWithLimit", true);
		intent.putExtra("SpecialForVoiceSize", true);
		intent.putExtra("Selectors", 1);
		intent.putExtra("StartValue1", 0);
		intent.putExtra("EndValue1", audioManager
				.getStreamMaxVolume(streamType));
		intent.putExtra("CurrentValue1", streamVolume);
		intent.putExtra("CounterPrompt1",
				getString(R.string.please_set_the_alarm_vol));
		intent.putExtra("SpecialForStreamType", streamType);
		startActivityForResult(intent, 71);
	}

	private void selectMediaVolume() {
		streamType = AudioManager.STREAM_MUSIC;
		streamVolume = audioManager
				.getStreamVolume(streamType);// 获取当前值
		Intent intent = new Intent(RingAndVolumeSettings.this,
				SelectorWidget.class);
		intent.putExtra("NextValueWithLimit", true);
		intent.putExtra("SpecialForVoiceSize", true);
		intent.putExtra("Selectors", 1);
		intent.putExtra("StartValue1", 0);
		int maxValue = audioManager.getStreamMaxVolume(streamType);
		int setValue;
		// Large ranges are offered in tenths. For example, a maximum of 150 and a current level of
		// 73 become a range of 0 to 15 with 7 selected.
		if (maxValue >= 100) {
			maxValue /= 10;
			setValue = streamVolume / 10;
		} else
			setValue = streamVolume;
		intent.putExtra("EndValue1", maxValue);
		intent.putExtra("CurrentValue1", setValue);
		intent.putExtra("CounterPrompt1",
				getString(R.string.please_set_media_vo));
		intent.putExtra("SpecialForStreamType", streamType);
		startActivityForResult(intent, 71);
	}

	/**
	 * Shared by onCreate and onNewIntent; isOnCreate limits the mode 1 relaunch to creation.
	 */
	private void handleLaunchIntent(Intent intent, boolean isOnCreate)
	{
		launchMode = intent.getIntExtra("LaunchMode", 1);
		switch(launchMode) {
		case 1: {
			// Mode 1 on creation restarts this class in another package, chosen by dual-SIM
			// status, as a new cleared task, then finishes. The in-process screen is used only if
			// that start throws.
			if(isOnCreate) {
				try {
					Intent intent1 = new Intent();
					String clzNm = CommonUtils.isDualSimDevice() ? "com.elvator.dmoption" : "com.elvator.phonepackage.kc";
					intent1.setClassName(clzNm, RingAndVolumeSettings.class.getName());
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent1);
					finish();
				} catch(Exception e) {
					e.printStackTrace();
					// An "enterSetting" extra naming a SettingKey opens that setting directly, as
					// if its row had been clicked, without entering the top-level list.
					String enterSetting = getIntent().getStringExtra("enterSetting");
					if (!TextUtils.isEmpty(enterSetting)) {
						SettingKey key = SettingKey.valueOf(enterSetting);
						CommandItem item = null;
						switch (key) {
						case S544: {
							item = new CommandItem(R.string.phoneringtone_sim1,
									getString(R.string.phoneringtone_sim1));
						}
							break;
						case S545: {
							item = new CommandItem(R.string.phoneringtone_sim2,
									getString(R.string.phoneringtone_sim2));
						}
							break;
						case S5441:
							item = new CommandItem(R.string.phoneringtone,
									getString(R.string.phoneringtone));
							break;
						case S543:
							item = new CommandItem(R.string.vibratemode,
									getString(R.string.vibratemode));
							break;
						case S542:
							item = new CommandItem(R.string.slientmode,
									getString(R.string.slientmode));
							break;
						case S547: {
							item = new CommandItem(R.string.notificationringtone, getString(R.string.notificationringtone));
						}
							break;
						case S546:
							item = new CommandItem(R.string.smsringtone, getString(R.string.smsringtone));
							break;
						default:
							break;
						}
						// Returning here skips enter, so the shortcut opens only the chosen
						// setting.
						settingsFragment.onCmdItemClicked(item);
						return;
					}
					enter(settingsFragment);
				}
			}
		}
			break;
		case 5:
			// Mode 5 opens the ring volume picker with no list and closes the activity when the
			// ringer is silent and the picker cannot open.
			ifPlayEnterStringOnResume = false;
			if (!selectPhoneVolume(true)) {
				finish();
			}
			break;
		case 4:
			// Mode 4 opens the media volume picker directly.
			ifPlayEnterStringOnResume = false;
			selectMediaVolume();
			break;
		default:
			ifPlayEnterStringOnResume = false;
			break;
		}
	}
	
	/**
	 * Idempotent: it is safe to call with no preview playing, so back, destroy and
	 * finishRingtoneSelection all call it.
	 */
	public void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 70 is the file browser, 71 the stream volume pickers, 72 the
		// accessibility volume screen, and 73 the recover-volume picker.
		switch (requestCode) {
		case 70:
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("FilePathName");
				if (filePath != null) {
					// Dual-SIM types 1 and 8 store a file URI per SIM; other cases pass the raw
					// path to CommonUtils.setRingtone.
					if((ringtoneType == 8 || ringtoneType == 1) && CommonUtils.isDualSimDevice()) {
						File sourceFile = new File(filePath);
						Uri uri = Uri.fromFile(sourceFile);
						setActualRingtoneUri(mContext, ringtoneType == 8 ? 1 : 0, uri);
					} else {
						try {
							CommonUtils.setRingtone(this,
									filePath,
									ringtoneType, ringtoneForSms);
						} catch (Exception e) {
							ConfigManager.getInstance().speakWarning(getString(R.string.setting_failed_no));
						}
					}
					finishRingtoneSelection();
				}
			}
			break;
		case 71:
			if (resultCode == RESULT_OK)
				ConfigManager.getInstance().speak(
						getString(R.string.set_successfully));
			else {
				// Any non-OK result puts the saved stream back to the level it had before the
				// picker opened.
				audioManager.setStreamVolume(streamType, streamVolume, 0);
				ConfigManager.getInstance().speak(getString(R.string.unset));
			}
			// keep the notification volume in line with the ring volume
			if (streamType == AudioManager.STREAM_RING && Build.VERSION.SDK_INT >= 21) {
				// Runs for both OK and cancel, using the ring volume as it stands after any
				// restore.
				audioManager.setStreamVolume(
						AudioManager.STREAM_NOTIFICATION,
						audioManager.getStreamVolume(streamType), 0);
			}
			// Direct modes 4 and 5 close after the picker unless a new intent has arrived; in list
			// mode, only a successful result rebuilds the list.
			if(launchMode == 4 || launchMode == 5) {
				if (!fromNewIntent)
					finish();
			}
			else if(resultCode == RESULT_OK)
				settingsFragment.refreshFragment();
			break;
		case 72: //无障碍音量
			settingsFragment.refreshFragment();
			break;
		case 73:
			if(resultCode == RESULT_OK) {
				// The chosen value is stored as is; fillListView shows a 0 with the close label.
				int volume = data.getIntExtra("SelectResult1", 0);
				ConfigManager.getInstance().setInt("volume_recover_to", volume);
				settingsFragment.refreshFragment();
			}
			break;
		}
	}
	
	private void finishRingtoneSelection() {
		// Clearing the SMS flag keeps a later notification list from being treated as the SMS
		// list; the preview stops before the level is left.
		if(ringtoneForSms) ringtoneForSms = !ringtoneForSms;
		stopRingtone();
		back();
	}

	/**
	 * The range uses the media maximum, scaled to tenths as in selectMediaVolume, but no stream
	 * type is sent. Request 73 only stores the value and does not change any stream.
	 */
	private void selectRecoverVolume() {
		Intent intent = new Intent(this, SelectorWidget.class);
		intent.putExtra("NextValueWithLimit", true);
		intent.putExtra("Selectors", 1);
		intent.putExtra("StartValue1", 0);
		final int volume = ConfigManager.getInstance().getInt("volume_recover_to", 8);
		final int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		intent.putExtra("EndValue1", maxVolume >= 100 ? maxVolume / 10 : maxVolume);
		intent.putExtra("CurrentValue1", volume);
		intent.putExtra("CounterPrompt1",
				getString(R.string.please_set_the_medi));
		intent.putExtra("recover", true);
		startActivityForResult(intent, 73);
	}

	@Override
	public void onBackPressed() {
		stopRingtone();
		if(mCurrentLevel <= 1)
			super.onBackPressed();
		else {
			ConfigManager.getInstance().speak(getString(R.string.back));
			notifyBackToPreviousLevel(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// audioManager must exist before handleLaunchIntent, because modes 4 and 5 read stream
		// volumes at once.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		handleLaunchIntent(getIntent(), true);
	}

	@Override
	protected void onDestroy() {
		// Stops any playing preview so it does not outlive the activity.
		stopRingtone();
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Set before handling, so a picker opened for this intent does not finish the activity
		// when it returns.
		fromNewIntent  = true;
		handleLaunchIntent(intent, false);
	}
}
