/*
 * Keeps the connected listener in a static field from onListenerConnected until
 * onListenerDisconnected or onDestroy, so the static helpers can query active notifications
 * without holding a service reference. Each posted notification goes to the registered
 * NotificationListener and to the accessibility service's event queue; removals go only to the
 * listener. The call helpers take the first active notification of the call category and send one
 * of its PendingIntents: the full-screen or content intent to bring up the call screen, or the
 * action whose title matches HANG_UP_ACTION to end the call. While no listener is connected they
 * return false or do nothing.
 */
package com.elvator.phoneapp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Notification listener of the app. While the user has granted notification access it is
 * connected: it reports posted notifications to the screen reader (which announces them) and to
 * the notification centre, gives access to the active notifications, and lets the call keys act
 * on call notifications.
 */
public class DMNotificationListenerService extends NotificationListenerService {

    /**
     * Told about every posted notification while it is set (the notification centre).
     */
    public interface NotificationListener {
        void onNotification(StatusBarNotification sbn);
    }

    private static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";

    /** Titles of the actions that end a call, in the languages the app speaks. */
    private static final Pattern HANG_UP_ACTION = Pattern.compile("(?i)^(挂断|挂断电话|拒绝|拒接|hang ?up|end call|decline|끊기|거절)$");

    /**
     * Only the same instance clears this field, so a late disconnect or destroy of an older
     * instance cannot clear a newer one.
     */
    private static DMNotificationListenerService sInstance;
    /**
     * Holds a single receiver: registering another replaces the previous one.
     */
    private static NotificationListener sListener;

    /**
     * Whether the listener is connected (notification access is granted and the system has bound
     * it).
     */
    public static boolean isConnected() {
        return sInstance != null;
    }

    /**
     * The connected listener, or null.
     */
    public static DMNotificationListenerService getInstance() {
        return sInstance;
    }

    /**
     * Whether the user has granted notification access to this listener.
     */
    public static boolean isListenerEnabled() {
        return isNotificationAccessEnabled(PhoneApp.getAppContext());
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // The secure setting lists the enabled listeners as flattened component names joined by
        // ':'. A missing or empty value means none is enabled.
        final String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        final ComponentName component = new ComponentName(context, DMNotificationListenerService.class);
        for (String name : enabled.split(":")) {
            // unflattenFromString returns null for a malformed entry, and equals(null) is false,
            // so such entries are passed over. Comparing components rather than strings also
            // matches the short form with a leading dot in the class name.
            final ComponentName enabledComponent = ComponentName.unflattenFromString(name);
            if (component.equals(enabledComponent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the receiver of posted notifications: a NotificationListener is registered, null
     * removes it. Any other context (the accessibility service) asks the system to bind the
     * listener again when access is granted but the listener is not connected.
     */
    public static void setListener(Context context) {
        if (context == null) {
            sListener = null;
            return;
        }
        if (context instanceof NotificationListener) {
            sListener = (NotificationListener) context;
            return;
        }
        // requestRebind exists from API 24, hence the version check. It is only requested when
        // access is granted, because the system binds the listener only then.
        if (!isConnected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && isNotificationAccessEnabled(context)) {
            requestRebind(new ComponentName(context, DMNotificationListenerService.class));
        }
    }

    /**
     * Opens the screen of the incoming call (a call notification's full-screen or content
     * intent), so the call can be answered there. Returns whether a call notification was found.
     */
    public static boolean dismissCallNotification() {
        // A null package searches every app, so the first call-category notification from any
        // package is used.
        final StatusBarNotification sbn = findCallNotification(null);
        // Short-circuit: with no call notification nothing is sent. The result is also false when
        // the notification has neither intent or the intent was cancelled.
        return sbn != null && sendIntent(getCallIntent(sbn.getNotification()));
    }

    /**
     * While KakaoTalk is ringing, brings its call screen up so the call keys can answer or decline
     * there. Returns whether a KakaoTalk call is ringing.
     */
    public static boolean answerKakaoVideoCall() {
        final StatusBarNotification sbn = findCallNotification(KAKAO_TALK_PACKAGE);
        if (sbn == null) {
            return false;
        }
        // The intent is sent only while that package is not the last one the accessibility service
        // saw, so a call screen already in front is not relaunched. True is returned either way.
        if (!TextUtils.equals(MyAccessibilityService.getLastPackageName(), KAKAO_TALK_PACKAGE)) {
            sendIntent(getCallIntent(sbn.getNotification()));
        }
        return true;
    }

    /**
     * A double click of volume down during a call ends it through the hang-up action of the call
     * notification.
     */
    public static void onVolumeDownDoubleClick() {
        final StatusBarNotification sbn = findCallNotification(null);
        // actions is null on notifications without action buttons.
        if (sbn == null || sbn.getNotification().actions == null) {
            return;
        }
        for (Notification.Action action : sbn.getNotification().actions) {
            // The pattern is case-insensitive and anchored at both ends, so the whole trimmed
            // title must be one of the listed words. 'hang ?up' accepts both 'hangup' and 'Hang
            // Up', while 'Hang up now' does not match. Only the first matching action is sent;
            // actions with no title or no intent are skipped.
            if (action != null && action.title != null && action.actionIntent != null
                    && HANG_UP_ACTION.matcher(action.title.toString().trim()).matches()) {
                sendIntent(action.actionIntent);
                return;
            }
        }
    }

    /**
     * The first active notification of the call category, from the given package (any package
     * when null).
     */
    private static StatusBarNotification findCallNotification(String packageName) {
        final DMNotificationListenerService service = sInstance;
        if (service == null) {
            return null;
        }
        final StatusBarNotification[] notifications;
        try {
            // Any exception from getActiveNotifications is treated as no call notification.
            notifications = service.getActiveNotifications();
        } catch (Exception e) {
            return null;
        }
        if (notifications == null) {
            return null;
        }
        for (StatusBarNotification sbn : notifications) {
            // With several call notifications, the order of the returned array decides which one
            // wins.
            if (packageName != null && !packageName.equals(sbn.getPackageName())) {
                continue;
            }
            if (Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
                return sbn;
            }
        }
        return null;
    }

    private static PendingIntent getCallIntent(Notification notification) {
        // The full-screen intent is preferred and the content intent is the fallback. Both may be
        // null, which sendIntent reports as false.
        return notification.fullScreenIntent != null ? notification.fullScreenIntent : notification.contentIntent;
    }

    private static boolean sendIntent(PendingIntent intent) {
        if (intent == null) {
            return false;
        }
        try {
            // CanceledException, thrown once the sender has cancelled the intent, is reported as
            // false.
            intent.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sInstance = this;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, as on the disconnect path.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The listener is read into a local once, so a concurrent setListener(null) between the
        // check and the call cannot cause a null dereference.
        final NotificationListener listener = sListener;
        if (listener != null) {
            listener.onNotification(sbn);
        }
        // The same single read guards the accessibility service. Its queue receives posted
        // notifications only.
        final MyAccessibilityService service = MyAccessibilityService.instance;
        if (service != null && service.eventQueue != null) {
            service.eventQueue.onNotificationPosted(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals reach the listener through the same onNotification call as postings, with no
        // flag that tells the two apart.
        final NotificationListener listener = sListener;
        if (listener != null) {
            listener.onNotification(sbn);
        }
    }
}
