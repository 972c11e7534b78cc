/*
 * A settings page for the alarm's voice that lists two commands: one switches the voice engine and
 * shows the current engine's name, and the other picks the audio stream used for speech. Choosing
 * the stream opens a nested list whose choice is saved under "dmclock_voice_streamtype". Choosing
 * the engine opens InVoiceEngineSettingsFragment bound to AlarmHelper.inVoicePreference. Both fill
 * methods reload the voice config before they read the engine name, so the label matches the
 * stored choice. A result for request 68 saves a volume and redraws the page.
 */
package com.elvator.clock.reminder;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.elvator.clock.AlarmHelper;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class VoiceSettingsPage extends SettingListFragment {

	public VoiceSettingsPage(CommonListActivity activity) {
		super(activity);
		// The engine is set up here so that AlarmHelper.inVoiceEngine is ready before either fill
		// method asks for its name.
		AlarmHelper.initVoiceConfig();
	}	
	
	private void showStreamTypeList() {
		mActivity.enter(new CommonListFragment(mActivity) {
			@Override
			public void fillListView(List<ListItem> listItems) {
				// The stream constant itself is used as the item's command id, so the click
				// handler can store item.cmdStrId without any mapping.
				listItems.add(new CommandItem(AudioManager.STREAM_MUSIC, mActivity.getString(R.string.media_channel)));
				listItems.add(new CommandItem(AudioManager.STREAM_ALARM, mActivity.getString(R.string.alarm_channel)));
				// STREAM_ACCESSIBILITY only exists from API 26, so older devices get just the
				// media, alarm and follow options.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)		
					listItems.add(new CommandItem(AudioManager.STREAM_ACCESSIBILITY, mActivity.getString(R.string.accessible_access)));
				// -1 is not one of the AudioManager stream constants, so it marks the "follow"
				// choice apart from the real streams.
				listItems.add(new CommandItem(-1, mActivity.getString(R.string.follow_screen_readi)));		
			}
			
			@Override
			public void onCmdItemClicked(CommandItem item) {
				// In this nested list cmdStrId holds a stream constant or -1, not a string
				// resource id.
				ConfigManager.getInstance().putInt("dmclock_voice_streamtype", item.cmdStrId);
				Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
				// Leaving right after saving returns the user to the voice settings page with one
				// selection.
				mActivity.back();
			}
			
			@Override
			public String getPromptText() {
				return mActivity.getString(R.string.voice_channel_setti);
			}
		});
	}
	
	@Override
	public void fillListView(List<ListItem> listItems) {	
		// The reload runs on every fill, so a change made in the engine fragment shows up when the
		// list is rebuilt.
		AlarmHelper.reloadVoiceConfig();
		listItems.add(new CommandItem(R.string.switchvoice, 
				mActivity.getString(R.string.switchvoice), AlarmHelper.inVoiceEngine.getName(mActivity)));			
		listItems.add(new CommandItem(R.string.voicestreamtype, mActivity.getString(R.string.voicestreamtype)));
	}
	
	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
		AlarmHelper.reloadVoiceConfig();
		// The same switch-voice item as the first list row is registered under this key, again
		// with a fresh engine name.
		settingListItemMap.put(SettingKey.S5871,
				new CommandItem(R.string.switchvoice, mActivity.getString(R.string.switchvoice),
						AlarmHelper.inVoiceEngine.getName(mActivity)));
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.voicesettings);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 68:			//设置音量
			if (resultCode == Activity.RESULT_OK) {
				// If the extra is missing, the volume falls back to 10.
				final int volume = data.getIntExtra("SelectResult1", 10);
				ConfigManager.getInstance().putInt("dmclock_humanvoice_volume", volume);
				// The page is redrawn before the confirmation is spoken, so the new value is
				// already on screen.
				refreshFragment();
				ConfigManager.getInstance().speakNow(mActivity.getString(R.string.volume_set_successf));
			}
			break;
		default:
			break;
		}
		
		// The parent still receives every result, including 68, after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCmdItemClicked(CommandItem item) {
		// Main-list items use string resource ids as command ids; any other id does nothing here.
		switch (item.cmdStrId) {
			case R.string.voicestreamtype:
				showStreamTypeList();
				break;
			case R.string.switchvoice:
				mActivity.enter(new InVoiceEngineSettingsFragment(mActivity, AlarmHelper.inVoicePreference));
				break;
		}
	}
}
