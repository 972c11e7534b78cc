package com.google.android.marvin.talkback.formatter;

import android.app.Notification;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.NotificationKeyHandler;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.NotificationFilter;
import com.elvator.phoneapp.notificationcenter.ToastMsgProvider;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.AccessibilityEventUtils;
import com.googlecode.eyesfree.utils.StringBuilderUtils;

/**
 * Formats notifications and toasts. The announcement itself is left to NotificationKeyHandler,
 * which applies the user's report settings and filters.
 */
public class NotificationFormatter implements EventSpeechRule.AccessibilityEventFormatter {

    /**
     * For notification-state events. A toast (an event without a Notification) is handed to the
     * toast report unless its app or its text is masked. A notification is reported here only while the
     * notification listener is not connected; otherwise the listener reports it. Returns false:
     * nothing more is spoken for the event.
     */
    @Override
    public boolean format(AccessibilityEvent event, MyAccessibilityService context, Utterance utterance) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            return false;
        }

        final CharSequence packageName = event.getPackageName();
        final Parcelable data = event.getParcelableData();
        if (!(data instanceof Notification)) {
            final CharSequence text = AccessibilityEventUtils.getEventTextOrDescription(event);
            if ((packageName == null || !NotificationFilter.getInstance().isToastBlack(packageName.toString()))
                    && (TextUtils.isEmpty(text) || !ToastMsgProvider.isBlacked(text.toString()))) {
                NotificationKeyHandler.getInstance().showToastNotification(text, packageName);
            }
            return false;
        }

        if (DMNotificationListenerService.isConnected()) {
            return false;
        }

        final String pkg = (packageName == null) ? null : packageName.toString();
        if (format((Notification) data, pkg, context, utterance)) {
            final String text = StringBuilderUtils.getAggregateText(utterance.getSpoken()).toString();
            if (TextUtils.equals(pkg, "com.kakao.talk")) {
                NotificationKeyHandler.getInstance().reportMmNotification(text, utterance.getSpoken());
            } else {
                NotificationKeyHandler.getInstance().reportNotification(text, pkg);
            }
        }
        return false;
    }

    /**
     * Puts the notification's title and text (or its ticker when it has neither) into the
     * utterance. Ongoing notifications and group summaries are left out. Returns whether anything
     * was added.
     */
    public boolean format(Notification notification, String packageName, MyAccessibilityService context,
            Utterance utterance) {
        if (notification == null) {
            return false;
        }
        if ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE)) != 0
                || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return false;
        }

        CharSequence title = null;
        CharSequence text = null;
        final Bundle extras = notification.extras;
        if (extras != null) {
            title = extras.getCharSequence(Notification.EXTRA_TITLE);
            text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (TextUtils.isEmpty(text)) {
                text = extras.getCharSequence(Notification.EXTRA_TEXT);
            }
        }

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(notification.tickerText)) {
                return false;
            }
            utterance.addSpoken(notification.tickerText);
        } else {
            if (!TextUtils.isEmpty(title)) {
                utterance.addSpoken(title);
            }
            if (!TextUtils.isEmpty(text)) {
                utterance.addSpoken(text);
            }
        }

        utterance.addAuditory(R.id.sounds_tb_notification_state_changed);
        utterance.addHaptic(R.id.patterns_notification);
        return true;
    }
}
