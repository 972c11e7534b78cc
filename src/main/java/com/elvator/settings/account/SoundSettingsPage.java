/*
 * Builds the sound settings list and handles taps on its rows. fillSettingListItemMap reads the
 * ringer mode, vibrate settings, ringtone titles, stream volumes and app config, and puts one
 * CommandItem per row into the map, keyed by SettingKey. onCmdItemClicked either refuses
 * ring-related rows while the stored silent flag is set, opens a selector for a volume (request
 * codes 71, 72, 73), or starts RingAndVolumeSettings at the matching entry. onActivityResult
 * stores the chosen restore level or confirms or undoes a volume change, then refreshes the page.
 * volumeStreamType and savedVolume are written when request 71 starts and read when its result
 * comes back, so that result depends on the click that started it.
 */
package com.elvator.settings.account;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.settings.SelectorWidget;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.RingAndVolumeSettings;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.Map;

public class SoundSettingsPage extends SettingListFragment {

	/**
	 * Field initializers run after super(activity) returns, so this relies on mActivity already
	 * being set by the superclass constructor.
	 */
	private final AudioManager audioManager = (AudioManager) mActivity.getSystemService(mActivity.AUDIO_SERVICE);
	/**
	 * Stream chosen by the last ring, media or alarm volume click; onActivityResult uses it to
	 * restore or sync volumes for request 71.
	 */
	private int volumeStreamType;
	/**
	 * Volume of volumeStreamType captured just before the selector opens, written back if the
	 * selector is cancelled.
	 */
	private int savedVolume;
	/**
	 * Set twice while the list is filled; the last value comes from the "slientMode" config flag
	 * and gates ring-related clicks in onCmdItemClicked.
	 */
	private boolean slientMode;

	public SoundSettingsPage(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.soundsetting_w);
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
		// Defaults to 8 when never stored; a stored 0 is shown with the "close" label instead of a
		// number.
		int volume_recover_to = ConfigManager.getInstance().getInt("volume_recover_to", 8);
		map.put(SettingKey.S540, new CommandItem(R.string.volume_recover_to, mActivity.getString(R.string.volume_recover_to), volume_recover_to == 0 ? mActivity.getString(com.elvator.support.R.string.close) : String.valueOf(volume_recover_to)));
		map.put(SettingKey.S541, new CommandItem(R.string.adjust_stream_ring_with_key, mActivity.getString(R.string.adjust_stream_ring_with_key), 
				ConfigManager.getInstance().getBoolean("adjust_stream_ring_with_key", false) ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close)));
		// Vibrate and silent ringer modes both count as silent here; this value only drives the
		// S542 row and is replaced further down.
		slientMode = (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
		String vibratemode=null;
		// Maps the ringer vibrate setting to one label; any other value leaves vibratemode null
		// for the S543 row.
		switch(audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)){
			case AudioManager.VIBRATE_SETTING_OFF:
				vibratemode=mActivity.getString(R.string.never);
				break;
			case AudioManager.VIBRATE_SETTING_ON:
				// -1 marks vibrate_in_normal as not read. If VIBRATE_IN_SILENT is missing, the
				// exception skips the second read as well, so ringmode stays -1.
				int ringmode=-1;
				int notifymode=0;
				try {
					notifymode = Settings.System.getInt(mActivity.getContentResolver(),Settings.System.VIBRATE_IN_SILENT);
					ringmode = Settings.System.getInt(mActivity.getContentResolver(), "vibrate_in_normal");
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				// Without a normal-mode value only the silent flag decides: silent=1 gives
				// "always", anything else gives "only vibrate in non-silent".
				if(ringmode==-1) {
					vibratemode = notifymode==1?mActivity.getString(R.string.always):mActivity.getString(R.string.only_vibrate_in_non);
				}
				else {
					// Both 1 gives "always", ring=1 alone gives "only in non-silent", notify=1
					// alone gives "only in silent", and both 0 gives "never".
					vibratemode = notifymode==1&&ringmode==1?mActivity.getString(R.string.always):ringmode==1?mActivity.getString(R.string.only_vibrate_in_non):notifymode==1?mActivity.getString(R.string.only_vibrate_in_sil):mActivity.getString(R.string.never);
				}
				break;
			case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				vibratemode=mActivity.getString(R.string.only_vibrate_in_sil);
				try {
					// A vibrate_in_normal of 1 upgrades "only in silent" to "always"; if the
					// setting is missing, the silent-only label stays.
					if(Settings.System.getInt(mActivity.getContentResolver(), "vibrate_in_normal")==1) vibratemode=mActivity.getString(R.string.always);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		map.put(SettingKey.S542, new CommandItem(R.string.slientmode, mActivity.getString(R.string.slientmode),
				slientMode ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close)));
		map.put(SettingKey.S543, new CommandItem(R.string.vibratemode, mActivity.getString(R.string.vibratemode), vibratemode));

		String model = CommonUtils.getDeviceModel();
		Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		String ringtone = "";
		// For device models that match this prefix, a missing default ringtone falls back to the
		// stored "phone_Ringtone" URI and shows a "ringtone deleted" label if that also fails.
		if (model.startsWith("GiONEE_GiONEE GN600_")) {
			String uri = ConfigManager.getInstance().getString("phone_Ringtone", "");
			Ringtone defaultRingtone = RingtoneManager.getRingtone(mActivity, defaultRingtoneUri);
			if (defaultRingtone == null) {
				defaultRingtone = RingtoneManager.getRingtone(mActivity, Uri.parse(uri));
			}
			ringtone = defaultRingtone == null ? mActivity.getString(R.string.ringtone_deleted)
					: defaultRingtone.getTitle(mActivity);
		} else {
			Ringtone defaultRingtone = RingtoneManager.getRingtone(mActivity, defaultRingtoneUri);
			if (defaultRingtone == null) {
				defaultRingtone = RingtoneManager.getRingtone(mActivity, defaultRingtoneUri);
			}
			// Other models show an empty title when no ringtone resolves.
			ringtone = (defaultRingtone == null ? "" : defaultRingtone.getTitle(mActivity));
		}
		// Picks one of three row layouts. Dual-SIM devices read each slot's own ringtone URI.
		// Devices with a second-SIM ringtone reuse the shared ringtone for SIM1. All other devices
		// get the single S5441 row.
		if (CommonUtils.isDualSimDevice()) {
			
			String ringtonestr0 = "";
			Uri uri0 = RingAndVolumeSettings.getActualRingtoneUri(mActivity, 0);
			Ringtone defaultringtone0 = RingtoneManager.getRingtone(mActivity, uri0);
			if(defaultringtone0==null)ringtonestr0 = ""; else ringtonestr0 = defaultringtone0.getTitle(mActivity);
			map.put(SettingKey.S544, new CommandItem(R.string.phoneringtone_sim1, mActivity.getString(R.string.phoneringtone_sim1), ringtonestr0));
			
			String ringtonestr1 = "";
			Uri uri1 = RingAndVolumeSettings.getActualRingtoneUri(mActivity, 1);
			Ringtone defaultringtone1 = RingtoneManager.getRingtone(mActivity, uri1);
			if(defaultringtone1==null)ringtonestr1 = ""; else ringtonestr1 = defaultringtone1.getTitle(mActivity);
			map.put(SettingKey.S545, new CommandItem(R.string.phoneringtone_sim2, mActivity.getString(R.string.phoneringtone_sim2), ringtonestr1));
			
		} else if (CommonUtils.hasSecondSimRingtone()) {
			
			map.put(SettingKey.S544, new CommandItem(R.string.phoneringtone_sim1, mActivity.getString(R.string.phoneringtone_sim1), ringtone));
			
            String ringtonestr1 = "";
            // Ringtone type of the second SIM card
            Uri uri1 = RingtoneManager.getDefaultUri(8);
            Ringtone defaultringtone1 = RingtoneManager.getRingtone(mActivity, uri1);
            if(defaultringtone1==null)ringtonestr1 = ""; else ringtonestr1 = defaultringtone1.getTitle(mActivity);
			map.put(SettingKey.S545, new CommandItem(R.string.phoneringtone_sim2, mActivity.getString(R.string.phoneringtone_sim2), ringtonestr1));
			
		} else {
			
			map.put(SettingKey.S5441, new CommandItem(R.string.phoneringtone, mActivity.getString(R.string.phoneringtone), ringtone));
			
		}
		
		final Uri defaultsmsringtone_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// 获取短信即时铃声
		String smsringtone= ConfigManager.getInstance().getString("Sms_key_ringtone",defaultsmsringtone_uri.toString());
		Ringtone smsringtone1=null;
		// The "sms_key_ringtone_unset" marker or an unavailable URI resets the stored value to the
		// default notification URI, so filling the list can write config.
		if(!smsringtone.equals("sms_key_ringtone_unset")&&RingAndVolumeSettings.isRingtoneAvailable(mActivity,Uri.parse(smsringtone))) {
			smsringtone1 = RingtoneManager.getRingtone(mActivity, Uri.parse(smsringtone));
		}else {
			ConfigManager.getInstance().putString("Sms_key_ringtone",defaultsmsringtone_uri.toString());
			smsringtone1 = RingtoneManager.getRingtone(mActivity, defaultsmsringtone_uri);
		}
		String smsringtonestr=smsringtone1==null?"":smsringtone1.getTitle(mActivity);
		map.put(SettingKey.S546, new CommandItem(R.string.smsringtone, mActivity.getString(R.string.smsringtone), smsringtonestr));
		
		// The notification row always shows the system default notification ringtone, not the
		// stored SMS value.
		Ringtone defaultringtone = RingtoneManager.getRingtone(mActivity, defaultsmsringtone_uri);
		if(defaultringtone==null) defaultringtone =  RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		String r = (defaultringtone == null ? "" : defaultringtone.getTitle(mActivity));
		map.put(SettingKey.S547, new CommandItem(R.string.notificationringtone, mActivity.getString(R.string.notificationringtone), r));

		// The config flag replaces the ringer-mode result. While it is set, the ring volume row
		// shows a mute suffix and no number.
		slientMode = ConfigManager.getInstance().getBoolean("slientMode", false);
		if (slientMode) {
			map.put(SettingKey.S548, new CommandItem(R.string.phone_volume, mActivity.getString(R.string.phone_volume) + mActivity.getString(R.string.mute_mode)));
		} else {
			map.put(SettingKey.S548, new CommandItem(R.string.phone_volume, mActivity.getString(R.string.phone_volume),
					String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_RING))));
		}

		int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxMediaVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Large media ranges are shown in tenths using integer division, e.g. max 150 and current
		// 73 display 7.
		mediaVolume = maxMediaVolume >= 100 ? mediaVolume / 10 : mediaVolume;
		map.put(SettingKey.S549, new CommandItem(R.string.media_volume, mActivity.getString(R.string.media_volume), String.valueOf(mediaVolume)));
		map.put(SettingKey.S550, new CommandItem(R.string.alarm_volume, mActivity.getString(R.string.alarm_volume), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ALARM))));
		// The accessibility volume row appears only when this config flag is true.
		if(ConfigManager.getInstance().readBoolean("isAccessibilityVolumeEnable",false)) {
			map.put(SettingKey.S710, new CommandItem(R.string.accessibility_volume, mActivity.getString(R.string.accessibility_volume), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY))));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result does nothing and does not refresh the list, except for the
		// volume selector (71), whose cancel restores the volume saved before it opened.
		if (resultCode == Activity.RESULT_OK || requestCode == 71) {
			// Reached only with RESULT_OK, because only request 71 passes the check on a cancelled
			// result; the selected value is stored unscaled.
			if (requestCode == 73) {
				final int index = data.getIntExtra("SelectResult1", 0);
				ConfigManager.getInstance().putInt("volume_recover_to", index);
			} else if (requestCode == 71) {
				if (resultCode == Activity.RESULT_OK) {
					ConfigManager.getInstance().showMessage(mActivity.getString(R.string.set_successfully));
				} else {
					// On cancel, the volume recorded before the selector opened is written back,
					// undoing any change made while it was open.
					audioManager.setStreamVolume(volumeStreamType, savedVolume, 0);
					ConfigManager.getInstance().showMessage(mActivity.getString(R.string.unset));
				}
				// Keep the notification volume in line with the ring volume
				if (volumeStreamType == AudioManager.STREAM_RING && Build.VERSION.SDK_INT >= 21) {
					// Runs after both OK and cancel, so the notification stream follows whatever
					// ring volume is now in effect.
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamVolume(volumeStreamType), 0);
				}
			} else if (requestCode != 72) {
				// Unknown request codes return without refreshing; 72 gets no handling beyond a
				// refresh.
				return;
			}

			refreshFragment();
		}
	}

	@Override
	public void onCmdItemClicked(final CommandItem item) {
		// Depends on the flag left by the last fill, so taps made before the list is filled see
		// false.
		if (slientMode) {
			switch (item.cmdStrId) {
			case R.string.phone_volume:
				ConfigManager.getInstance().showWarning(mActivity.getString(R.string.mute_mode_unable_t_1));
				return;
			case R.string.phoneringtone:
			case R.string.phoneringtone_sim1:
			case R.string.phoneringtone_sim2:
				ConfigManager.getInstance().showWarning(mActivity.getString(R.string.unable_to_set_ringt));
				return;
			case R.string.notificationringtone:
				ConfigManager.getInstance().showWarning(mActivity.getString(R.string.unable_to_set_notif));
				return;
			case R.string.smsringtone:
				ConfigManager.getInstance().showWarning(mActivity.getString(R.string.unable_to_set_sms_r));
				return;
			}
		}

		Intent intent;
		switch (item.cmdStrId) {
		case R.string.phone_volume:
		case R.string.media_volume:
		case R.string.alarm_volume:
		case R.string.accessibility_volume:
			// Accessibility volume goes to an action in the app's own package under request 72; no
			// saved volume is kept, so nothing is restored for it.
			if (item.cmdStrId == R.string.accessibility_volume) {
				intent = new Intent("com.elvator.phoneapp.action.adjustaccessibilityvolume");
				intent.setPackage("com.elvator.phoneapp.kc");
				mActivity.startActivityForResult(intent, 72);
			} else {
				if (item.cmdStrId == R.string.alarm_volume) {
					volumeStreamType = AudioManager.STREAM_ALARM;
				} else if (item.cmdStrId == R.string.media_volume) {
					volumeStreamType = AudioManager.STREAM_MUSIC;
				} else if (item.cmdStrId == R.string.phone_volume) {
					volumeStreamType = AudioManager.STREAM_RING;
				}

				// Must be read before the selector starts so that a cancelled request 71 can
				// restore it.
				savedVolume = audioManager.getStreamVolume(volumeStreamType);
				if (item.cmdStrId == R.string.media_volume) {
					intent = new Intent(mActivity, com.elvator.settings.SelectorWidget.class);
				} else {
					intent = new Intent(mActivity, SelectorWidget.class);
				}
				intent.putExtra("NextValueWithLimit", true);
				intent.putExtra("SpecialForVoiceSize", true);
				intent.putExtra("Selectors", 1);
				intent.putExtra("StartValue1", 0);
				int maxVolume = audioManager.getStreamMaxVolume(volumeStreamType);
				// Only the media volume is scaled down when its range is large
				if (item.cmdStrId == R.string.media_volume && maxVolume >= 100) {
					intent.putExtra("EndValue1", maxVolume / 10);
					intent.putExtra("CurrentValue1", savedVolume / 10);
				} else {
					intent.putExtra("EndValue1", maxVolume);
					intent.putExtra("CurrentValue1", savedVolume);
				}
				if (item.cmdStrId == R.string.alarm_volume) {
					intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_the_alarm_vol));
				} else if (item.cmdStrId == R.string.media_volume) {
					intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_media_vo));
				} else if (item.cmdStrId == R.string.phone_volume) {
					intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_the_ring));
				}
				intent.putExtra("SpecialForStreamType", volumeStreamType);
				mActivity.startActivityForResult(intent, 71);
			}
			break;
		case R.string.slientmode:
		case R.string.vibratemode:
		case R.string.phoneringtone:
		case R.string.phoneringtone_sim1:
		case R.string.phoneringtone_sim2:
		case R.string.smsringtone:
		case R.string.notificationringtone:
			// Maps the tapped row's string id to its SettingKey, whose name is passed as
			// enterSetting so the target opens at that entry.
			SparseArray<SettingKey> settingKeys = new SparseArray<>();
			settingKeys.put(R.string.slientmode, SettingKey.S542);
			settingKeys.put(R.string.vibratemode, SettingKey.S543);
			settingKeys.put(R.string.phoneringtone_sim1, SettingKey.S544);
			settingKeys.put(R.string.phoneringtone_sim2, SettingKey.S545);
			settingKeys.put(R.string.phoneringtone, SettingKey.S5441);
			settingKeys.put(R.string.smsringtone, SettingKey.S546);
			settingKeys.put(R.string.notificationringtone, SettingKey.S547);

			try {
				Intent intent1 = new Intent();
				// The target package depends on dual-SIM support, and the flags start it in a
				// fresh task. If starting fails, the catch opens the local class without those
				// flags.
				intent1.setClassName(CommonUtils.isDualSimDevice() ? "com.elvator.dmoption" : "com.elvator.phonepackage.kc",
						"com.elvator.settings.RingAndVolumeSettings");
				intent1.putExtra("enterSetting", settingKeys.get(item.cmdStrId).name());
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mActivity.startActivity(intent1);
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent1 = new Intent(mActivity, RingAndVolumeSettings.class);
				intent1.putExtra("enterSetting", settingKeys.get(item.cmdStrId).name());
				mActivity.startActivity(intent1);
			}
			break;
		case R.string.volume_recover_to:
			intent = new Intent(mActivity, com.elvator.settings.SelectorWidget.class);
			intent.putExtra("NextValueWithLimit", true);
			intent.putExtra("Selectors", 1);
			intent.putExtra("StartValue1", 0);
			// The current value is the stored level as is (default 8), while the end is the media
			// max scaled the same way the list shows it, e.g. 150 becomes 15.
			int volume_recover_to = ConfigManager.getInstance().getInt("volume_recover_to", 8);
			int maxMediaVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			maxMediaVolume = maxMediaVolume >= 100 ? maxMediaVolume / 10 : maxMediaVolume;
			intent.putExtra("EndValue1", maxMediaVolume);
			intent.putExtra("CurrentValue1", volume_recover_to);
			intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_the_medi));
			intent.putExtra("recover", true);
			mActivity.startActivityForResult(intent, 73);
			break;
		case R.string.adjust_stream_ring_with_key:
			// While the "_w" flag is true (its default), a confirmation dialog comes first.
			// Confirming clears the flag so later taps toggle at once; declining changes nothing.
			if(ConfigManager.getInstance().getBoolean("adjust_stream_ring_with_key_w", true)) {
				ConfirmDialog.open(this, mActivity.getString(R.string.when_enabled_press_1), confirmed -> {
					if (confirmed) {
						ConfigManager.getInstance().putBoolean("adjust_stream_ring_with_key_w", false);
						// The toggle happens only after the user confirms, with the same call that
						// later taps make directly.
						SettingsHelper.toggleSwitchItem("adjust_stream_ring_with_key", false, this, item);
					}
				});
			}else {
				SettingsHelper.toggleSwitchItem("adjust_stream_ring_with_key", false, this, item);	
			}
			break;
		default:
			break;
		}

	}
}
