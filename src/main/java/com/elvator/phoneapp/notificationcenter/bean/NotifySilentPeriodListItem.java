/*
 * Carries a silent period's bounds and its on/off switch for both the settings list and JSON
 * storage. fastjson fills an instance through the no-arg constructor and the setters. The list
 * shows the times as the title and the on/off state as the description.
 */
package com.elvator.phoneapp.notificationcenter.bean;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.util.Locale;

/**
 * A do-not-disturb period for notification reports. start and end are minutes since midnight; an
 * end before the start wraps past midnight (NotificationFilter.isReportSuppressed). Stored as a
 * JSON list through propertyPreFilter.
 */
public class NotifySilentPeriodListItem extends ListItem {
    /**
     * Restricts serialization to these three properties, so nothing else the item exposes ends up
     * in the stored JSON.
     */
    public static final SimplePropertyPreFilter propertyPreFilter = new SimplePropertyPreFilter(
            NotifySilentPeriodListItem.class, "start", "end", "enable");

    private int start;
    private int end;
    /**
     * Defaults to on, so a period created in code, or a stored one that lacks the enable key, is
     * active.
     */
    private boolean enable = true;

    /**
     * For fastjson.
     */
    public NotifySilentPeriodListItem() {
    }

    public NotifySilentPeriodListItem(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * For example 1350 and 420 give "22:30-07:00".
     */
    @Override
    protected String getItem() {
        // Locale.ROOT keeps ASCII digits whatever the device language. The values are not
        // range-checked, so a start of 1500 would show as 25:00.
        return String.format(Locale.ROOT, "%02d:%02d-%02d:%02d", start / 60, start % 60, end / 60, end % 60);
    }

    @Override
    protected String getDescription() {
        // Reads the string through the application instance, so no activity is needed.
        return PhoneApp.instance.getString(enable ? R.string.enabled : R.string.disabled);
    }
}
