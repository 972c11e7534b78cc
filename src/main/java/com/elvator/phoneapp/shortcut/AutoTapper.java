/*
 * Repeatedly taps one accessibility node for a configured number of seconds at a configured rate,
 * driven by a CountDownTimer whose tick interval comes from the rate. In overlay mode, a
 * full-screen window shows the status, its touch actions stop, restart or query the run, and each
 * tick clicks the node through an accessibility action. Otherwise, each tick dispatches a short
 * touch gesture at the node's on-screen center. Callers construct the object and then call
 * startTapping. stopTapping tears the run down and asks the service to refresh after a delay.
 */
package com.elvator.phoneapp.shortcut;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.gesture.GestureHost;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.screenshott.NavOverlay;
import com.elvator.settings.subsettings.ContinuousClickSettings;
import com.googlecode.eyesfree.utils.d_2;

public class AutoTapper {
    /**
     * Read once in the constructor. The countdown length in milliseconds is this value times 1000.
     */
    private final int durationSeconds;
    /**
     * Must be nonzero, because the tick interval is 1000 divided by it.
     */
    private final int tapsPerSecond;

    private final boolean showOverlay;
    private final Handler handler;
    private final MyAccessibilityService service;
    private final AccessibilityNodeInfoCompat targetNode;
    private final CountDownTimer tapTimer;
    private View overlayView;
    private TextView statusText;

    /**
     * Set only when a run starts. It is used to ignore gesture cancellations in the first 500 ms
     * of a run.
     */
    private long lastTapTime;
    /**
     * True only after the countdown has run to its end. Starting and stopping both clear it, and
     * touch action 4 restarts only while it is true.
     */
    private boolean finished = false;

    public AutoTapper(MyAccessibilityService service, AccessibilityNodeInfoCompat targetNode) {
        // When not given, the overlay choice comes from the continuous click settings.
        this(service, targetNode, ContinuousClickSettings.isLocationClickMode());
    }

    public AutoTapper(MyAccessibilityService service, AccessibilityNodeInfoCompat targetNode, boolean showOverlay) {
        this.service = service;
        this.handler = service.handler;
        this.targetNode = targetNode;
        this.showOverlay = showOverlay;
        durationSeconds = ContinuousClickSettings.getDuration();
        tapsPerSecond = ContinuousClickSettings.getRate();

        // Integer division sets the tick interval. For example, 10 seconds at 3 taps per second
        // gives a 10000 ms timer ticking every 333 ms, about 30 taps.
        tapTimer = new CountDownTimer(durationSeconds * 1000, 1000 / tapsPerSecond) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (showOverlay) {
                    // When d_2.r rejects the node, the run is announced as ended and stopped
                    // instead of clicking.
                    if (d_2.r(targetNode)) {
                        targetNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                    } else {
                        SpeakServiceForApp.speakNowToEnd(service.getString(R.string.the_tap_focus_is_no));
                        stopTapping();
                    }
                } else {
                    performTap();
                }
            }

            @Override
            public void onFinish() {
                finished = true;
                // With the overlay, the window stays up showing completion so a restart action can
                // follow. Without it, the run is torn down at once.
                if (showOverlay) {
                    statusText.setText(service.getString(R.string.continuous_tap_comp));
                    SpeakServiceForApp.speakNow(service.getString(R.string.continuous_tap_comp));
                } else {
                    SpeakServiceForApp.speakNowToEnd(service.getString(R.string.click_continue_to_f));
                    stopTapping();
                }
            }
        };
        if (showOverlay) {
            WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            // Full-screen overlay that shows the tapping status and receives gestures
            overlayView = View.inflate(service, R.layout.content, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.format = PixelFormat.TRANSLUCENT;
            params.x = 0;
            params.y = 0;

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            params.type = NavOverlay.getOverlayWindowType();

            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.token = null;
            params.gravity = Gravity.TOP | Gravity.LEFT;

            // If the window cannot be added, the constructor returns here, so no touch actions are
            // registered and setReadingEnabled is not reached.
            try {
                windowManager.addView(overlayView, params);
            } catch (Exception ex) {
                SpeakServiceForApp.speakNow(service.getString(R.string.please_open_point_a));
                return;
            }

            statusText = overlayView.findViewById(R.id.content);

            registerTouchActions(service);
        }
        service.setReadingEnabled(false);
    }

    /**
     * Action 3 always stops the run. Action 4 restarts only after a completed run, and action 27
     * speaks a busy notice only while a run is in progress.
     */
    private void registerTouchActions(Context context) {
        GestureHost gestureHost = new GestureHost(context, overlayView);
        gestureHost.registerOnTouchActionListener(3, (motionEvent, extra) -> stopTapping());

        gestureHost.registerOnTouchActionListener(4, (motionEvent, extra) -> {
            if (finished) {
                startTapping();
            }
        });

        gestureHost.registerOnTouchActionListener(27, (motionEvent, extra) -> {
            if (!finished) {
                SpeakServiceForApp.speakNow(service.getString(R.string.performing_automati));
            }
        });
    }

    private void stopTapping() {
        if (showOverlay) {
            WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayView);
        }

        // The timer is cancelled even when the countdown already finished. finished is then
        // cleared, so a later action 4 does not restart.
        tapTimer.cancel();
        d_2.a(targetNode);

        finished = false;

        // The refresh is posted on the service's handler to run 500 ms later rather than
        // immediately.
        handler.postDelayed(() -> service.scheduleRefresh(), 500);
    }

    private void performTap() {
        Rect rect = new Rect();
        targetNode.getBoundsInScreen(rect);
        // A node whose center has a negative coordinate is skipped for this tick without stopping
        // the run.
        if ((rect.centerX() < 0) || (rect.centerY() < 0)) {
            return;
        }
        final Path path = new Path();
        path.moveTo(rect.centerX(), rect.centerY());
        // A single-point path makes a tap that starts 50 ms after dispatch and lasts 5 ms.
        GestureDescription gestureDescription = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 50, 5)).build();
        MyAccessibilityService.instance.dispatchGesture(gestureDescription, new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                super.onCancelled(gestureDescription);
                // A cancelled gesture ends the run only once more than 500 ms have passed since
                // startTapping. A cancel 300 ms in is ignored, and the next tick tries again.
                if ((System.currentTimeMillis() - lastTapTime) > 500) {
                    stopTapping();
                }
            }
        }, null);
    }

    public void startTapping() {
        if (showOverlay) {
            statusText.setText(service.getString(R.string.performing_automati));
        }
        // Cancelling first means a second call restarts the full countdown instead of leaving the
        // old one running.
        tapTimer.cancel();
        finished = false;
        lastTapTime = System.currentTimeMillis();
        tapTimer.start();
    }
}
