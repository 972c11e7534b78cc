/*
 * Reacts to scheduled alarm broadcasts and to system boot or clock changes. For boot, date,
 * time-zone and time-set broadcasts it schedules again the hourly report, every enabled alarm and
 * every stored schedule. For other broadcasts it reads the JSON "alarmInfo" extra, checks that the
 * target time has really arrived, and removes the entry from AlarmStore. It then dispatches on the
 * intent type to the countdown, clock report, news clock, timekeeping, time schedule or numbered
 * alarm handlers. Each handler mixes vibration, a sound effect and speech according to ClockPrefs
 * flags and the PromptSettings speak status.
 */
package com.elvator.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.clock.bean.ClockAlarm;
import com.elvator.clock.bean.TimeSchedule;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本类显示提醒, 并播放自定义声音
 */
public class OneShotAlarm extends BroadcastReceiver {

	/**
	 * Guards the alarm screen launch in triggerAlarm: once it is true, later matching alarms in
	 * the same process still reschedule but start no new AlarmActivity.
	 */
	static boolean alarmLaunched = false;

	/**
	 * Returns the spoken unit for a countdown second: 3 gives "" so only "3" is spoken, while 30
	 * gives the seconds string, so "30" is followed by its unit.
	 */
	private String getSecondsUnit(int second) {
		if (second <= 5) return "";
		return PhoneApp.instance.getString(com.elvator.support.R.string.seconds);
	}

	/**
	 * Maps a stored report sound key to a raw resource: "default_audio2" matches and asks
	 * SoundPlayer for the "clockreport" resource with index 2, while any other or empty value
	 * falls back to R.raw.clockreport.
	 */
	private static int getRingtoneResId(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			Matcher m = Pattern.compile("^default_audio(\\d+)$").matcher(uri);
			if (m.matches()) {
				return SoundPlayer.getResourceId("clockreport",
						Integer.valueOf(m.group(1)));
			}
		}
		return R.raw.clockreport;
	}

	/**
	 * Announces the given time with optional vibration, an optional sound effect and speech, each
	 * switched by its own "report…" preference, which defaults to true.
	 */
	public static void reportCurrentTime(final Context context, final int hour, final int minute) {
		boolean reportVibrate = ClockPrefs.getInstance().getBoolean("reportVibrate", true);
		boolean reportEffect = ClockPrefs.getInstance().getBoolean("reportEffect", true);
		if (reportVibrate) {
			// The pattern waits 200 ms, vibrates 800 ms, pauses 200 ms and vibrates 800 ms again;
			// the -1 repeat index plays it once.
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// 进入震动提醒
			vibrator.vibrate(new long[] { 200, 800, 200, 800 }, -1);
		}

		// The same value is passed both as the sound to play and, through getRingtoneResId, as the
		// source of the fallback resource.
		String uri = ClockActivity.ClockSettings.getReportMusic();

		int speakStatus = PromptSettings.getSpeakStatusCode(1);
		boolean speak = ClockPrefs.getInstance().getBoolean("reportPrefixSpeakContent", true);
		// Speak status 0 or 1 allows speech; any other status skips the sound effect as well,
		// since both are inside this block.
		if (speakStatus == 0 || speakStatus == 1) {
			StringBuilder builder = new StringBuilder();
			builder.append("[n2]");
			String time = CommonUtils.formatTime(context, hour, minute, 0, false , true);
			builder.append(speak ? context.getString(R.string.current_time_n2, time) : time);
			
			// 进入提示音提醒
			if (reportEffect) {
				// The speech runs in the playback callback, so the announcement follows the sound
				// instead of overlapping it.
				SoundPlayer.getInstance().playSound(context, uri, getRingtoneResId(uri),  () ->
					AlarmHelper.speakWithMode2(context, builder.toString()));
			} else {
				AlarmHelper.speakWithMode2(context, builder.toString());
			}
		}
	}

	/**
	 * Handles only the first alarm whose clockIndex equals which_alarm and returns true in every
	 * path, including a null list.
	 */
	private boolean triggerAlarm(Context context, int which_alarm, List<ClockAlarm> list) {
		if (list == null) return true;
		for (ClockAlarm alarm : list) {
			if (alarm.clockIndex != which_alarm) continue;
			String remindString = alarm.remindString;
			int repeatType = alarm.repeatStyle;
			Calendar calendar = Calendar.getInstance();
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			AlarmHelper.logAlarmTime("alarm time id="+which_alarm+"--"+alarm.hourPart+":"+alarm.minutePart,
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			// Schedules the alarm's next occurrence before deciding whether it rings today, so a
			// weekday-only alarm that fires on a weekend still keeps its schedule.
			ClockActivity.setAlarm(context, alarm.hourPart, alarm.minutePart, remindString, which_alarm);

			// 根据重复方式判断今天是否响铃
			boolean ring = false;
			// Type 0 rings once: the alarm is cancelled, disabled and the whole list is saved, so
			// the disabled flag persists.
			if (repeatType == 0) {
				AlarmHelper.cancelAlarm(context, String.valueOf(which_alarm));
				alarm.enabled=false;
				ClockActivity.ClockSettingsWriter.saveAlarms(list);
				ring = true;
			} else if (repeatType == 1) {
				ring = true;
			} else if (repeatType == 2) {
				// Calendar uses 1 for Sunday and 7 for Saturday, so type 2 rings on weekdays and
				// type 3 only on weekends.
				ring = dayOfWeek != 7 && dayOfWeek != 1;
			} else if (repeatType == 3) {
				ring = dayOfWeek == 7 || dayOfWeek == 1;
			} else if (repeatType == 4) {
				// Bit n of alarmDays stands for Calendar day n+1: on Monday dayOfWeek is 2, so bit
				// 1 (mask 2) must be set.
				ring = (alarm.alarmDays & (1 << (dayOfWeek-1))) != 0;
			} else {
				ring = true;
			}

			if (ring) {
				// 检查是否在通话中
		        if (((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_IDLE) {
		        	CommonUtils.log("Util_", "---------------setrepeat alarm --3");
		        	// During a call the alarm is deferred through AlarmActivity.scheduleAlarm and
		        	// nothing rings now.
		        	AlarmActivity.scheduleAlarm(context, which_alarm);
	        		return true;
				}

	        	// The ringtone extra is added only when alarmUri is non-null; every other setting
	        	// of the alarm travels with the intent.
	        	if (!alarmLaunched) {
					context.sendBroadcast(new Intent("com.elvator.alarmactivity"));
					Intent in = new Intent(context, AlarmActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					in.setType("Alarm");
					in.putExtra("PromptString", remindString);
					String alarmUri = alarm.alarmUri;
					if(alarmUri != null){
						in.putExtra("AlarmRingtone", alarmUri);
					}
					in.putExtra("EntryHour", alarm.hourPart);
					in.putExtra("EntryMinute", alarm.minutePart);
					in.putExtra("vibrate", alarm.vibrate);
					in.putExtra("effect", alarm.effect);
					in.putExtra("speak", alarm.speak);
					in.putExtra("type", which_alarm);
					LaunchHelper.launchIntent(context, in);
					alarmLaunched = true;
	        	}
			}
			// 只处理第一个匹配的闹钟
			break;
		}
		return true;
	}

	/*
	 * 播报倒计时剩余或已过的分钟数
	 */
	private void speakRemainingTime(Context context, int minute, int speakStatus) {
		// Speaks either the minutes left or the minutes already passed in the running countdown,
		// using the prefixed sentence when "toPrefixSpeakContent" is set.
		boolean speak = ClockPrefs.getInstance().getBoolean("toPrefixSpeakContent", true);
		long duration = ClockServiceManager.getInstance(context).getRevertCounter(context).totalMillis;
		// Whole minutes in the full countdown, truncated: 1,799,999 ms gives 29.
		int elapse = (int)(duration / 1000 / 60);
		if (speakStatus == 0 || speakStatus == 1) {
			String content;
			// Report type 0 speaks the remaining minutes; any other type speaks elapse - minute,
			// so a 30-minute countdown with 5 left speaks 25 passed.
			if (RevertCounterActivity.RevertCounterSettings.getReportType() == 0) {
				content = speak ? context.getString(R.string.remaining_minutes, minute) : minute
                        + context.getString(com.elvator.support.R.string.minutes);
			} else {
				content = speak ? context.getString(R.string.schedule_passed_minute, elapse-minute) : (elapse-minute)
                        + context.getString(com.elvator.support.R.string.minutes);
			}
			AlarmHelper.speakWithMode3(context, content);
		}
	}

	/**
	 * The init calls and the service start run first for every broadcast, so later code can rely
	 * on settings, sounds and the database being ready.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		CommonUtils.init(context);
		ClockActivity.initSound(context);
		ClockProvider.initDatabase(context);

		context.startService(new Intent(context, UnkillService.class));

		// 开机或系统时间变化: 重新设定报时、闹钟和日程
		String action = intent.getAction();
		// System clock events invalidate every pending alarm time, so each kind is scheduled again
		// here and the method returns without reading alarmInfo.
		if (action != null &&
			(action.equals("android.intent.action.BOOT_COMPLETED")
			|| action.equals("android.intent.action.DATE_CHANGED")
			|| action.equals("android.intent.action.TIMEZONE_CHANGED")
			|| action.equals("android.intent.action.TIME_SET")
			)) {
			// Report type 3 leaves the hourly report unscheduled.
			if (ClockActivity.ClockSettings.getReportType() != 3) {
				ClockActivity.setClockReport(context);
			}
			List<ClockAlarm> list = ClockActivity.ClockSettings.getAlarmItems();
			if (list != null) {
				for (ClockAlarm alarm : list) {
					// Disabled alarms are skipped, so a one-shot alarm that already rang stays off
					// after a reboot.
					if (!alarm.enabled) continue;
					ClockActivity.setAlarm(context, alarm.hourPart, alarm.minutePart, alarm.remindString, alarm.clockIndex);
				}
			}

			// Reads schedule rows by column position, so the query's column order must match these
			// indexes; the cursor is closed once every row has been scheduled.
			Cursor cursor = ClockProvider.querySchedules();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				int type = cursor.getInt(1);
				String name = cursor.getString(2);
				int advence_min = cursor.getInt(3);
				String during_minute = cursor.getString(4);
				cursor.getInt(6);
				int completed = cursor.getInt(7);
				String remark = cursor.getString(8);
				long nextTriggerMillis = cursor.getLong(9);
				TimeSchedule item = new TimeSchedule(id, type, name, advence_min, during_minute, completed, remark, nextTriggerMillis);
				// True only for TIME_SET, letting the schedule know the wall clock itself moved.
				item.scheduleAlarms(context, action.equals("android.intent.action.TIME_SET"));
			}
			cursor.close();
			return;
		}

		String alarmStr = intent.getStringExtra("alarmInfo");
		// Alarms without the JSON payload are ignored.
		if (alarmStr == null) return;
		
		AlarmInfo alarm = JSON.parseObject(alarmStr, AlarmInfo.class);
		// 检查到时时间是否真的到了, 如果没有, 重设定时
		long target = alarm.getTargetTime();
		// A firing within one minute of the target is accepted. With a target of 10:00:00, a
		// firing at 09:58:30 is 90 s early and is scheduled again; one at 10:02:00 is late and is
		// handled now.
		if (Math.abs(System.currentTimeMillis() - target) > 60 * 1000) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			calendar.setTimeInMillis(target);
			int thour = calendar.get(Calendar.HOUR_OF_DAY);
			int tminute = calendar.get(Calendar.MINUTE);
			AlarmHelper.logAlarmTime(MessageFormat.format("error========thour:{0}, tminute2:{1} >>> ", thour, tminute), hour, minute);
			if (System.currentTimeMillis() < target) { //如果设置时间没到，重新设置
				AlarmHelper.scheduleAlarmIntent(context, target, AlarmHelper.createAlarmPendingIntent(context, alarm));
				return;
			}
		}

		// A false result from AlarmStore ends handling, so an alarm not found in the store is not
		// handled.
		if (!AlarmStore.getInstance(context).removeAlarm(alarm)) return;

		String type = intent.getType();
        // Every countdown type contains "RevertCounter", so this branch must stay before the more
        // general checks below.
        if (type.contains("RevertCounter")) {
			int speakStatus = PromptSettings.getSpeakStatusCode(2);
            boolean vibrate = ClockPrefs.getInstance().getBoolean("toVibrate", true);
            boolean effect = ClockPrefs.getInstance().getBoolean("toEffect", true);
            if (TextUtils.equals(type, "RevertCounter") ) {  // RevertEnd, vibrate, effect, speak at last
        	    RevertCounterActivity.RevertCounterState revert = ClockServiceManager.getInstance(context).getRevertCounter(context);
        	    if (revert != null) {
					// The finished countdown is recorded before its state is cleared, because the
					// record is read from that state.
					ClockProvider.insertSettlementRecord(revert.startTime, revert.totalMillis, revert.level, revert.subLevel, 0);
			    }
				ClockServiceManager.getInstance(context).saveRevertCounter(context, null);

				if (vibrate) {
        	      RevertCounterActivity.vibrateEnd(context);
                }
                if (effect) {
					String revertMusic = RevertCounterActivity.RevertCounterSettings.getRevertMusic();
                    String revertCountPrompt = RevertCounterActivity.RevertCounterSettings.getRevertCountPrompt();
                    // With the effect on, the end sound plays only when speech is allowed, and the
                    // prompt is spoken after it finishes.
                    if (speakStatus == 0 || speakStatus == 1) {
                        SoundPlayer.getInstance().playSound(context, revertMusic, R.raw.revertend, () ->
                                AlarmHelper.speakWithMode3(context, revertCountPrompt));
                    }
                } else {
					String revertCountPrompt = RevertCounterActivity.RevertCounterSettings.getRevertCountPrompt();
                    if (speakStatus == 0 || speakStatus == 1) {
                        AlarmHelper.speakWithMode3(context, revertCountPrompt);
                    }
                }

			} else if (TextUtils.equals(type, "FiveMinRevertCounter") ) {   // prompt sound and speak
			    RevertCounterActivity.RevertCounterState revert = ClockServiceManager.getInstance(context).getRevertCounter(context);
			    if (revert != null && revert.running) {
				    if (vibrate) {
            			RevertCounterActivity.vibrateWarning(context);
            		}
            		if (effect) {
            			ClockActivity.playRevertLoop();
            		}
            		speakRemainingTime(context, 5, speakStatus);
            	}

			} else if (type.equals("OneMinRevertCounter")) {  // to report the last minutes
				RevertCounterActivity.RevertCounterState revert = ClockServiceManager.getInstance(context).getRevertCounter(context);
				if (revert != null && revert.running) {
					// Starts the per-second phase of the final minute at 60 seconds.
					RevertCounterActivity.scheduleLastMinuteAlarm(context, 60);
					// prompt sound and speak
					if (vibrate) {
         			   RevertCounterActivity.vibrateWarning(context);
        			}
        			if (effect) {
        				ClockActivity.playRevertLoop();
        			}
        			speakRemainingTime(context, 1, speakStatus);
        		}

			} else if (type.startsWith("LastOneMinRevertCounter")) {  // for seconds
				RevertCounterActivity.RevertCounterState revert = ClockServiceManager.getInstance(context).getRevertCounter(context);
				// For these alarms the stored time is the number of seconds left.
				int second = alarm.getTime();
				if (revert != null && revert.running) {
					if (second >= 0) {
						RevertCounterActivity.scheduleLastMinuteAlarm(context, second);
						// The next second alarm is scheduled for any non-negative value, but only
						// 1 to 59 seconds give a prompt, and only when the last-minute prompt
						// setting is on.
						if (second < 60 && second > 0 && RevertCounterActivity.RevertCounterSettings.isLastMinutePrompt()) {
							// prompt sound and speak
        					if (vibrate) {
                  			  RevertCounterActivity.vibrateWarning(context);
                   			}
                   			if (effect) {
                   				ClockActivity.playRevertLoop();
                   			}
							if (speakStatus == 0 || speakStatus == 1) {
								AlarmHelper.speakWithMode3(context, second + getSecondsUnit(second));
							}
						}
					}
				}

			} else {
				// to report remaining minutes
				Matcher matcher = Pattern.compile("^RevertCounter(\\d+)$").matcher(type);
				if (matcher.matches()) {
				 	// "RevertCounter15" yields 15; types that do not match the pattern are
				 	// ignored.
				 	int minute = Integer.valueOf(matcher.group(1));
				 	RevertCounterActivity.RevertCounterState revert = ClockServiceManager.getInstance(context).getRevertCounter(context);
				 	if (revert != null && revert.running) {
						RevertCounterActivity.scheduleNextIntervalAlarm(context, minute);
						// prompt sound and speak
						if (minute != 5) {
							if (vibrate) {
								RevertCounterActivity.vibrateWarning(context);
							}
							if (effect) {
								ClockActivity.playRevertLoop();
							}
							speakRemainingTime(context, minute, speakStatus);
						}
					}
				}
			}

		} else if (type.equals("ClockReport")) {
			// 判断是否在指定的报时时间段
			boolean needReport = ReportPeriodManager.getInstance().isNowInPeriod();
			// The next report is scheduled whether or not this one was spoken, so reports outside
			// the period still continue.
			if (needReport) {
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				AlarmHelper.logAlarmTime("report current time", hour, minute);
				// 执行发声
				reportCurrentTime(context, hour, minute);
			}
			// 设定下一个
			ClockActivity.setClockReport(context);

		} else if (type.equals("NewsClockRead")) {

			// Element 0 is the hour and element 1 the minute for the next news clock.
			int[] time = ClockPrefs.getInstance().getClockTime();
			AlarmService.setNewsClock(time[0], time[1], context);

			Intent reportPeriod = new Intent(context, AlarmActivity.class);
			reportPeriod.putExtra("inentNewsService", true);
			reportPeriod.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(reportPeriod);

		} else if (type.equals("TimeKeeping")){
			boolean vibrate = ClockPrefs.getInstance().getBoolean("timeKeeperVibrate", true);
			boolean effect = ClockPrefs.getInstance().getBoolean("timeKeeperEffect", true);
			boolean speak = ClockPrefs.getInstance().getBoolean("timeKeeperPrefixSpeakContent", true);
			int speakStatus = PromptSettings.getSpeakStatusCode(3);

			TimeKeepingActivity.TimeKeepingState timeKeeper = ClockServiceManager.getInstance(context).getTimeKeeper(context);
		    if (timeKeeper != null && timeKeeper.running) {
				if (vibrate) {
					TimeKeepingActivity.vibrateWarning(context);
				}
				if (effect) {
					ClockActivity.playRevertLoop();
				}

				// speak time
				long millis = timeKeeper.elapsedMillis + (System.currentTimeMillis() - timeKeeper.startTime);
				// Adds the stored elapsed time to the time since the last start: 600,000 ms stored
				// plus 150,000 ms gives 750,000 ms, spoken as 12 minutes.
				long minute = millis / 1000 / 60;
				if (speakStatus == 0 || speakStatus == 1) {
					AlarmHelper.speakWithMode3(context, speak ? context.getString(R.string.schedule_passed_minute, minute) : minute
                            + context.getString(com.elvator.support.R.string.minutes));
				}

				// set next time keeper
	            TimeKeepingActivity.scheduleNextChime(context, timeKeeper);
		    }
		} else if (type.startsWith("TimeSchedule")) {
			// "TimeScheduleAdvence12" gives id 12 as an early reminder, while "TimeSchedule12"
			// gives id 12 as the main one.
			Matcher matcher = Pattern.compile("^TimeSchedule(Advence)?(\\d+)$").matcher(type);
			if (matcher.matches()) {
				int id = Integer.valueOf(matcher.group(2));
				// 如果是提前提醒, 那么会有Advence前缀
				boolean advence = type.contains("Advence");
				TimeSchedule item = ClockProvider.findSchedule(id);
				if (item != null) {
					// For an item where isEnabled is true, only a main trigger toggles its
					// completed state, and nothing is played or shown.
					if (item.isEnabled()) {
						if (!advence) {
							item.toggleCompleted(context);
						}
					} else {
						// 重复日程的触发时间与当前相差超过三天时重新生成
						boolean rescheduled;
						// 259,200,000 ms is three days; repeating schedules whose stored trigger
						// is further than that from now are regenerated with the same flag as
						// after a time change.
						if (item.getType() != TimeSchedule.ScheduleType.ONE
								&& Math.abs(System.currentTimeMillis() - item.getNextTriggerMillis()) > 259200000L) {
							item.scheduleAlarms(context, true);
							rescheduled = true;
						} else {
							rescheduled = false;
						}
						// An early reminder only plays the schedule sound and speaks the remark
						// through ReportTimeService.
						if (advence) {
							Intent intent1 = new Intent(context, ReportTimeService.class);
							intent1.putExtra("CommandType", "TimeSchedule");
							intent1.putExtra("TimeScheduleString", item.getRemark());
							context.startService(intent1);
						} else  {
							// 重复日程设定下一次提醒
							if (!rescheduled && item.getType() != TimeSchedule.ScheduleType.ONE) {
								// Skipped when the schedule was already regenerated above, so the
								// next occurrence is not scheduled twice.
								item.scheduleAlarms(context, false);
							}

							Intent intent1 = new Intent(context, TimeScheduleAlarmActivity.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent1.setType("Alarm");
							intent1.putExtra("type", type);
							LaunchHelper.launchIntent(context, intent1);
						}
					}
				}	
			}
		} else {
			// type 即闹钟的序号
			int clock_index = Integer.parseInt(type);
			// Any other type is parsed as the alarm index, so a non-numeric type throws
			// NumberFormatException.
			if (!triggerAlarm(context, clock_index, ClockActivity.ClockSettings.getAlarmItems()));
		}
	}
}
