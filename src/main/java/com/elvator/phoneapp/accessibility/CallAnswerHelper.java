package com.elvator.phoneapp.accessibility;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.accessibility.AbstractNodeFinder.ActionType2;
import com.elvator.phoneapp.kc.R;

import java.util.List;

/**
 * Single shared instance that answers calls through the notification listener's access to media
 * sessions.
 */
public class CallAnswerHelper implements MyAccessibilityService.AccessibilityEventListener {
    public static final CallAnswerHelper instance = new CallAnswerHelper();
    private final NotificationAccessHelper notificationHelper = new NotificationAccessHelper();

    /**
     * Empty on purpose. Calling it loads the class, which creates the shared instance.
     */
    public static void init() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    public void refresh(int sdkVersionInit, int apiLevel) {
        refresh(sdkVersionInit, apiLevel, false);
    }

    public void refresh(int sdkVersionInit, int apiLevel, boolean force) {

    }

    @SuppressLint("NewApi")
    public void answerCall(Context context) {
        // Media sessions need API 21, so on older releases this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (DMNotificationListenerService.isConnected()) {
                    MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
                    // Listing active sessions needs this component to hold notification listener
                    // access, which the connection check precedes.
                    List<MediaController> controllers = sessionManager.getActiveSessions(new ComponentName(context, DMNotificationListenerService.class));
                    for (MediaController controller : controllers) {
                        // Only the first telecom session gets a headset-hook press and release.
                        // Other sessions are left alone.
                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            break;
                        }
                    }
                } else if (!DMNotificationListenerService.isNotificationAccessEnabled(context)) {
                    notificationHelper.start2(ActionType2.answerCallWithNotificationListener);
                } else {
                    SpeakServiceForApp.speakNow(context.getString(R.string.the_service_is_not));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks another package, by broadcast, to switch listener access on. Returns true only if the
     * broadcast was sent, which needs API 23, an active service and access still off.
     */
    public boolean enableNotificationListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MyAccessibilityService.isServiceActive()) {
                if (!DMNotificationListenerService.isNotificationAccessEnabled(MyAccessibilityService.instance)) {
                    Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                    intent.setPackage("com.elvator.dmoption");
                    intent.putExtra("so", "enabled_notification_listener");
                    PhoneApp.instance.sendBroadcast(intent);
                    return true;
                }
            }
        }
        return false;
    }
}
