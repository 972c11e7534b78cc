/*
 * Turns taps, double taps, long presses and swipes at screen coordinates into accessibility
 * gestures sent through MyAccessibilityService.instance, and keeps one dispatching flag that other
 * code polls through isDispatching. Most gesture methods return quietly when the service is
 * missing or a coordinate is negative. While touch exploration is enabled they switch reading off
 * and re-post themselves every 100 ms until it reports disabled. A successful dispatch sets the
 * flag and arms a 3-second reset on GestureHandler. The flag is also cleared by onCompleted or
 * onCancelled, and by isDispatching when the last package passes
 * TouchExplorationManager.isElvatorPackage.
 */
package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import com.googlecode.eyesfree.utils.WeakReferenceHandler;

public class GestureDispatcher extends AccessibilityService.GestureResultCallback {

    /**
     * Runs both the 100 ms retries and the 3-second timeout, and reaches this dispatcher as the
     * owner passed to handleMessage.
     */
    private final GestureHandler handler = new GestureHandler(this);
    /**
     * True from an accepted dispatchGesture call until completion, cancellation, the 3-second
     * timeout or the isDispatching package check clears it.
     */
    private boolean dispatching = false;

    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * one flag and one handler.
     */
    private static final GestureDispatcher instance = new GestureDispatcher();

    /**
     * 等待语音提示
     */
    private String pendingSpeech;

    /**
     * Passes this object as the result callback so onCompleted and onCancelled clear the flag; the
     * null handler means those callbacks run on the service's main thread. When dispatchGesture
     * returns false the flag stays false and no timeout is armed.
     */
    private void dispatch(GestureDescription gesture) {
        dispatching = MyAccessibilityService.instance.dispatchGesture(gesture,
                this,
                null);

        if (dispatching) {
            handler.scheduleReset();
        }
    }

    /**
     * The caller's callback replaces this object here, so onCompleted and onCancelled below do not
     * run and only the 3-second timeout or isDispatching clears the flag.
     */
    private void dispatchWithCallback(GestureDescription gesture, AccessibilityService.GestureResultCallback callback) {
        dispatching = MyAccessibilityService.instance.dispatchGesture(gesture, callback, null);

        if (dispatching) {
            handler.scheduleReset();
        }
    }

    public static GestureDispatcher getInstance() {
        return instance;
    }

    /**
     * 点击指定坐标
     */
    public void click(final int x, final int y) {
        if (MyAccessibilityService.instance == null) {
            return;
        }

        if (x < 0 || y < 0) {
            return;
        }

        // Instead of dispatching, the same call is re-posted after 100 ms with the same arguments,
        // and it keeps re-posting until isTouchExplorationEnabled returns false.
        if (MyAccessibilityService.instance.isTouchExplorationEnabled()) {
            // 临时关闭语音输出
            MyAccessibilityService.instance.setReadingEnabled(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    click(x, y);
                }
            }, 100);
        } else {
            Path path = new Path();
            path.moveTo(x, y);
            // One stroke at a single point, starting 50 ms after dispatch and lasting 5 ms.
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path,
                            50, 5))
                    .build();
            dispatch(gesture);
        }
    }

    /**
     * 滑动
     */
    public void swipe(final int startX, final int startY, final int endX, final int endY,
            final long duration) {
        if (MyAccessibilityService.instance == null) {
            return;
        }

        if (startX < 0 || startY < 0 || endX < 0 || endY < 0) {
            return;
        }

        if (MyAccessibilityService.instance.isTouchExplorationEnabled()) {
            // 临时关闭语音输出
            MyAccessibilityService.instance.setReadingEnabled(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe(startX, startY, endX, endY, duration);
                }
            }, 100);
        } else {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            // The straight line from start to end is traversed over the caller's duration,
            // beginning 100 ms after dispatch.
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path,
                            100, duration))
                    .build();
            dispatch(gesture);
        }
    }

    /**
     * Swipes down from the top edge, at three quarters of the width, to a quarter of the height.
     * With setSize(1080, 1920) it goes from (810, 0) to (810, 480) in 200 ms. Before setSize is
     * called both sizes are 0, so the stroke starts and ends at (0, 0).
     */
    public void swipeDown() {
        int px = PromptSpeaker.getInstance().getWidth() * 3 / 4;
        int py = PromptSpeaker.getInstance().getHeight() / 4;

        swipe(px, 0, px, py, 200);
    }

    /**
     * 点击节点
     */
    public void clickNode(AccessibilityNodeInfoCompat node) {
        // Targets the centre of the node's screen bounds; click drops a node whose centre has a
        // negative coordinate.
        Rect r = new Rect();
        node.getBoundsInScreen(r);

        click(r.centerX(), r.centerY());
    }

    /**
     * 点击指定坐标
     */
    public void clickWithCallback(final int x, final int y, final AccessibilityService.GestureResultCallback callback) {
        if (MyAccessibilityService.instance == null) {
            return;
        }

        if (x < 0 || y < 0) {
            return;
        }

        if (MyAccessibilityService.instance.isTouchExplorationEnabled()) {
            // 临时关闭语音输出
            MyAccessibilityService.instance.setReadingEnabled(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickWithCallback(x, y, callback);
                }
            }, 100);
        } else {
            Path path = new Path();
            path.moveTo(x, y);
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path,
                            50, 5))
                    .build();
            dispatchWithCallback(gesture, callback);
        }
    }

    /**
     * A pending flag is cleared early when TouchExplorationManager.isElvatorPackage accepts the
     * last package name.
     */
    public boolean isDispatching() {
        // The package check runs only while the flag is set, so calling this getter can clear the
        // flag as a side effect.
        if (dispatching) {
            String packageName = MyAccessibilityService.getLastPackageName();

            if (TouchExplorationManager.isElvatorPackage(packageName)) {
                dispatching = false;
            }
        }

        return dispatching;
    }

    public void doubleClickNode(AccessibilityNodeInfoCompat node) {
        Rect r = new Rect();
        node.getBoundsInScreen(r);

        doubleClick(r.centerX(), r.centerY());
    }

    /**
     * 双击指定坐标
     */
    public void doubleClick(final int x, final int y) {
        if (MyAccessibilityService.instance == null) {
            return;
        }

        if (x < 0 || y < 0) {
            return;
        }

        if (MyAccessibilityService.instance.isTouchExplorationEnabled()) {
            // 临时关闭语音输出
            MyAccessibilityService.instance.setReadingEnabled(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleClick(x, y);
                }
            }, 100);
        } else {
            Path path = new Path();
            path.moveTo(x, y);
            // Two 5 ms strokes at the same point, starting 100 ms and 300 ms after dispatch, give
            // two touches 200 ms apart within one gesture.
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path,
                            100, 5))
                    .addStroke(new GestureDescription.StrokeDescription(path,
                            300, 5))
                    .build();
            dispatch(gesture);
        }
    }

    public void longPressNode(AccessibilityNodeInfoCompat node) {
        Rect r = new Rect();
        node.getBoundsInScreen(r);

        longPress(r.centerX(), r.centerY());
    }

    /**
     * 长按指定坐标
     */
    public void longPress(final int x, final int y) {
        if (MyAccessibilityService.instance == null) {
            return;
        }

        if (x < 0 || y < 0) {
            return;
        }

        if (MyAccessibilityService.instance.isTouchExplorationEnabled()) {
            // 临时关闭语音输出
            MyAccessibilityService.instance.setReadingEnabled(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    longPress(x, y);
                }
            }, 100);
        } else {
            Path path = new Path();
            path.moveTo(x, y);
            // A single stationary stroke held for 2000 ms, starting 100 ms after dispatch.
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path,
                            100, 2000))
                    .build();
            dispatch(gesture);
        }
    }

    /**
     * Unlike clickNode this skips the touch-exploration retry and sends its 5 ms stroke at once, 5
     * ms after dispatch, whatever the reading state.
     */
    public void tapNode(AccessibilityNodeInfoCompat node) {
        if (MyAccessibilityService.instance == null) {
            return;
        }

        Rect r = new Rect();
        node.getBoundsInScreen(r);

        int x = r.centerX();
        int y = r.centerY();

        if (x < 0 || y < 0) {
            return;
        }

        Path path = new Path();
        path.moveTo(x, y);
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 5,
                        5))
                .build();
        dispatch(gesture);
    }

    @Override
    public void onCancelled(GestureDescription gestureDescription) {
        dispatching = false;

        // Only a cancelled gesture speaks the pending prompt; onCompleted drops it unspoken.
        if (!TextUtils.isEmpty(pendingSpeech)) {
            SpeakServiceForApp.speakNow(pendingSpeech);
        }

        if (MyAccessibilityService.instance != null) {
            MyAccessibilityService.instance.scheduleRefresh();
        }

        pendingSpeech = null;
    }

    @Override
    public void onCompleted(GestureDescription gestureDescription) {
        dispatching = false;

        if (MyAccessibilityService.instance != null) {
            MyAccessibilityService.instance.scheduleRefresh();
        }

        pendingSpeech = null;
    }

    private static class GestureHandler extends WeakReferenceHandler<GestureDispatcher> {

        public GestureHandler(GestureDispatcher owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Message msg, GestureDispatcher owner) {
            // Any message clears the flag; scheduleReset is the only sender and uses message 1.
            owner.dispatching = false;
        }

        /**
         * Removing the pending message first makes each new dispatch restart the 3-second window,
         * so an earlier timeout cannot clear the flag of a later gesture.
         */
        public void scheduleReset() {
            removeMessages(1);
            sendEmptyMessageDelayed(1, 3000);
        }

    }

}
