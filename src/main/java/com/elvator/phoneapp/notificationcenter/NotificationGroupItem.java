/*
 * Collapses several notifications from one package into a single list row that cannot be clicked.
 * The row sorts by the newest member's time and is labelled and described from that newest
 * notification.
 */
package com.elvator.phoneapp.notificationcenter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.util.Collections;
import java.util.List;

public class NotificationGroupItem extends NotificationListItem {
    private long latestTime;
    private final String packageName;
    private final List<StatusBarNotificationItem> notifications;

    /**
     * Sorts the caller's list in place, newest first, through NotificationListItem.compareTo, so
     * index 0 is the newest notification; an empty list makes get(0) throw. latestTime starts at 0
     * and ends as the largest sort time.
     */
    public NotificationGroupItem(String packt, List<StatusBarNotificationItem> notificationItems) {
        packageName = packt;
        notifications = notificationItems;
        Collections.sort(notificationItems);
        for (StatusBarNotificationItem statusBarNotificationItem : notificationItems) {
            long sortTime = statusBarNotificationItem.getSortTime();
            if (sortTime > latestTime) {
                latestTime = sortTime;
            }
        }
        StatusBarNotificationItem item = notificationItems.get(0);
        CharSequence appLabel = item.getAppLabel();
        String title = item.getTitle();
        // A null title gives the app-only label with the new-message text; otherwise the label
        // names both the app and the title.
        if (title == null) {
            cmdStr = PhoneApp.instance.getString(R.string.app_notification_group_with_newmsg, appLabel);
        } else {
            cmdStr = PhoneApp.instance.getString(R.string.app_notification_group_item, appLabel, title);
        }
        cmdDes = item.cmdDes;
    }

    @Override
    public long getSortTime() {
        return latestTime;
    }

    @Override
    protected String getDescription() {
        // Delegates to the newest notification, whose description joins its text and its relative
        // post time.
        return notifications.get(0).getDescription();
    }

    @Override
    protected Drawable getIcon() {
        return notifications.get(0).getIcon();
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    protected String getSpeakString() {
        StringBuilder builder = new StringBuilder();
        builder.append(cmdStr);
        String description = getDescription();
        if (!TextUtils.isEmpty(description)) {
            builder.append(",");
            builder.append(description);
        }
        // This marker sits between the summary and the click hint that follows it.
        builder.append("[p500]");
        builder.append(PhoneApp.instance.getString(R.string.click_to_exp));
        return builder.toString();
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
