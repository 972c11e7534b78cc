/*
 * Describes a daily time window, from a start hour and minute to an end hour and minute, with an
 * on/off flag, as a list item. isInRange checks the current moment against that window for today
 * and treats an end before the start as a window across midnight. The display and spoken texts
 * come from string resources through CommonUtils.appContext, which must be set before they are
 * called.
 */
package com.elvator.clock.bean;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;

import java.util.Calendar;

public class PeriodOfTime extends ListItem {
    int hourStart, minuteStart, hourEnd, minuteEnd;
    boolean enable = true;

    public PeriodOfTime() {
    }

    public PeriodOfTime(int hourStart, int minuteStart, int hourEnd, int minuteEnd) {
        super();
        this.hourStart = hourStart;
        this.minuteStart = minuteStart;
        this.hourEnd = hourEnd;
        this.minuteEnd = minuteEnd;
    }

    public String description() {
        // Four values fill this format; the enabled state is shown separately by getDescription.
        return String.format(CommonUtils.appContext.getString(R.string.format_02d_02d_to_02d_1), hourStart, minuteStart, hourEnd, minuteEnd);
    }

    @Override
    protected String getDescription() {
        return CommonUtils.appContext.getString(enable ? R.string.enabled : R.string.disabled);
    }

    public int getHourEnd() {
        return hourEnd;
    }

    public int getHourStart() {
        return hourStart;
    }

    @Override
    @JSONField(serialize = false)
    protected String getItem() {
        return description();
    }

    public int getMinuteEnd() {
        return minuteEnd;
    }

    public int getMinuteStart() {
        return minuteStart;
    }

    @Override
    @JSONField(serialize = false)
    protected String getSpeakString() {
        Context context = CommonUtils.appContext;
        // The spoken format takes a fifth argument, the enabled or disabled text, so one sentence
        // carries both the window and its state.
        return String.format(context.getString(R.string.format_02d_02d_to_02d), hourStart, minuteStart, hourEnd, minuteEnd, context.getString(enable ? R.string.enabled : R.string.disabled));
    }

    public boolean isEnable() {
        return enable;
    }

    @JSONField(serialize = false)
    public boolean isInRange() {
        if (!enable)
            return false;
        // Start and end are built on today's date with seconds and milliseconds zeroed, so only
        // the hour and minute decide the comparison.
        Calendar calendar = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hourStart);
        start.set(Calendar.MINUTE, minuteStart);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, hourEnd);
        end.set(Calendar.MINUTE, minuteEnd);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        // Equal start and end means the window covers the whole day, so any moment is in range.
        if (start.equals(end)) {
            return true;
        }

        // The direction is taken before widening: a window whose start lies less than six minutes
        // after its end would look like a normal window once each side moves three minutes.
        boolean startIsBeforeEnd = start.before(end);
        // widen the period by three minutes on each side
        end.add(Calendar.MINUTE, 3);
        start.add(Calendar.MINUTE, -3);

        // Both widened ends are inclusive, so 08:00 to 12:00 accepts 07:57 through 12:03. For
        // 22:00 to 06:00 the bounds are 21:57 and 06:03: 23:00 passes the start test and 03:00
        // passes the end test.
        if (startIsBeforeEnd) {
            return !(calendar.before(start) || calendar.after(end));
        } else {
            // the period spans midnight
            return !calendar.after(end) || !calendar.before(start);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHourEnd(int hourEnd) {
        this.hourEnd = hourEnd;
    }

    public void setHourStart(int hourStart) {
        this.hourStart = hourStart;
    }

    public void setMinuteEnd(int minuteEnd) {
        this.minuteEnd = minuteEnd;
    }

    public void setMinuteStart(int minuteStart) {
        this.minuteStart = minuteStart;
    }

}
