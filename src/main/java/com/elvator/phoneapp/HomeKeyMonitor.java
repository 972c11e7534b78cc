/*
 * A broadcast receiver owned by the accessibility service. The service registers it with
 * getFilter, and on a close-system-dialogs broadcast whose reason extra is the home or recent-apps
 * value it calls stopFeedback.
 */
package com.elvator.phoneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stops the screen reader's feedback (speech, sounds, continuous reading) when the home or
 * recent-apps key is pressed. The system reports those keys through the close-system-dialogs
 * broadcast.
 */
public class HomeKeyMonitor extends BroadcastReceiver {

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final MyAccessibilityService mService;

    public HomeKeyMonitor(MyAccessibilityService service) {
        mService = service;
    }

    /**
     * The annotation silences the deprecation warning on the close-system-dialogs action.
     */
    @SuppressWarnings("deprecation")
    public IntentFilter getFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        final String reason = intent.getStringExtra(EXTRA_REASON);
        // Any other reason, or a missing extra (null), leaves feedback running. Calling equals on
        // the constant keeps a null reason from throwing.
        if (REASON_HOME_KEY.equals(reason) || REASON_RECENT_APPS.equals(reason)) {
            mService.stopFeedback();
        }
    }
}
