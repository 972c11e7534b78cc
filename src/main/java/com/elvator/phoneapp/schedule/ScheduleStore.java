/*
 * Reads reminder state for the phone app: a spoken summary of a running or paused countdown or
 * timekeeper, both kept as comma-separated strings in Config, and the not-done schedules from the
 * clock content provider whose advance window has opened. speakSchedule routes a text to the
 * speech engine chosen in AlarmHelper's voice settings. All members are static and hold no state
 * beyond the provider URI.
 */
package com.elvator.phoneapp.schedule;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.clock.AlarmHelper;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.speakmanager.FinalSpeakManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleStore {
	private static final Uri SCHEDULE_URI = Uri.parse("content://com.elvator.phoneapp.clock/schedules");

	private static String formatDuration(long durationMs) {
		// Seconds are truncated; e.g. 3,725,000 ms gives 1 h 2 min 5 s and the hour format, while
		// 65,000 ms gives the minute format with 1 and 5.
		int totalSeconds = (int) (durationMs / 1000L);
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		Locale locale = Locale.getDefault();
		if (hours > 0) {
			return String.format(locale, PhoneApp.instance.getString(R.string.d_hours_d_minute), hours, minutes, seconds);
		}
		if (minutes > 0) {
			return String.format(locale, PhoneApp.instance.getString(R.string.d_minutes_d_seco), minutes, seconds);
		}
		return String.format(locale, PhoneApp.instance.getString(R.string.d_seconds), seconds);
	}

	public static String getReminderSummary(Context context) {
		// Parsed as remaining ms, start ms and a 1/0 running flag; while running, the time since
		// start is subtracted, so "60000,1000,1" read at clock 21000 leaves 40,000 ms.
		String revertcount = Config.getInstance().GString("com.elvator.revertcount", null);
		if (!TextUtils.isEmpty(revertcount)) {
			String[] parts = revertcount.split(",");
			try {
				long remainMs = Long.parseLong(parts[0]);
				long startMs = Long.parseLong(parts[1]);
				boolean running = Integer.parseInt(parts[2]) == 1;
				if (running) {
					remainMs -= System.currentTimeMillis() - startMs;
				}
				if (remainMs > 0L) {
					String str = formatDuration(remainMs);
					if (str != null) {
						return "[n1]" + PhoneApp.instance.getString(R.string.countdown_w, str,
								running ? "" : PhoneApp.instance.getString(com.elvator.support.R.string.paused));
					}
				}
			} catch (Exception ignored) {
			}
		}

		// A countdown with time left takes precedence; missing fields, bad numbers or no time left
		// fall through to the timekeeper, whose elapsed time instead grows by the running
		// interval.
		String timeKeeper = Config.getInstance().GString("com.elvator.timekeeper", null);
		if (!TextUtils.isEmpty(timeKeeper)) {
			String[] parts = timeKeeper.split(",");
			try {
				long elapsedMs = Long.parseLong(parts[0]);
				long startMs = Long.parseLong(parts[1]);
				boolean running = Integer.parseInt(parts[2]) == 1;
				if (running) {
					elapsedMs += System.currentTimeMillis() - startMs;
				}
				if (elapsedMs > 0L) {
					String str = formatDuration(elapsedMs);
					if (str != null) {
						return "[n1]" + PhoneApp.instance.getString(R.string.timekeeping_w, str,
								running ? "" : PhoneApp.instance.getString(com.elvator.support.R.string.paused));
					}
				}
			} catch (Exception ignored) {
			}
		}
		// Empty when neither entry yields a positive time.
		return "";
	}

	public static void speakSchedule(String speakString, int engina) {
		FinalSpeakManager speakManager = SpeakServiceForApp.speakManager;
		// Returns silently while SpeakServiceForApp has no speak manager.
		if (speakManager == null) {
			return;
		}

		int stream = AlarmHelper.getVoiceStreamType();
		AlarmHelper.initVoiceConfig();
		// Third-party TTS gets its prefix prepended to the text, Naver Clova gets its prefix as a
		// separate argument, and any other engine falls back to speakWithVoice.
		switch (AlarmHelper.inVoiceEngine) {
			case ThirdVoice:
				speakManager.speakWithThirdTts(AlarmHelper.thirdTtsName, AlarmHelper.inVoicePreference.getThirdTtsPrefix() + speakString, engina, null, stream);
				break;
			case FollowDMVoice:
				speakManager.speakIndependent(null, null, speakString, engina, null, stream);
				break;
			case NaverClovaVoice:
				speakManager.speakIndependentN(AlarmHelper.naverClovaPrefix, speakString, engina, null, stream);
				break;
			default:
				SpeakServiceForApp.speakWithVoice(0, speakString, engina, null);
				break;
		}
	}

	public static List<ScheduleItem> queryDueSchedules(Context context) {
		try (Cursor c = context.getContentResolver().query(
					SCHEDULE_URI,
					new String[]{"id", "type", "start_time", "remark", "lunar", "done", "schedule_time", "advence_hours"},
					"done = 0 or done is null",
					null,
					"schedule_time asc"
			)) {
			List<ScheduleItem> schedules = new ArrayList<>();
			while (c.moveToNext()) {
				int id = c.getInt(0);
				int type = c.getInt(1);
				String startTime = c.getString(2);
				String remark = c.getString(3);
				int lunar = c.getInt(4);
				int done = c.getInt(5);
				long scheduleTime = c.getLong(6);
				int advanceHours = c.getInt(7);

				// A row is due once its time minus its advance hours is reached: scheduled at
				// 18:00 with 2 advance hours, it is included from 16:00.
				if (scheduleTime - advanceHours * 3600000 <= System.currentTimeMillis()) {
					ScheduleItem schedule = new ScheduleItem(id, type, lunar, startTime, remark, done, scheduleTime);
					schedules.add(schedule);
				}
			}
			// Returns null, never an empty list, when nothing is due or the query fails.
			if (!schedules.isEmpty()) {
				return schedules;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int countDueSchedules(Context context) {
		int total = 0;
		try (Cursor c = context.getContentResolver().query(
					SCHEDULE_URI,
					new String[]{"schedule_time", "advence_hours"},
					"done = 0 or done is null",
					null,
					"schedule_time asc"
			)) {
			while (c.moveToNext()) {
				long scheduleTime = c.getLong(0);
				int advanceHours = c.getInt(1);
				// Same due test as queryDueSchedules, so the count matches that list's size at the
				// same instant; a failure returns the count reached so far.
				if (scheduleTime - advanceHours * 3600000 <= System.currentTimeMillis()) {
					total++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}
}
