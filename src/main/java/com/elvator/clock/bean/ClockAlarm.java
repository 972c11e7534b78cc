/*
 * Holds one alarm's settings as a list item: time of day, repeat rule, alarm sound URI, and the
 * vibrate, effect and speak flags. PROPERTY_FILTER limits fastjson output to these settings. The
 * list text, description and spoken text are built from the fields through ClockActivity and
 * CommonUtils. getItem and getSpeakString return null until ClockActivity.instance is set.
 */
package com.elvator.clock.bean;

import android.content.Context;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.clock.ClockActivity;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;

import java.util.regex.Pattern;

public class ClockAlarm extends ListItem {

    /**
     * fastjson keeps a property only when this returns true. The anchored pattern admits exactly
     * the twelve listed names, so any other property is left out and a null name is dropped. A new
     * saved setting must be added to this pattern or it will not be written.
     */
    public static final PropertyFilter PROPERTY_FILTER = (object, name, value) -> {
        if (name == null) {
            return false;
        }
        return Pattern.matches("^(name|hourPart|minutePart|clockIndex|enabled|remindString|repeatStyle|alarmUri|alarmDays|vibrate|effect|speak)$", name);
    };
    public int alarmDays;
    /**
     * These three flags start true while enabled starts false, so an alarm from the no-argument
     * constructor is off but has vibrate, effect and speak on.
     */
    public boolean vibrate = true, effect = true, speak = true;
    public String name;
    public int hourPart;
    public int minutePart;
    public int clockIndex;
    public boolean enabled;
    public String remindString;
    public String alarmUri;
    public int repeatStyle;

    public ClockAlarm() {
    }

    /**
     * Builds an enabled alarm with no alarm URI and repeat style 1; alarmDays stays zero and the
     * three flags stay true.
     */
    public ClockAlarm(String name, int hourPart, int minutePart, int clockIndex, String remindString) {
        super();
        this.name = name;
        this.hourPart = hourPart;
        this.minutePart = minutePart;
        this.clockIndex = clockIndex;
        this.remindString = remindString;
        this.enabled = true;

        this.alarmUri = null;
        this.repeatStyle = 1;
    }

    public int getAlarmDays() {
        return alarmDays;
    }

    public String getAlarmUri() {
        return alarmUri;
    }

    public int getClockIndex() {
        return clockIndex;
    }

    @Override
    protected String getDescription() {
        // The description depends only on repeatStyle and alarmDays, and getSpeakString reuses the
        // same call, so shown and spoken repeat text always agree.
        return ClockActivity.getRepeatDescription(repeatStyle, alarmDays);
    }

    public int getHourPart() {
        return hourPart;
    }

    @Override
    protected String getItem() {
        if (ClockActivity.instance == null)
            return null;
        // The list text is the name, a space, then the time formatted by CommonUtils with its last
        // flag false; getSpeakString formats the same time with that flag true.
        return name + " " + CommonUtils.formatClock(ClockActivity.instance, hourPart, minutePart, 0, false, false);
    }

    public int getMinutePart() {
        return minutePart;
    }

    public String getName() {
        return name;
    }

    public String getRemindString() {
        return remindString;
    }

    public int getRepeatStyle() {
        return repeatStyle;
    }

    @Override
    protected String getSpeakString() {
        Context context = ClockActivity.instance;
        if (context == null)
            return null;
        // Spoken text is assembled in a fixed order: name, a comma, the repeat description, the
        // literal [n2] token, the formatted time, then the enabled or disabled status string with
        // no separator before it.
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(",");
        sb.append(ClockActivity.getRepeatDescription(repeatStyle, alarmDays));
        sb.append("[n2]");
        sb.append(CommonUtils.formatClock(ClockActivity.instance, hourPart, minutePart, 0, false, true));
        sb.append(context.getString(enabled ? R.string.status_enabled : R.string.status_disabled));
        return sb.toString();
    }

    public boolean isEffect() {
        return effect;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSpeak() {
        return speak;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setAlarmDays(int alarmDays) {
        this.alarmDays = alarmDays;
    }

    public void setAlarmUri(String alarmUri) {
        this.alarmUri = alarmUri;
    }

    public void setClockIndex(int clockIndex) {
        this.clockIndex = clockIndex;
    }

    public void setEffect(boolean effect) {
        this.effect = effect;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHourPart(int hourPart) {
        this.hourPart = hourPart;
    }

    public void setMinutePart(int minutePart) {
        this.minutePart = minutePart;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemindString(String remindString) {
        this.remindString = remindString;
    }

    public void setRepeatStyle(int repeatStyle) {
        this.repeatStyle = repeatStyle;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

}
