/*
 * Holds one scheduled power switch and works out its next firing time and its display text. A
 * switch has a type, an on flag, hour and minute strings, and either a one-time trigger or a set
 * of weekdays. getSwitchTime chooses between the one-time calculation, whose result it caches in
 * onlyonceTime, and the weekday search. The description methods build on getTime and getShowWeek.
 * hour and minute must parse as integers before getSwitchTime is called, while getTime falls back
 * to 7:00 when either is null.
 */
package com.elvator.settings.timeswitch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSwitch{

	/**类型*/
	private TimeSwitchType type;
	/**开关（含义根据类型的不同而不同）*/
	private boolean lockOn;
	/**时间*/
	private String hour;
	private String minute;
	/**仅一次*/
	private boolean onlyonce;
	/**仅一次时间*/
	private long onlyonceTime;
	/**星期*/
	private List<DayWeekType> week;
	
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
		
	/**
	 * Tries today first, if the trigger is still ahead and today's weekday is selected. Otherwise
	 * it steps forward one day at a time for up to seven days and returns the first selected day.
	 * For example, with only Monday selected, now Monday 10:00 and a clock of 9:00, today has
	 * passed, so the loop reaches the next Monday on its seventh step. With no days selected it
	 * returns the same time seven days on, a case getSwitchTime avoids.
	 */
	private Calendar calculateTimerSwitch(int clockhour, int clockminute){
		
		Calendar trigger = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		
		trigger.set(Calendar.HOUR_OF_DAY, clockhour);
		trigger.set(Calendar.MINUTE, clockminute);
		
		trigger.set(Calendar.SECOND, 0);
		trigger.set(Calendar.MILLISECOND, 0);
	
		if (now.before(trigger)) {  //判断触发时间是否在现在之后
			for(DayWeekType dayWeekType : week){
				int weekInt = trigger.get(Calendar.DAY_OF_WEEK);	//准备提示日的weekInt
				// Saturday, ordinal 5, gives (5 + 2) % 7 = 0, which no DAY_OF_WEEK value equals,
				// so it is matched against Calendar.SATURDAY (7) here.
				if(dayWeekType.ordinal() == 5){
							if(weekInt == 7){
								return trigger;
							}
					}
				  if((dayWeekType.ordinal()+2)%7 == weekInt){
					return trigger;	//如果该星期已经被选中，返回
				  }
			}

		}
		
		for(int i = 0;i<7;i++){
			trigger.add(Calendar.DATE,1);
			int weekInt = trigger.get(Calendar.DAY_OF_WEEK);						// 计算准备提示日的weekInt
			for(DayWeekType dayWeekType : week){
				if(dayWeekType.ordinal() == 5){
					if(weekInt == 7){
						trigger.set(Calendar.DAY_OF_WEEK, weekInt);	//设置要触发时间的时间值
						return trigger;
					}
				}
				if((dayWeekType.ordinal()+2)%7 == weekInt){
					trigger.set(Calendar.DAY_OF_WEEK, weekInt);	//设置要触发时间的时间值
					return trigger;	//如果该星期已经被选中，返回
				}
			}					
		}
		return trigger;
	}
	
	
	
	
	/**
	 * Returns today at the given time if that is the current minute or later, else the same time
	 * plus 86,400,000 ms. At 14:30, a clock of 9:05 yields tomorrow 9:05, while 14:30 itself
	 * yields today.
	 */
	private long calculateTimerSwitchonlyOnce(int clockhour, int clockminute){
		
		Calendar nowCale = Calendar.getInstance();
		nowCale.setTimeInMillis(System.currentTimeMillis());
		int hour = nowCale.get(Calendar.HOUR_OF_DAY);
		int minute = nowCale.get(Calendar.MINUTE);
		
		nowCale.set(Calendar.HOUR_OF_DAY,clockhour);
		nowCale.set(Calendar.MINUTE,clockminute);
		
		nowCale.set(Calendar.SECOND, 0);
		nowCale.set(Calendar.MILLISECOND, 0);
		
		if(clockhour > hour){
			return nowCale.getTimeInMillis();
		}else if(clockhour == hour && clockminute >= minute){
			return nowCale.getTimeInMillis();
		}else{
			return nowCale.getTimeInMillis()+24*60*60*1000;
		}		
	}
		
	
	
	public String getDescription() {
		Context context = PhoneApp.instance;
		if(onlyonce){
			return getTime()+context.getString(R.string.only_once);
		}else{
			if(Fusion.isEmpty(getWeek())){
				return getTime();
			}else{
				// Days and time are joined with a full-width comma, as in getShowWeek.
				return getShowWeek()+"，"+getTime();
			}
		}
	}
	
	public String getDescription2() {
		Context context = PhoneApp.instance;
		if(!lockOn){
			return getTime()+" "+context.getString(R.string.closed);
		}else{
			return getDescription()+" "+context.getString(R.string.enabled);
		}
	}
	
	public String getDescriptionAll() {
		Context context = PhoneApp.instance;
		if(lockOn){
			if(!onlyonce && (week == null || week.size() <= 0)){
				// A repeating switch with no days has no next time, so only the generic text for
				// the type is shown.
				return context.getString(type == TimeSwitchType.TIMED_SHOTDOWN ? R.string.scheduled_shutdown : R.string.scheduled_startup_s);
			}else{
				long time = getSwitchTime();
				String timeStr = simpleDateFormat.format(time);
				return context.getString(type == TimeSwitchType.TIMED_SHOTDOWN ? R.string.scheduled_shutdown_6 : R.string.scheduled_startup_s_1)+timeStr;
			}
		}else{
			return context.getString(type == TimeSwitchType.TIMED_SHOTDOWN ? R.string.scheduled_shutdown_3 : R.string.timed_power_on_turn);
		}
	}

	public String getHour() {
		return hour;
	}

	public String getMinute() {
		return minute;
	}

	public long getOnlyonceTime() {
		return onlyonceTime;
	}

	public String getShowWeek() {
		Context context = PhoneApp.instance;
		// Seven entries read as every day. Otherwise the names are joined in list order, not
		// sorted.
		if(week == null || week.size() == 0){
			return "";
		}else if(week.size() == 7){
			return context.getString(R.string.every_day);
		}else{
			StringBuffer sBuffer = new StringBuffer();
			for(DayWeekType dayWeekType : week){
				if(sBuffer.length() > 0){
					sBuffer.append("，");
				}
				sBuffer.append(dayWeekType.getDescription());
			}
			return sBuffer.toString();
		}
	}

	public long getSwitchTime() {
		
		if(onlyonce){
			// Zero means not yet computed. The first call stores the result, so later calls keep
			// the same instant even after it has passed.
			if(onlyonceTime == 0){
				onlyonceTime = calculateTimerSwitchonlyOnce(Integer.parseInt(hour), Integer.parseInt(minute));
			}
			return onlyonceTime;
		}else{
			if(week == null || week.size() == 0){
				// A repeating switch with no days returns 0 rather than a time.
				return 0;
			}else{
				return calculateTimerSwitch(Integer.parseInt(hour), Integer.parseInt(minute)).getTimeInMillis();
			}
		}
	}

	public String getTime() {
		if(hour == null || minute == null){
			return "7:00";
		}else{
			return hour + ":" + minute;
		}
	}

	public TimeSwitchType getType() {
		return type;
	}

	public List<DayWeekType> getWeek() {
		return week;
	}

	public boolean isLockOn() {
		return lockOn;
	}

	public boolean isOnlyonce() {
		return onlyonce;
	}

	/**
	 * Defaults are off, 7:00, and repeating on all seven days.
	 */
	public void reset(){
		lockOn = false;
		hour = "7";
		minute = "00";
		onlyonce = false;
		onlyonceTime = 0;
		week = new ArrayList<DayWeekType>();
		week.addAll(DayWeekType.dayWeekTypes);
	}
	
	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setLockOn(boolean lockOn) {
		this.lockOn = lockOn;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setOnlyonce(boolean onlyonce) {
		this.onlyonce = onlyonce;
	}

	public void setOnlyonceTime(long onlyonceTime) {
		this.onlyonceTime = onlyonceTime;
	}

	public void setType(TimeSwitchType type) {
		this.type = type;
	}

	public void setWeek(List<DayWeekType> week) {
		this.week = week;
	}

	
}
