/*
 * Hosts the alarm settings screen and holds static helpers that both this activity and
 * AlarmService use. The user's alarm list is cached in a static list, loaded lazily from
 * ClockPrefs as JSON. addClockAlarm and reloadAlarms change that cache, write it back and book
 * each enabled alarm through setAlarm and AlarmHelper. setClockReport books the next periodic time
 * announcement according to the stored report type. Static fields also hold the ringtone, the
 * SoundPool and the MediaPlayer used for playback. The activity result handler registers a chosen
 * audio file in MediaStore as an alarm sound and stores its URI as the report music.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.clock.bean.ClockAlarm;
import com.elvator.clock.reminder.AlarmSettingsFragment;
import com.elvator.common.CommonUtils;
import com.elvator.common.MessageHelper;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockActivity extends CommonListActivity {

	public static class ClockSettings {
		public static int getInt(String name, int def) {
			return ClockPrefs.getInstance().getInt(name, def);
		}

		/**
		 * A parse failure returns null instead of throwing, and getAlarmList turns a null result
		 * into an empty list.
		 */
		public static List<ClockAlarm> getAlarmItems() {
			String itemString = ClockPrefs.getInstance().getString("ClockAlarmItems", null);
			try {
				List<ClockAlarm> clockAlarms = JSON.parseArray(itemString, ClockAlarm.class);
				return clockAlarms;
			} catch (Exception ex) {
				return null;
			}
		}

		public static int getReportType() {
			return  ClockPrefs.getInstance().getInt("ClockReportType", 0);
		}

        public static String getReportMusic() {
            return  ClockPrefs.getInstance().getString("mReportMusic", "default_audio");
        }
	}

	public static class ClockSettingsWriter {
		public static void setReportMusic(String music) {
			ClockPrefs.getInstance().putString("mReportMusic", music);
		}

		/**
		 * The list is serialized with ClockAlarm.PROPERTY_FILTER, so only the fields that filter
		 * admits are written to prefs.
		 */
		public static void saveAlarms(List<ClockAlarm> alarmItems) {
			ClockPrefs.getInstance().putString("ClockAlarmItems",
					JSON.toJSONString(alarmItems, ClockAlarm.PROPERTY_FILTER));
		}
	}

	/**
	 * null means the list has not been loaded from prefs yet. Code that adds entries must go
	 * through getAlarmList first, so that the stored alarms are not overwritten.
	 */
	private static List<ClockAlarm> alarmList = null;

	public static RingtoneManager ringtoneManager;
	private static Ringtone ringtone;
	public static SoundPool soundPool;
	/**
	 * Stays -1 until loadRevertSound has run for the first time.
	 */
	public static int revertSoundId = -1;
	public static MediaPlayer mediaPlayer;

	/**
	 * Any ringtone that is playing is stopped first, so only one plays at a time. ringtoneManager
	 * must already be set, because getRingtone reads it without a check.
	 */
	public static void playRingtone(int index) {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}

		ringtone = getRingtone(RingtoneManager.TYPE_ALARM, index);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	public static void initSound(Context context) {
		loadRevertSound(context);
	}

	/**
	 * A new alarm gets a clockIndex one above the largest index in use. With indexes 1 and 3 in
	 * the list, the new one is 4. That number is both its alarm id and its alarm type string.
	 */
	public static void addClockAlarm(Context context, int hour, int minute,
			String event) {
		if (alarmList == null) {
			getAlarmList();
		}

		int index = getMaxClockIndex() + 1;
		setAlarm(context, hour, minute, "", index);

		ClockAlarm item = new ClockAlarm("", hour, minute, index, event);
		alarmList.add(item);

		// The whole list is written back, so the new entry lasts after a restart.
		ClockSettingsWriter.saveAlarms(alarmList);

        String message = context.getString(R.string.done_alarm_set_to, CommonUtils.formatTime(context, hour, minute, 0, false, true));

        MessageHelper.getInstance().speak("[n2]" + message);
	}

	/**
	 * The alarm is booked for the next time this clock time comes round. Any alarm already booked
	 * under the same id is cancelled first, so calling this again replaces the old alarm.
	 */
	@SuppressLint("NewApi")
	public static void setAlarm(Context context, int hour, int minute,
			String label, int id) {
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (!calendar.after(Calendar.getInstance())) {
			calendar.add(Calendar.DATE, 1);
		}

		AlarmHelper.cancelAlarm(context, String.valueOf(id));

		String description = "set alarm with id=" + id +
				"set alarm at :" + calendar.getTimeInMillis();

		AlarmHelper.logAlarmTime(description, hour, minute);

		AlarmInfo alarmInfo = new AlarmInfo();
		alarmInfo.setId(id);
		alarmInfo.setTargetTime(calendar.getTimeInMillis());
		alarmInfo.setType(String.valueOf(id));

		AlarmHelper.setAlarm(context, alarmInfo);
	}

	/**
	 * setClockReport cancels the current report and books nothing when the stored report type
	 * equals this value.
	 */
	static int ignoredReportType = 3;

	/**
	 * The report is booked at the next boundary, with seconds zeroed. Type 4 means every 5
	 * minutes: at 10:47, 47/5+1 is 10, which gives 10:50, while 10:57 gives 11:00. Type 5 means
	 * every 10 minutes and type 2 means every 15. Type 1 goes to :30 when before the half hour.
	 * Every other type goes to the next full hour.
	 */
	@SuppressLint("NewApi")
	public static void setClockReport(Context context) {
		AlarmHelper.cancelAlarm(context, "ClockReport");

		int index = ClockSettings.getReportType();

		Calendar calendar = Calendar.getInstance();

		int minute = calendar.get(Calendar.MINUTE);

		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (index == 4) {
			minute = (minute / 5 + 1);
			// A step count of 12 would mean minute 60, so the time moves to the start of the next
			// hour.
			if (minute >= 12) {
				calendar.set(Calendar.MINUTE, 0);
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				calendar.set(Calendar.MINUTE, minute * 5);
			}
		} else if (index == 5) {
			minute = (minute / 10 + 1);
			if (minute >= 6) {
				calendar.set(Calendar.MINUTE, 0);
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				calendar.set(Calendar.MINUTE, minute * 10);
			}
		} else if (index == 2) {
			minute = (minute / 15 + 1);
			if (minute >= 4) {
				calendar.set(Calendar.MINUTE, 0);
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				calendar.set(Calendar.MINUTE, minute * 15);
			}
		} else if (index == 1 && minute < 30) {
			calendar.set(Calendar.MINUTE, 30);
		} else {
			calendar.set(Calendar.MINUTE, 0);
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}

		if (index != ignoredReportType) {
			AlarmInfo info = new AlarmInfo();
			info.setId(-1);
			info.setTargetTime(calendar.getTimeInMillis());
			info.setType("ClockReport");

			CommonUtils.log("Util_", "--------clock report set alarm");

			AlarmHelper.setAlarm(context, info);
		}
	}

    /**
     * Type 4 reads customClockRepeat as a day mask, where bit 0 is Sunday and bits 1 to 6 are
     * Monday to Saturday. The loop walks Monday to Sunday, with i of 8 mapped to Sunday, and joins
     * the names of the selected days.
     */
    public static String getRepeatDescription(int clockType,
			int customClockRepeat) {
        Context context = PhoneApp.instance;
		switch (clockType) {
		case 0:
			return context.getString(R.string.single);
		case 1:
			return context.getString(R.string.every_day);
		case 2:
			return context.getString(R.string.workday);
		case 3:
			return context.getString(R.string.saturday_sunday);
		case 4:
			StringBuilder repeatDays = new StringBuilder();

			String[] repeatStrings = new String[]{
					context.getString(R.string.sunday),
                    context.getString(R.string.monday),
					context.getString(R.string.tuesday),
					context.getString(R.string.wednesday),
					context.getString(R.string.thursday),
					context.getString(R.string.friday),
					context.getString(R.string.saturday)
			};

			int startRepeatIndex = -1;
			int repeatCount = 0;
			boolean continueRepeat = true;
			for (int i = 2; i <= 8; ++i) {
				int repeatIndex = i;
				if (i == 8) {
					repeatIndex = 1;
				}
				int dayToRepeat = (1 << (repeatIndex - 1));
				boolean isToRepeat = (dayToRepeat & customClockRepeat) != 0;
				if (isToRepeat) {
					if (startRepeatIndex == -1) {
						startRepeatIndex = i;
					}
					repeatDays.append(repeatStrings[repeatIndex - 1]);
					repeatCount++;
				} else {
					// Once a selected day has been seen, any unselected day after it breaks the
					// run. So a range is only used when every day from the first selected one
					// through Sunday is selected.
					if (startRepeatIndex != -1) {
						continueRepeat = false;
					}
				}
			}

			// Example: Thursday to Sunday is mask 113, which gives a start of 5 and a count of 4.
			// 4+4 is 8, which maps to Sunday, so the text is the time_frame of Thursday and
			// Sunday. Runs of two days or fewer keep the joined names.
			if (continueRepeat && repeatCount > 2) {
				repeatDays = new StringBuilder();
                repeatDays.append(context.getString(
                        R.string.time_frame,
						repeatStrings[startRepeatIndex - 1],
						repeatStrings[((startRepeatIndex - 1 + repeatCount) == 8 ? 1
								: (startRepeatIndex - 1 + repeatCount)) - 1]
				));
			}

			return repeatDays.toString();
		default:
			return "";
		}
	}

	/**
	 * This lazily loads the stored list once and never returns null. Later calls return the same
	 * cached object.
	 */
	public static List<ClockAlarm> getAlarmList() {
		if (alarmList == null) {
			List<ClockAlarm> settingsItems = ClockSettings.getAlarmItems();
			alarmList = settingsItems;
		}

		if (alarmList == null) {
			alarmList = new ArrayList<ClockAlarm>();
		}

		return alarmList;
	}

	private BroadcastReceiver receiver;

	/**
	 * Only the first call creates the pool, which allows 2 streams on the music stream. Later
	 * calls keep the same revertSoundId.
	 */
	public static void loadRevertSound(Context context) {
		if (soundPool == null) {
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
			revertSoundId = soundPool.load(context, R.raw.revert, 1);
		}
	}

	/**
	 * Returns 0 for a null or empty list, so the first added alarm gets index 1.
	 */
	private static int getMaxClockIndex() {
		int maxIndex = 0;
		if (alarmList != null) {
			for (int i = 0; i < alarmList.size(); ++i) {
				int idx = alarmList.get(i).clockIndex;
				if (maxIndex < idx) {
					maxIndex = idx;
				}
			}
		}

		return maxIndex;
	}

	private static Ringtone getRingtone(int type, int position) {
		return ringtoneManager.getRingtone(position);
	}

	/**
	 * Every enabled cached alarm is cancelled before the cache is cleared, because the ids to
	 * cancel come from those cached items. Then the list is reloaded from prefs, the enabled
	 * alarms are booked again and the clock report is reset.
	 */
	public static void reloadAlarms(Context context) {
		if(!Fusion.isEmpty(alarmList)){
			for (ClockAlarm item : alarmList) {
				if (item.enabled) {
					AlarmHelper.cancelAlarm(context, String.valueOf(item.clockIndex));
				}
			}
			alarmList.clear();
		}
		if (alarmList == null)
			alarmList = new ArrayList<ClockAlarm>();
		
		List<ClockAlarm> settingAlarmItems = ClockSettings.getAlarmItems();
		if (!Fusion.isEmpty(settingAlarmItems)) {
			alarmList.addAll(settingAlarmItems);
		}

		if (!Fusion.isEmpty(alarmList)) {
			for (ClockAlarm item : alarmList) {
				if (item.enabled) {
					setAlarm(context, item.hourPart, item.minutePart,
							item.remindString, item.clockIndex);
				}
			}
		}
		setClockReport(context);
	}

	/**
	 * A loop value of 1 makes SoundPool repeat the sound once, so it plays twice, at top priority
	 * and normal rate.
	 */
	public static void playRevertLoop() {
		if (soundPool != null) {
			soundPool.play(revertSoundId, 1, 1, Integer.MAX_VALUE, 1, 1);
		}
	}

	/**
	 * On completion the player releases itself and clears the field, so a later stopMedia finds
	 * nothing to stop.
	 */
	public static void playMedia() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
					});
		}
	}

	public static void stopMedia() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	private AlarmSettingsFragment listPage = new AlarmSettingsFragment(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 65 returns a file path. If MediaStore already has a row for that path, the row
		// is marked as an alarm and its id URI becomes the report music. Otherwise a new row is
		// inserted. Both branches go through the static instance.
		if (requestCode == 65) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				String path = data.getStringExtra("FilePathName");
				if (path != null) {
					String _id = "";
					ContentValues values = new ContentValues();
					Uri newUri = null;
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
					
					Cursor c = instance.getContentResolver()
							.query(uri,
									new String[] { MediaStore.Audio.Media._ID },
									MediaStore.Audio.Media.DATA + "=?",
									new String[] { path }, null);
					if (c != null) {
						if (c.moveToFirst() && c.getCount() > 0) {
							_id = c.getString(0);
							values.put(MediaStore.Audio.Media.IS_ALARM, true);
							instance.getContentResolver().update(uri, values,
									MediaStore.Audio.Media.DATA + "=?",
									new String[] { path });
							newUri = ContentUris.withAppendedId(uri,
									Long.valueOf(_id));
							ClockSettingsWriter.setReportMusic(newUri.toString());
							MessageHelper.getInstance().speak(getString(R.string.set_successfully));
							instance.back();
						}
						c.close();
					}

					// newUri is still null here when the cursor was null or had no matching row,
					// so the insert path covers both cases.
					if (newUri == null) {
						File file = new File(path);
						values.put(MediaStore.Audio.Media.DATA, path);
						values.put(MediaStore.Audio.Media.TITLE, file.getName());
						values.put(MediaStore.Audio.Media.MIME_TYPE,
								"audio/*");
						values.put(MediaStore.Audio.Media.IS_ALARM, true);
						Uri mNewUri = instance.getContentResolver()
								.insert(uri, values);
						// If the insert fails, nothing is stored or announced.
						if (mNewUri == null) {
							return;
						}
						ClockSettingsWriter.setReportMusic(mNewUri.toString());
						
						MessageHelper.getInstance().speak(getString(R.string.set_successfully));
						instance.back();
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// At level 1 the activity itself closes. Deeper levels announce "back" and step up one
		// level. Playback is stopped in both cases.
		if (mCurrentLevel == 1) {
			super.onBackPressed();
		}else{
			MessageHelper.getInstance().speak(getString(R.string.back));
			notifyBackToPreviousLevel(this);
		}
		stopMedia();
		stopRingtone();
	}

	/**
	 * Points at the most recently created activity, and the result handler goes through it.
	 */
	public static ClockActivity instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
        initSound(mContext);
        UnkillService.ensureServiceRunning(this);
		getAlarmList();
		setClockReport(mContext);
		enter(listPage);
	}

	@Override
	protected void onDestroy() {
		if(receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Clock", "时钟onResume===>");
	}
}
