/*
 * Acts as a pass-through activity that either forwards a stored intent or shows a confirm dialog
 * and passes back the answer. The launch methods store their arguments in static fields and then
 * start this activity. Below API 29, or when the speak service is off, it is started directly;
 * otherwise SpeakServiceForApp is asked to start it with a "VoiceShortCut" command. onCreate reads
 * the static fields, and onDestroy and the delayed handler posts clear them.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elvator.common.CommonUtils;
import com.elvator.common.WeakHandler;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

public class LaunchHelper extends Activity {
    /**
     * These fields carry data from the static launch calls to the new instance; a second call
     * before the first is used overwrites them.
     */
    private static Intent pendingIntent = null;
    private static String pendingTitle = null;
    private static FullScreenDialog.onResultListener pendingResultListener = null;

    private static class LaunchHandler extends WeakHandler<LaunchHelper> {

        public LaunchHandler(LaunchHelper activity) {
            super(activity);
        }

        /**
         * No messages are handled; the handler is used only for postDelayed.
         */
        @Override
        protected void handleMessage(Message msg, LaunchHelper activity) {
        }
    }

    private LaunchHandler handler;

    /**
     * On the direct path the intent is started at once but still stored, and it stays stored until
     * an instance of this activity is destroyed.
     */
    public static void launchIntent(Context context, Intent intent) {
        pendingIntent = intent;

        if (Build.VERSION.SDK_INT < 29 || !CommonUtils.isSpeakServiceEnabled(context)) {
            context.startActivity(intent);
        } else {
            Intent actionIntent = new Intent();
            actionIntent.setComponent(new ComponentName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp"));
            actionIntent.putExtra("ExtraCommand", "VoiceShortCut");
            // The value is the app label, '#', the package name, '#', and this class name.
            actionIntent.putExtra("launchActivity",
                    context.getString(R.string.illumination_clock) + "#" + context.getPackageName() + "#"
                            + LaunchHelper.class.getName());
            context.startService(actionIntent);
        }
    }

    @SuppressLint("InlinedApi")
    public static void launchWithConfirm(final Context context, final String title,
                                                         final FullScreenDialog.onResultListener resultListener) {
        pendingTitle = title;
        pendingResultListener = resultListener;

        // Only the title and listener are stored here, so onCreate takes the dialog branch.
        if (Build.VERSION.SDK_INT < 29 || !CommonUtils.isSpeakServiceEnabled(context)) {
            Intent intent = new Intent(context, LaunchHelper.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } else {
            Intent actionIntent = new Intent();
            actionIntent.setComponent(new ComponentName("com.elvator.phoneapp.kc",
                    "com.elvator.phoneapp.SpeakServiceForApp"));
            actionIntent.putExtra("ExtraCommand", "VoiceShortCut");
            actionIntent.putExtra("launchActivity",
                    context.getString(R.string.illumination_clock) + "#" + context.getPackageName() + "#"
                            + LaunchHelper.class.getName());
            context.startService(actionIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A pending confirm takes priority over a pending intent when both are set.
        if (pendingResultListener != null && pendingTitle != null) {
            handler = new LaunchHandler(this);
            ConfirmDialog.open(this, pendingTitle, confirmed -> {
                finish();
                // The activity finishes first, and the listener runs 500 ms later, after the
                // screen has closed; then the title and listener are cleared.
                handler.postDelayed(() -> {
                    if (pendingResultListener != null) {
                        pendingResultListener.onResult(confirmed);
                    }
                    pendingTitle = null;
                    pendingResultListener = null;
                }, 500);
            });
        } else {
            if (pendingIntent != null) {
                startActivity(pendingIntent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The title and listener are cleared after 2000 ms and only when the dialog branch created
        // the handler; this is later than the 500 ms delivery, so the result is not lost.
        pendingIntent = null;
        if (handler != null) {
            handler.postDelayed(() -> {
                pendingTitle = null;
                pendingResultListener = null;
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen in any way ends it, so a stale copy is never resumed.
        finish();
    }
}
