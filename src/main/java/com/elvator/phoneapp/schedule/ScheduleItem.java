/*
 * Holds one reminder row and turns it into list text: the remark, a relative time such as time
 * left or time passed, and then the start time. For yearly and monthly schedules the repeat label
 * goes before the start time. The relative text is worked out against the clock on each call, so
 * it changes as time passes, and getSpeakString reuses the same description.
 */
package com.elvator.phoneapp.schedule;

import android.content.Context;

import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class ScheduleItem extends ListItem {
	private final int id;
	private String startTime;
	private ScheduleItem.RepeatType repeatType;
	private String remark;
	private boolean done;
	private long scheduleTime;

	/**
	 * Labels are read from PhoneApp.instance when the enum is first used, so the application
	 * instance must exist by then.
	 */
	public enum RepeatType {
		YEAR(PhoneApp.instance.getString(R.string.every_year)),
		MONTH(PhoneApp.instance.getString(R.string.monthly)),
		ONE(PhoneApp.instance.getString(R.string.specify_date));

		// 类型标签。
		private final String label;

		private RepeatType(String label) {
			this.label = label;
		}
	}

	public ScheduleItem(int id, int type, int lunar, String startTime, String remark, int done, long scheduleTime) {
		this.id = id;
		// type indexes the enum order: 0 is YEAR, 1 MONTH, 2 ONE; any other value throws
		// ArrayIndexOutOfBoundsException.
		this.repeatType = RepeatType.values()[type];
		this.startTime = startTime;
		this.remark = remark;
		// Only a stored 1 counts as done.
		this.done = done == 1;
		this.scheduleTime = scheduleTime;
	}

	public int getId() {
		return id;
	}

	public boolean isDone() {
		return done;
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_calender;
	}

	@Override
	protected String getItem() {
		return PhoneApp.instance.getString(R.string.schedule_reminder);
	}

	@Override
	protected String getDescription() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(remark);
		stringBuilder.append("，");
		stringBuilder.append(buildTimeText());
		stringBuilder.append("，");
		if (repeatType != RepeatType.ONE) {
			stringBuilder.append(repeatType.label);
		}
		stringBuilder.append(startTime);
		return stringBuilder.toString();
	}

	private String buildTimeText() {
		// 一次性日程已完成，或已完成且尚未到时间时，显示已完成。
		if (repeatType == RepeatType.ONE && isDone()) {
			return PhoneApp.instance.getString(R.string.completed);
		}
		// A positive diff means the schedule is still ahead; zero or negative picks the
		// passed-time strings.
		long diff = scheduleTime - System.currentTimeMillis();
		if (isDone() && diff > 0) {
			return PhoneApp.instance.getString(R.string.completed);
		}

		Context context = PhoneApp.instance;
		long diffAbs = Math.abs(diff);
		long hours = diffAbs / 3600000L;
		long days = hours / 24L;
		if (days > 0) {
			// For example, diff = 90,000,000 ms (25 h) gives days 1 and remainHours 1, so the
			// day-and-hours string gets (1, 1).
			int remainHours = (int) ((diffAbs % 86400000L) / 3600000L);
			return remainHours > 0
					? context.getString(diff > 0 ? R.string.schedule_remain_day_hours : R.string.schedule_passed_day_hours, (int) days, remainHours)
					: context.getString(diff > 0 ? R.string.schedule_remain_day : R.string.schedule_passed_day, (int) days);
		}
		if (hours > 0) {
			return context.getString(diff > 0 ? R.string.schedule_remain_hours : R.string.schedule_passed_hours, (int) hours);
		}
		// Under one hour only whole minutes are shown, truncated, so 59 s gives 0 minutes.
		int minutes = (int) (diffAbs / 60000L);
		return context.getString(diff > 0 ? R.string.schedule_remain_minute : R.string.schedule_passed_minute, minutes);
	}

	@Override
	public String getSpeakString() {
		return getItem() + "：" + getDescription();
	}
}
