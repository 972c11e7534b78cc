package com.elvator.phoneapp.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.GestureDispatcher;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

@SuppressLint("NewApi")
public class NotificationAccessHelper extends AbstractNodeFinder {
    /**
     * True only when started to answer a call. A switch found already on then leads to polling for
     * the listener connection.
     */
    private boolean notificationMode = false;
    /**
     * Confirms the warning dialog, then checks the settings screen again 500 ms later.
     */
    private final Runnable confirmButtonRunnable = new Runnable() {
        @Override
        public void run() {
            if (tryMatch("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"确定\"}", true)) {
                handler.postDelayed(checkPermissionRunnable, 500);
            }
        }
    };
    /**
     * Shared by the permission poll and the listener poll. Each entry point resets it before
     * scheduling.
     */
    private int retryCount = 3;
    // Walks the notification access settings screens and switches this app's entry on
    private final Runnable checkPermissionRunnable = new Runnable() {
        @Override
        public void run() {
            AccessibilityNodeInfoCompat textNode = null;
            AccessibilityNodeInfoCompat layoutNode = null;
            AccessibilityNodeInfoCompat button = null;
            try {
                textNode = findNodeByJson("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"text\":\"我已知晓可能存在的风险，并自愿承担可能导致的后果\"}", false);
                // While the warning text is on screen, the confirm click is deferred by 10.5 s,
                // and this pass returns without scheduling a retry.
                if (tryMatch("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"text\":\"我已知晓可能存在的风险，并自愿承担可能导致的后果\"}", false)) {
                    handler.postDelayed(confirmButtonRunnable, 10500);
                    return;
                }
                // An Allow button is tried first, then OK. Either click counts as confirmed and
                // skips the switch lookup for this pass.
                final boolean allowClicked = tryMatch("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"允许\"}", true);
                boolean confirmed = allowClicked;
                if (!allowClicked) {
                    confirmed = tryMatch("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"确定\"}", true);
                }
                if (!confirmed) {
                    final boolean isAndroid10;
                    // A match on this label marks the Android 10 layout. Otherwise the row is
                    // found by the app's own label with exact matching.
                    textNode = findNodeByJson("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"授予通知\"}", false);
                    if (null == textNode) {
                        textNode = findNodeByJson("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"点明安卓\"}", true);
                        isAndroid10 = false;
                    } else {
                        isAndroid10 = true;
                    }
                    layoutNode = textNode.getParent();
                    // The switch is taken to be the last child of the label's parent row.
                    button = layoutNode.getChild(layoutNode.getChildCount() - 1);
                    if (button.isCheckable()) {
                        // Access is already on. Leave settings with one back press, or two 300 ms
                        // apart on the Android 10 layout, and stop retrying.
                        if (button.isChecked()) {
                            MyAccessibilityService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                            if (isAndroid10) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyAccessibilityService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                                    }
                                }, 300);
                            }
                            if (notificationMode) {
                                retryCount = 3;
                                handler.postDelayed(checkListenerRunnable, isAndroid10 ? 800 : 500);
                            }
                            return;
                        }
                        // Click fallbacks run in order: the switch, then its row, then a
                        // dispatched gesture, which needs API 24.
                        if (!button.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                                && !layoutNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            GestureDispatcher.getInstance().clickNode(button);
                        }
                    } else {
                        layoutNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AccessibilityNodeInfoUtils.recycleNodes(textNode, layoutNode, button);
            }

            // Any pass that does not return early runs again after 1 s until the count runs out.
            // Starting from 10, that gives up to 11 passes.
            if (retryCount > 0) {
                retryCount--;
                handler.postDelayed(checkPermissionRunnable, 1000);
            }
        }
    };
    private final Runnable checkListenerRunnable = new Runnable() {
        @Override
        public void run() {
            if (DMNotificationListenerService.isConnected()) {
                CallAnswerHelper.instance.answerCall(MyAccessibilityService.instance);
            } else {
                // The pre-decrement counts the first check. Starting from 3, at most 3 checks run,
                // 500 ms apart.
                if (--retryCount > 0) {
                    handler.postDelayed(checkListenerRunnable, 500);
                }
            }
        }
    };

    private final Runnable enableListenerRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is registered before the settings screen is checked, and up to 10
            // retries are allowed.
            DMNotificationListenerService.setListener(MyAccessibilityService.instance);
            retryCount = 10;
            handler.postDelayed(checkPermissionRunnable, 1000);
        }
    };

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    public void start2(ActionType2 type) {
        notificationMode = type == ActionType2.answerCallWithNotificationListener;
        // Dropping a pending start first means repeated calls within 1 s lead to a single run.
        handler.removeCallbacks(enableListenerRunnable);
        handler.postDelayed(enableListenerRunnable, 1000);
    }
}
