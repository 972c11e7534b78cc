/*
 * Shows the listening ripple in a transparent activity. It starts the ripple in onResume and stops
 * it in onPause, and keeps a static flag that others can read to tell whether it is in front. In
 * onCreate it subscribes to voice requests on RxBus; a stop, prompt or error request finishes the
 * activity on the UI thread. It unsubscribes when destroyed.
 */
package com.elvator.dmvoice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.elvator.dmvoice.eventbus.RxBus;
import com.elvator.dmvoice.ui.RippleLayout;

import rx.Subscription;

/**
 * A transparent screen with the listening ripple, for listening while no overlay window can be
 * added. It closes when listening ends (STOP_RIP) or a prompt or error is given, as the overlay
 * window of DMVoiceService does.
 */
public class OverlayActivity extends Activity {

    /**
     * Static, so it reflects only the most recent instance; it is set in onResume and cleared in
     * onPause.
     */
    private static boolean showing = false;

    private RippleLayout rippleLayout;

    private Subscription subscription;

    /**
     * True while the screen is in front.
     */
    public static boolean isShowing() {
        return showing;
    }

    /**
     * Whether this app may draw overlay windows; before Android 6 it always may.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so the screen behind stays visible around the
        // ripple.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(LayoutRes.voicepopu);
        rippleLayout = (RippleLayout) findViewById(IdRes.ripple_layout);

        // The subscription is kept so that onDestroy can end it.
        subscription = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(request -> {
            VoiceState state = request.getStatus();
            if (state == VoiceState.STOP_RIP || state == VoiceState.PROMPT || state == VoiceState.ERROR) {
                // Requests can be posted from any thread, so finishing is moved onto the UI
                // thread.
                runOnUiThread(this::finish);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
        // The ripple runs only while the screen is in front and stops in onPause.
        rippleLayout.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        showing = false;
        rippleLayout.stop();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here ensures a destroyed screen no longer reacts to later requests.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
