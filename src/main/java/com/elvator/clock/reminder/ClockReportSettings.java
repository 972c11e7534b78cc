/*
 * Shows the automatic clock report settings: report interval, time periods, prompt and audio, each
 * as a command row whose summary reflects the stored value. fillListView and
 * fillSettingListItemMap build the same four rows, and onCmdItemClicked dispatches on each row's
 * string resource id to open a sub-screen or dialog. Changing the interval either cancels the
 * "ClockReport" alarm or reschedules it, so the saved type and the alarm stay in step.
 */
package com.elvator.clock.reminder;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvator.clock.AlarmHelper;
import com.elvator.clock.ClockActivity;
import com.elvator.clock.PromptSettings;
import com.elvator.clock.ReportMusicFragment;
import com.elvator.clock.reporttype.ReportType;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.OptionListFragment;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

public class ClockReportSettings extends SettingListFragment {
	public ClockReportSettings(CommonListActivity activity) {
		super(activity);
	}

	/**
	 * Turns the stored report audio value into a display name. A value beginning with
	 * "default_audio" has that prefix swapped for the localized default name, so "default_audio2"
	 * becomes the localized name followed by "2". "close_reportaudio" maps to its own label, and
	 * anything else is parsed as a content URI whose media title is read.
	 */
	private String getAudioName() {
		String audio = ClockActivity.ClockSettings.getReportMusic();

		String audioName = null;
		if(audio.startsWith("default_audio")) {
			audioName = audio.replace("default_audio", mActivity.getString(R.string.default_audio));
		}
		else if(audio.equals("close_reportaudio")) {
			audioName = mActivity.getString(R.string.close_reportaudio);
		} else {
			Cursor cursor = null;
			String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION };
			cursor = mActivity.getContentResolver().query(Uri.parse(audio), cols, null, null, null);

			// A null cursor, an empty result or a null title all fall through to the localized
			// default name below, so the row never gets a null summary.
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					audioName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
				}

				cursor.close();
			}

			if (audioName == null) {
				audioName = mActivity.getString(R.string.default_audio);
			}
		}
		return audioName;
	}
	
	private void openTimePeriods() {
		mActivity.enter(new TimePeriodList(this, mActivity));
	}
	
	@Override
	public void fillListView(List<ListItem> list) {
		// Each row uses its own title string id as the command id, which is the value
		// onCmdItemClicked switches on.
		list.add(new CommandItem(R.string.clockreporttype, mActivity.getString(R.string.clockreporttype), ReportType.getCurrent().getName()));
		list.add(new CommandItem(R.string.reportzoneitem, mActivity.getString(R.string.reportzoneitem)));
		list.add(new CommandItem(R.string.reportpromptset, mActivity.getString(R.string.reportpromptset),PromptSettings.getPromptSummary(1)));
		list.add(new CommandItem(R.string.reportaudioset, mActivity.getString(R.string.reportaudioset), getAudioName()));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> settingListItemMap) {
		// Builds the same rows as fillListView, keyed for the settings map, so the two methods
		// need to be kept in step.
		settingListItemMap.put(SettingKey.S599, new CommandItem(R.string.clockreporttype, mActivity.getString(R.string.clockreporttype), ReportType.getCurrent().getName()));
		settingListItemMap.put(SettingKey.S600, new CommandItem(R.string.reportzoneitem, mActivity.getString(R.string.reportzoneitem)));
		settingListItemMap.put(SettingKey.S601, new CommandItem(R.string.reportpromptset, mActivity.getString(R.string.reportpromptset),PromptSettings.getPromptSummary(1)));
		settingListItemMap.put(SettingKey.S602, new CommandItem(R.string.reportaudioset, mActivity.getString(R.string.reportaudioset), getAudioName()));
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.auto_time_setting_i);
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		switch (cmdItem.cmdStrId) {
		case R.string.clockreporttype:
			mActivity.enter(new OptionListFragment(mActivity, ReportType.values(), mActivity.getString(R.string.clockreporttype_w),
					option -> {
						ReportType current = ReportType.getCurrent();
						// Picking the type that is already active does nothing, so no alarm is
						// cancelled or re-armed.
						if (option != current) {
							((ReportType) option).save();
							if (option == ReportType.off) {
								AlarmHelper.cancelAlarm(mActivity, "ClockReport");
							} else {
								ClockActivity.setClockReport(mActivity);
							}
						}
					}));
			break;
		case R.string.reportzoneitem:
			openTimePeriods();
			break;
		case R.string.reportaudioset:
			mActivity.enter(new ReportMusicFragment(mActivity, 2,
					true, true, mActivity.getString(R.string.reportaudio_activity)));
			break;
		case R.string.reportpromptset:
			PromptSettings.showPromptSettings(mActivity, 1);
			break;
		}
	}
}
