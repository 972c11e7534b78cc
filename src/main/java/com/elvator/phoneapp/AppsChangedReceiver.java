/*
 * Handles two broadcasts: a pinned-shortcut confirmation is spoken at once, and a package added or
 * removed is copied and sent to the desktop app under this app's own action names. Before Android
 * 14 the copy is sent from here.
 */
package com.elvator.phoneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.elvator.phoneapp.kc.R;

/**
 * Hears the installed apps change and the launcher confirm a pinned shortcut.
 *
 * A package added or removed is passed on to the desktop app as com.elvator.action.PACKAGE_ADDED
 * or PACKAGE_REMOVED, with the package data unchanged. From Android 14 on SpeakServiceForApp
 * registers its own receiver that does the same, so this one leaves it to the service there.
 *
 * com.elvator.action.INSTALL_SHORTCUT is the launcher's answer to a pinned shortcut request
 * (AlarmSettingsFragment); the success is spoken.
 */
public class AppsChangedReceiver extends BroadcastReceiver {
    private static final String ACTION_INSTALL_SHORTCUT = "com.elvator.action.INSTALL_SHORTCUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_INSTALL_SHORTCUT.equals(action)) {
            SpeakServiceForApp.speakNowToEnd(context.getString(R.string.icon_sent_successfu));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (Build.VERSION.SDK_INT >= 34) {
                return;
            }
            boolean added = TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED);
            // The copy keeps the package data URI and the extras. Clearing the component drops any
            // explicit target of the received intent, so setPackage alone decides who receives it.
            Intent relay = new Intent(intent);
            relay.setComponent(null);
            relay.setAction(added ? "com.elvator.action.PACKAGE_ADDED" : "com.elvator.action.PACKAGE_REMOVED");
            relay.setPackage("com.elvator.desktop.kc");
            context.sendBroadcast(relay);
        }
    }
}
