/*
 * Represents one dated reminder read from stored columns, yearly, monthly or on a single date, and
 * schedules its alarms through AlarmHelper. computeNextTrigger parses timeSpec into the next due
 * moment. scheduleAlarms replaces a main alarm and an optional earlier advance alarm for that
 * moment and can save it through ClockProvider. For single-date entries the enabled flag acts as
 * the done mark: describeRemaining reports them completed and scheduleAlarms sets nothing for
 * them.
 */
package com.elvator.clock.bean;

import android.content.Context;

import com.elvator.clock.AlarmInfo;
import com.elvator.clock.AlarmHelper;
import com.elvator.clock.ClockProvider;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeSchedule extends ListItem {

    private final int id;
    private TimeSchedule.ScheduleType type;
    private String timeSpec;
    private int advanceHours;
    private String remark;
    private boolean enabled;
    private String label;
    private long nextTriggerMillis;

    /**
     * typeId indexes ScheduleType by declaration order (0 yearly, 1 monthly, 2 single date) and
     * throws ArrayIndexOutOfBoundsException outside that range; only the stored value 1 makes
     * enabled true.
     */
    public TimeSchedule(int id, int typeId, String timeSpec, int advanceHours, String remark, int enabled, String label, long nextTrigger) {
        super();
        this.id = id;
        this.type = ScheduleType.values()[typeId];
        this.timeSpec = timeSpec;
        this.advanceHours = advanceHours;
        this.remark = remark;
        this.enabled = enabled == 1;
        this.label = label;
        this.nextTriggerMillis = nextTrigger;
    }

    private String describeRemaining() {
        PhoneApp context = PhoneApp.instance;

        if (this.type == ScheduleType.ONE && isEnabled()) {
            return context.getString(R.string.completed);
        }

        // An enabled entry that is not yet due is also reported completed, so the remain wording
        // below is reached only while enabled is false.
        long diffMillis = this.nextTriggerMillis - System.currentTimeMillis();
        if (isEnabled() && diffMillis > 0) {
            return context.getString(R.string.completed);
        }

        // Hours come from integer division by 3,600,000 ms; with a day or more, the hour part is
        // the remainder after whole days. For example, 50 hours gives 2 days and 2 hours, and 45
        // minutes with no whole hour falls back to minutes. The sign of diffMillis picks remain or
        // passed wording.
        long absMillis = Math.abs(diffMillis);
        int diffHours = (int) (absMillis / (1000 * 3600));
        int days = (int) (diffHours / 24);

        if (days > 0) {
            diffHours = (int) ((absMillis % (1000 * 3600 * 24)) / (1000 * 3600));
            if (diffHours > 0) {
                return context.getString(diffMillis > 0 ? R.string.schedule_remain_day_hours : R.string.schedule_passed_day_hours, days, diffHours);
            } else {
                return context.getString(diffMillis > 0 ? R.string.schedule_remain_day : R.string.schedule_passed_day, days);
            }
        } else {
            if (diffHours > 0) {
                return context.getString(diffMillis > 0 ? R.string.schedule_remain_hours : R.string.schedule_passed_hours, diffHours);
            } else {
                return context.getString(diffMillis > 0 ? R.string.schedule_remain_minute : R.string.schedule_passed_minute, (int) (absMillis / (1000 * 60)));
            }
        }
    }

    public int getAdvanceHours() {
        return advanceHours;
    }

    /**
     * These two keys must match the ones built in scheduleAlarms, or alarms set there would stay
     * active.
     */
    public void cancelAlarms(Context context) {
        String type = "TimeSchedule" + this.id;
        String typeAdvance = "TimeScheduleAdvence" + this.id;
        AlarmHelper.cancelAlarm(context, type);
        AlarmHelper.cancelAlarm(context, typeAdvance);
    }

    public void scheduleAlarms(Context context, boolean isSave) {
        String type = "TimeSchedule" + this.id;
        String typeAdvance = "TimeScheduleAdvence" + this.id;
        // Old alarms are cancelled first, so repeated calls replace rather than add alarms, and an
        // enabled single-date entry ends with none.
        AlarmHelper.cancelAlarm(context, type);
        AlarmHelper.cancelAlarm(context, typeAdvance);

        if (isEnabled()) {
            if (ScheduleType.ONE == this.type)
                return;
        }

        // computeNextTrigger throws if timeSpec does not fit its type's pattern, and by then the
        // old alarms are already cancelled.
        Calendar targetTime = computeNextTrigger();

        AlarmHelper.logAlarmTime("set time schedule alarm with id=" + this.id + "set alarm at :" + targetTime.getTimeInMillis(), targetTime.get(Calendar.HOUR_OF_DAY), targetTime.get(Calendar.MINUTE));

        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setId(this.id);
        alarmInfo.setTargetTime(targetTime.getTimeInMillis());
        alarmInfo.setType(type);

        AlarmHelper.setAlarm(context, alarmInfo);

        // The advance alarm shares this id under a second key and fires advanceHours earlier. A
        // 10:00 target with advanceHours 2 gives 08:00, set only if that moment is still ahead.
        if (this.advanceHours > 0) {
            Calendar advanceTargetTime = Calendar.getInstance();
            advanceTargetTime.setTimeInMillis(targetTime.getTimeInMillis());
            advanceTargetTime.add(Calendar.HOUR_OF_DAY, -this.advanceHours);
            if (System.currentTimeMillis() < advanceTargetTime.getTimeInMillis()) {
                AlarmInfo alarmInfo2 = new AlarmInfo();
                alarmInfo2.setId(this.id);
                alarmInfo2.setTargetTime(advanceTargetTime.getTimeInMillis());
                alarmInfo2.setType(typeAdvance);
                AlarmHelper.setAlarm(context, alarmInfo2);
            }
        }

        // Only with isSave is the new moment kept in nextTriggerMillis and written through
        // ClockProvider; otherwise describeRemaining keeps measuring from the previous value.
        if (isSave) {
            this.nextTriggerMillis = targetTime.getTimeInMillis();
            ClockProvider.updateScheduleTime(this.id, this.nextTriggerMillis);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * A single-date entry is marked done (enabled true, stored 1) without touching alarms. Any
     * other type is cleared, stored as 0 and rescheduled with isSave, so its next occurrence is
     * saved.
     */
    public void toggleCompleted(Context context) {
        if (this.type == TimeSchedule.ScheduleType.ONE) {
            this.enabled = true;
            ClockProvider.updateScheduleDone(this.id, 1);
        } else {
            this.enabled = false;
            ClockProvider.updateScheduleDone(this.id, 0);
            scheduleAlarms(context, true);
        }
    }

    public long getNextTriggerMillis() {
        return nextTriggerMillis;
    }

    /**
     * Each branch sets fields on a calendar reset to epoch 0, so seconds and milliseconds come out
     * zero and the day is capped with Math.min against getMaximum(DAY_OF_MONTH).
     */
    public Calendar computeNextTrigger() {
        PhoneApp context = PhoneApp.instance;
        Calendar targetTime = null;
        Calendar now = Calendar.getInstance();

        if (this.type == ScheduleType.YEAR) {
            Pattern sdf = Pattern.compile("(\\d+).+?(\\d+).+?(\\d+).+?(\\d+).+?");
            Matcher matcher = sdf.matcher(this.timeSpec);
            // The whole spec must match so the groups can be read; otherwise group() throws
            // IllegalStateException.
            matcher.matches();

            // A yearly spec gives month, day, hour and minute. If that moment in the current year
            // is not after now, the same date next year is used, so month 3 day 1 checked on 10
            // March gives 1 March next year.
            int year = now.get(Calendar.YEAR);

            int month = Integer.valueOf(matcher.group(1));
            int day = Integer.valueOf(matcher.group(2));
            int hour = Integer.valueOf(matcher.group(3));
            int minute = Integer.valueOf(matcher.group(4));

            targetTime = Calendar.getInstance();
            targetTime.setTimeInMillis(0);
            targetTime.set(Calendar.YEAR, year);
            targetTime.set(Calendar.MONTH, month - 1);
            targetTime.set(Calendar.DAY_OF_MONTH, Math.min(targetTime.getMaximum(Calendar.DAY_OF_MONTH), day));
            targetTime.set(Calendar.HOUR_OF_DAY, hour);
            targetTime.set(Calendar.MINUTE, minute);

            if (targetTime.getTimeInMillis() <= System.currentTimeMillis()) {
                targetTime.set(Calendar.YEAR, year + 1);
                targetTime.set(Calendar.MONTH, month - 1);
                targetTime.set(Calendar.DAY_OF_MONTH, Math.min(targetTime.getMaximum(Calendar.DAY_OF_MONTH), day));
            }
        } else if (this.type == ScheduleType.MONTH) {
            Pattern sdf = Pattern.compile("(\\d+).+?(\\d+).+?(\\d+).+?");
            Matcher matcher = sdf.matcher(this.timeSpec);
            matcher.matches();

            // A monthly spec gives day, hour and minute. If this month's moment has passed, the
            // month steps on and December rolls to January of the next year, so day 5 checked on
            // 20 December gives 5 January.
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH) + 1;

            int day = Integer.valueOf(matcher.group(1));
            int hour = Integer.valueOf(matcher.group(2));
            int minute = Integer.valueOf(matcher.group(3));

            targetTime = Calendar.getInstance();
            targetTime.setTimeInMillis(0);
            targetTime.set(Calendar.YEAR, year);
            targetTime.set(Calendar.MONTH, month - 1);
            targetTime.set(Calendar.DAY_OF_MONTH, Math.min(targetTime.getMaximum(Calendar.DAY_OF_MONTH), day));
            targetTime.set(Calendar.HOUR_OF_DAY, hour);
            targetTime.set(Calendar.MINUTE, minute);

            if (targetTime.getTimeInMillis() <= System.currentTimeMillis()) {
                if (month < 12) {
                    month++;
                } else {
                    month = 1;
                    year++;
                }
                targetTime.set(Calendar.YEAR, year);
                targetTime.set(Calendar.MONTH, month - 1);
                targetTime.set(Calendar.DAY_OF_MONTH, Math.min(targetTime.getMaximum(Calendar.DAY_OF_MONTH), day));
            }
        } else {
            Pattern sdf = Pattern.compile("(\\d+).+?(\\d+).+?(\\d+).+?(\\d+).+?(\\d+).+?");
            Matcher matcher = sdf.matcher(this.timeSpec);
            matcher.matches();

            // A single-date spec gives the full date and time directly, with no roll forward, so
            // the result may lie in the past.
            int year = Integer.valueOf(matcher.group(1));
            int month = Integer.valueOf(matcher.group(2));
            int day = Integer.valueOf(matcher.group(3));
            int hour = Integer.valueOf(matcher.group(4));
            int minute = Integer.valueOf(matcher.group(5));

            targetTime = Calendar.getInstance();
            targetTime.setTimeInMillis(0);
            targetTime.set(Calendar.YEAR, year);
            targetTime.set(Calendar.MONTH, month - 1);
            targetTime.set(Calendar.DAY_OF_MONTH, Math.min(targetTime.getMaximum(Calendar.DAY_OF_MONTH), day));
            targetTime.set(Calendar.HOUR_OF_DAY, hour);
            targetTime.set(Calendar.MINUTE, minute);
        }

        return targetTime;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getId() {
        return id;
    }

    @Override
    protected String getItem() {
        StringBuilder sb = new StringBuilder();
        sb.append(remark);
        sb.append("，");
        sb.append(describeRemaining());
        sb.append("，");
        // Single-date entries omit the type label. Parts are joined with full-width commas, and
        // the label runs straight into timeSpec.
        if (this.type != ScheduleType.ONE) {
            sb.append(this.type.getText());
        }

        sb.append(this.timeSpec);
        return sb.toString();
    }

    public String getRemark() {
        return remark;
    }

    @Override
    protected String getSpeakString() {
        return getItem();
    }

    public ScheduleType getType() {
        return type;
    }

    /**
     * Stored typeId values map to these constants by ordinal, so their order must not change.
     */
    public enum ScheduleType {

        YEAR(R.string.every_year),
        MONTH(R.string.monthly),
        ONE(R.string.specify_date);

        private final int labelResId;

        ScheduleType(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getText() {
            return PhoneApp.instance.getString(labelResId);
        }
    }
}
