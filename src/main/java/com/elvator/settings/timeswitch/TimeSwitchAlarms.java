/*
 * Schedules the timed power-off and power-on alarms described by TimeSwitch objects, which
 * TimeSwitchPrefs stores as JSON strings. scheduleAlarm routes by type to scheduleShutdown or
 * schedulePowerOn. Both register broadcasts to TimerSwitchDMReceiver through AlarmManager, though
 * power-on goes to a system broadcast instead when CommonUtils reports one. refreshAlarm replaces
 * a scheduled alarm: shutdown is cancelled, and power-on is pushed thirty years out or, on the
 * system path, sent with time 0. The schedulers and refreshAlarm are synchronized on the class and
 * use request code 0 with FLAG_UPDATE_CURRENT, so each action has one pending intent.
 */
package com.elvator.settings.timeswitch;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSwitchAlarms {
	@SuppressLint("SimpleDateFormat")
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(PhoneApp.instance.getString(R.string.mm_dd_yyyy_hh_mm));

	/**
	 * Explicit intent to TimerSwitchDMReceiver. The action string alone tells power-on from
	 * power-off and keeps the two types' pending intents distinct.
	 */
	public static Intent createActionIntent(Context context, String action) {
		Intent intent = new Intent(context, TimerSwitchDMReceiver.class);
		intent.setAction(action);
		return intent;
	}

	/**
	 * isShutDown picks which of the two stored entries to read. Returns null when nothing is
	 * stored or the JSON fails to parse.
	 */
	public static TimeSwitch loadTimeSwitch(Context context, boolean isShutDown) {
		TimeSwitchPrefs settings = TimeSwitchPrefs.getInstance(context);
		String timeSwitchStr;
		if (isShutDown) {
			timeSwitchStr = settings.getTimedShutdownTime();
		} else {
			timeSwitchStr = settings.getResumeByAlarmTime();
		}

		if (timeSwitchStr != null) {
			try {
				TimeSwitch timeSwitch = JSON.parseObject(timeSwitchStr, TimeSwitch.class);
				return timeSwitch;
			} catch (JSONException ex) {

			}
		}

		return null;
	}

	/**
	 * 重新建立已保存的关机和开机闹钟
	 */
	public static void restoreAlarms(Context context) {
		// Each entry is parsed and scheduled on its own, so a bad shutdown string does not stop
		// the power-on alarm from being restored. Past times are dropped later by the schedulers.
		String timeShutDown = TimeSwitchPrefs.getInstance(context).getTimedShutdownTime();
		String timePowerOn = TimeSwitchPrefs.getInstance(context).getResumeByAlarmTime();

		if (timeShutDown != null) {
			try {
				TimeSwitch shutDown = JSON.parseObject(timeShutDown, TimeSwitch.class);
				scheduleAlarm(context, shutDown);
			} catch (JSONException ex) {

			}
		}

		if (timePowerOn != null) {
			try {
				TimeSwitch powerOn = JSON.parseObject(timePowerOn, TimeSwitch.class);
				scheduleAlarm(context, powerOn);
			} catch (JSONException ex) {

			}
		}
	}

	/**
	 * Hands the power-on time to a system broadcast instead of AlarmManager; refreshAlarm sends 0
	 * as the time.
	 */
	public static void sendPowerOnAlarm(Context context, long switchTime) {
		Log.e("Request", "powe on intent time:" + switchTime);
		Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
		intent.putExtra("so", "setPowerONAlarm");
		intent.putExtra("time", switchTime);
		context.sendBroadcast(intent);
	}

	public static void scheduleAlarm(Context context, TimeSwitch timeSwitch) {
		// A missing type schedules nothing; the switch's own type, not the caller, decides which
		// scheduler runs.
		if (timeSwitch == null || timeSwitch.getType() == null) return;
		switch (timeSwitch.getType()) {
			case RESUME_BY_ALARM:
				schedulePowerOn(context, timeSwitch);
				break;
			case TIMED_SHOTDOWN:
				scheduleShutdown(context, timeSwitch);
				break;
		}
	}

	@SuppressLint("NewApi")
	public synchronized static void scheduleShutdown(Context context, TimeSwitch shutDown) {
		// Nothing is scheduled unless isLockOn() is true.
		if (shutDown != null && shutDown.isLockOn()) {
			//切换时间已过时退出
			long intervalMinutes = (shutDown.getSwitchTime() - System.currentTimeMillis()) / 60000;
			// Integer division truncates toward zero, so a time less than a minute in the past
			// still passes. For example, 30000 ms ago gives -0.5 minutes, which truncates to 0.
			if (intervalMinutes < 0) return;

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent shutDownIntent = PendingIntent.getBroadcast(context, 0, createActionIntent(context, TimeSwitchActions.powerOffAction), PendingIntent.FLAG_UPDATE_CURRENT);

			long triggerAtMillis = shutDown.getSwitchTime();
			CommonUtils.log("Util_Time", "Enter into this 下次关机时间 is: " + dateFormat.format(triggerAtMillis));
			// RTC_WAKEUP fires at the wall-clock time and wakes the device. Setting an alarm for
			// the same pending intent replaces any earlier one.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, shutDownIntent);
		}
	}

	@SuppressLint("NewApi")
	public synchronized static void schedulePowerOn(Context context, TimeSwitch powerOn) {
		if (powerOn != null && powerOn.isLockOn()) {
			//切换时间已过时退出
			long intervalMinutes = (powerOn.getSwitchTime() - System.currentTimeMillis()) / 60000;
			if (intervalMinutes < 0) return;

			long time = powerOn.getSwitchTime();
			// When the system power-on path exists, AlarmManager is not used at all.
			if (CommonUtils.hasSystemPowerOnAlarm()) {
				sendPowerOnAlarm(context, time);
				return;
			}

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent powerOnIntent = PendingIntent.getBroadcast(context, 0, createActionIntent(context, TimeSwitchActions.powerOnAction), PendingIntent.FLAG_UPDATE_CURRENT);

			// 7 is used unless the hidden AlarmManager.RTC_POWEROFF_WAKEUP field is read
			int RTC_POWEROFF_WAKEUP = 7;
			// Any failure to find or read the field is swallowed, which keeps the fallback.
			if (!CommonUtils.skipPowerOffWakeupLookup()) {
				try {
					Field powerOffWakeup = AlarmManager.class.getDeclaredField("RTC_POWEROFF_WAKEUP");
					RTC_POWEROFF_WAKEUP = powerOffWakeup.getInt(powerOffWakeup.getName());
				} catch (Exception ex) {
				}
			}


			// Uses the same pending intent as refreshAlarm's power-on branch, so that call
			// overwrites this alarm.
			alarmManager.setExact(RTC_POWEROFF_WAKEUP, time, powerOnIntent);
		}
	}

	@SuppressLint("NewApi")
	public synchronized static void refreshAlarm(Context context, TimeSwitch ts) {
		if (ts == null || ts.getType() == null) return;

		String action = null;
		switch (ts.getType()) {
			case RESUME_BY_ALARM:
				action = TimeSwitchActions.powerOnAction;

				// On the system path the time 0 is sent and AlarmManager is left alone.
				if (CommonUtils.hasSystemPowerOnAlarm()) {
					sendPowerOnAlarm(context, 0);
					return;
				}
				break;
			case TIMED_SHOTDOWN:
				action = TimeSwitchActions.powerOffAction;
				break;
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent powerOnIntent = PendingIntent.getBroadcast(context, 0, createActionIntent(context, action), PendingIntent.FLAG_UPDATE_CURRENT);

		// Power-on is moved thirty years ahead rather than cancelled, which keeps an alarm
		// registered under the same pending intent; shutdown is cancelled outright.
		if (ts.getType() == TimeSwitchType.RESUME_BY_ALARM) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, 30);

			long time = c.getTimeInMillis();

			// 7 is used unless the hidden AlarmManager.RTC_POWEROFF_WAKEUP field is read
			int RTC_POWEROFF_WAKEUP = 7;
			if (!CommonUtils.skipPowerOffWakeupLookup()) {
				try {
					Field powerOffWakeup = AlarmManager.class.getDeclaredField("RTC_POWEROFF_WAKEUP");
					RTC_POWEROFF_WAKEUP = powerOffWakeup.getInt(powerOffWakeup.getName());
				} catch (Exception ex) {
				}
			}

			alarmManager.setExact(RTC_POWEROFF_WAKEUP, time, powerOnIntent);
		} else {
			// cancel matches by pending intent, which equals the one scheduleShutdown registered
			// because the receiver, action and request code all match.
			alarmManager.cancel(powerOnIntent);
		}

	}
}
