/*
 * Sends a "VoiceShortCut" command to a fixed external service component through an explicit
 * intent, carrying one int or string extra under a key the caller chooses; GestureMenuItem uses
 * sendExtraInt with the key "GestureMenuType".
 */
package com.elvator.dmvoice.shortcut;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

@SuppressLint("InlinedApi")
public class ShortcutSender {

    public static void sendExtraInt(Context ctx, String extra, int j) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp"));
        intent.putExtra("ExtraCommand", "VoiceShortCut");
        intent.putExtra(extra, j);
        ctx.startService(intent);
    }
    
    /**
     * Builds the same intent as sendExtraInt; only the extra's type differs.
     */
    public static void sendExtraString(Context ctx, String extra, String j) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp"));
        intent.putExtra("ExtraCommand", "VoiceShortCut");
        intent.putExtra(extra, j);
        ctx.startService(intent);
    }
    
}
