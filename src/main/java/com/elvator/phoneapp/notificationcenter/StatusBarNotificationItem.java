/*
 * Wraps one posted StatusBarNotification as a list row that can be spoken and clicked. The
 * constructor reads the title, the text (falling back to ticker text) and the app label once, and
 * builds the spoken label cmdStr and the description cmdDes. getDescription and getSpeakString add
 * the relative post time later. performClick routes a tap to openNotification, which sends the
 * notification's pending intent and cancels auto-cancel notifications through the listener
 * service. isValid decides which posted notifications get a row at all.
 */
package com.elvator.phoneapp.notificationcenter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.elvator.common.MessageHelper;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.SettingsTable;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

import java.util.Objects;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class StatusBarNotificationItem extends NotificationListItem {
    private final Context context;
    private final Notification notification;
    private final StatusBarNotification sbn;
    private final String text;
    private final String title;

    public StatusBarNotificationItem(Context appContext, StatusBarNotification statusBarNotification) {
        context = appContext;
        sbn = statusBarNotification;
        Notification posted = statusBarNotification.getNotification();
        notification = posted;
        Bundle extras = posted.extras;
        // Title and text are read as CharSequence, so styled text is kept as plain strings.
        title = Objects.toString(extras.getCharSequence("android.title"), null);
        // Empty or missing text falls back to tickerText, so text may stay null.
        String string = Objects.toString(extras.getCharSequence("android.text"), null);
        if (TextUtils.isEmpty(string)) {
            CharSequence tickerText = notification.tickerText;
            if (!TextUtils.isEmpty(tickerText)) {
                string = tickerText.toString();
            }
        }
        text = string;
        CharSequence appLabel = this.getAppLabel();
        // Label "Alpha" with title "Hello" gives "Alpha , Hello", and with no title it gives
        // "Alpha" plus the new_message string. An empty label, or one equal to the title, leaves
        // cmdStr as the title alone, possibly null.
        if (!TextUtils.isEmpty(appLabel) && !TextUtils.equals(appLabel, title)) {
            if (title == null) {
                cmdStr = appLabel + appContext.getString(R.string.new_message);
            } else {
                cmdStr = appLabel + " , " + title;
            }
        } else {
            cmdStr = title;
        }
        cmdDes = text;
    }

    /**
     * Any failure ends in the outer catch, which speaks the cannot-open message; this includes a
     * notification with neither a content intent nor a full-screen intent.
     */
    private void openNotification(final NotificationCenterActivity notificationCenterActivity) {
        try {
            SpeakServiceForApp.speakNow("\uff01");
            PendingIntent intent = (notification.contentIntent != null) ? notification.contentIntent : notification.fullScreenIntent;
            // Bit 16 is Notification.FLAG_AUTO_CANCEL, and such notifications are cancelled by key
            // once their intent has been sent.
            boolean autoCancel = (notification.flags & 16) != 0;
            // If the reflective lookup fails, the intent is treated as an activity and sent
            // directly.
            boolean isActivity = true;
            try {
                // PendingIntent.isActivity is hidden, so it is looked up by reflection
                isActivity = (Boolean) PendingIntent.class.getDeclaredMethod("isActivity").invoke(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For an intent that is not an activity, the app is opened first with its launch
            // intent, and the pending intent is sent 500 ms later through the activity's delayed
            // task. With no launch intent, control falls through to a direct send.
            if (!isActivity) {
                Intent launchIntent = notificationCenterActivity.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                if (launchIntent != null) {
                    notificationCenterActivity.startActivity(launchIntent);
                    final PendingIntent finalPendingIntent = intent;
                    final boolean finalAutoCancel = autoCancel;
                    notificationCenterActivity.postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finalPendingIntent.send();
                                if (finalAutoCancel) {
                                    DMNotificationListenerService.getInstance().cancelNotification(getNotificationKey());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SpeakServiceForApp.speakNowToEnd(context.getString(R.string.message_cannot_be_o));
                            }
                        }
                    }, 500);
                    return;
                }
            }
            intent.send();
            if (autoCancel) {
                DMNotificationListenerService.getInstance().cancelNotification(getNotificationKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
            SpeakServiceForApp.speakNowToEnd(context.getString(R.string.message_cannot_be_o));
        }
    }

    @Override
    public long getSortTime() {
        return sbn.getPostTime();
    }

    /**
     * The two listed packages go through MessageHelper with a callback that opens the
     * notification, unless VoiceClosed is set. A -1 result from execute opens the notification
     * directly instead. Every other package opens directly.
     */
    public void performClick(NotificationCenterActivity notificationCenterActivity) {
        String packageName = getPackageName();
        if ((!TextUtils.equals("com.tencent.mobileqq", packageName) && !TextUtils.equals("com.tencent.mm", packageName)) || SettingsTable.getInstance().getBoolean("VoiceClosed", Boolean.valueOf(false)) || MessageHelper.getInstance().execute(1,
                (sender) -> openNotification(notificationCenterActivity)) == -1) {
            openNotification(notificationCenterActivity);
        }
    }

    public String getNotificationKey() {
        return sbn.getKey();
    }

    /**
     * Drops the app-label prefix, leaving the title, or the new_message_1 string when the title is
     * empty.
     */
    public void updateSpeakTitle() {
        cmdStr = TextUtils.isEmpty(title) ? context.getString(R.string.new_message_1) : title;
    }

    public CharSequence getAppLabel() {
        // The com.elvator.phonepackage.kc package is labelled with the sms string instead of its
        // installed label.
        return TextUtils.equals(this.getPackageName(), "com.elvator.phonepackage.kc") ? context.getString(R.string.sms) : AppUtils.getAppLabel(context, this.getPackageName());
    }

    @Override
    protected String getDescription() {
        // Joins the text and the relative post time with two spaces. Either one is returned alone
        // when the other is null, and both null give null.
        String formatRelativeTime = AppUtils.formatRelativeTime(sbn.getPostTime());
        String desc = this.cmdDes;
        if (desc == null) {
            return formatRelativeTime;
        } else if (formatRelativeTime != null) {
            return this.cmdDes + "  " + formatRelativeTime;
        } else {
            return desc;
        }
    }

    @Override
    protected Drawable getIcon() {
        Icon smallIcon = notification.getSmallIcon();
        return smallIcon != null ? smallIcon.loadDrawable(context) : super.getIcon();
    }

    public String getPackageName() {
        return sbn.getPackageName();
    }

    @Override
    protected String getSpeakString() {
        StringBuilder builder = new StringBuilder();
        builder.append(cmdStr);
        String description = this.getDescription();
        if (!TextUtils.isEmpty(description)) {
            builder.append(",");
            builder.append(description);
        }
        return builder.toString();
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Checks run in order and the first matching rule decides, so the contentView shortcut can
     * pass a notification even when its title or text is empty.
     */
    public boolean isValid() {
        boolean isGroup = false;
        // A Throwable here, such as isGroup missing on older platforms, leaves isGroup false.
        try {
            isGroup = sbn.isGroup();
        } catch (Throwable th) {}
        if (isGroup && notification.contentIntent == null) {
            return false;
        }
        String packageName = getPackageName();
        // For the exact flags value 98 with a content intent, intents created by another package
        // are rejected. Texts from the com.elvator.phoneapp.kc creator that match the
        // reverse_timing_n pattern are rejected too.
        if (notification.flags == 98 && notification.contentIntent != null) {
            String creatorPackage = notification.contentIntent.getCreatorPackage();
            if (!TextUtils.equals(creatorPackage, packageName)) {
                return false;
            }
            if (TextUtils.equals("com.elvator.phoneapp.kc", creatorPackage) && text != null && Pattern.matches(context.getString(R.string.reverse_timing_n), text)) {
                return false;
            }
        }
        if (packageName.startsWith("com.elvator.")) {
            // Anchored match, so only com.elvator.clock and com.elvator.phonepackage pass;
            // com.elvator.phonepackage.kc is rejected here.
            if (!Pattern.matches("^com\\.elvator\\.(clock|phonepackage)$", packageName)) {
                return false;
            }
            if (TextUtils.equals(getText(), context.getString(R.string.click_to_learn_more))) {
                return false;
            }
        }
        if (notification.contentView != null && notification.contentIntent != null) {
            return true;
        }
        // Without both a custom view and a content intent, a row needs a title and a text to be
        // shown.
        if (TextUtils.isEmpty(getTitle()) || TextUtils.isEmpty(getText())) {
            return false;
        }
        if (TextUtils.equals(getText(), context.getString(R.string.click_to_learn_more)) && TextUtils.equals("com.xiaomi.mirror", packageName)) {
            return false;
        }
        // Bit 64 is Notification.FLAG_FOREGROUND_SERVICE, so a foreground-service notification
        // without a content intent is rejected and anything else passes.
        return notification.contentIntent != null || (notification.flags & 64) == 0;
    }
}
