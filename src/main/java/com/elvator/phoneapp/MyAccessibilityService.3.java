package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.screenshott.NavOverlay;
import com.google.android.marvin.talkback.CallStateMonitor;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.EventState;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorFocusAndSingleTap;
import com.google.android.marvin.talkback.SpeechController;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.googlecode.eyesfree.utils.b_2;
import com.googlecode.eyesfree.utils.d_2;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler {
    public static MyAccessibilityService instance;
    private static String currentPackage;
    private static String currentClassName;
    private static Method getSourceNodeIdMethod;


    /**
     * Finds the screen nodes for cmdNode's rule, evaluates each with applyIfThen, and returns true
     * only if the entry visited last matched, meaning applyIfThen returned 1. An empty match map
     * returns false.
     */
    private boolean clickIfChecked(CmdNode cmdNode) {
        Map<AccessibilityNodeInfoCompat, CmdNode> nodeMap = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
        processNodes(cmdNode, nodeMap);
        if (!nodeMap.isEmpty()) {
            boolean result = true;
            for (Iterator<Entry<AccessibilityNodeInfoCompat, CmdNode>> iter = nodeMap.entrySet().iterator(); iter
                    .hasNext(); ) {
                Entry<AccessibilityNodeInfoCompat, CmdNode> entry = iter.next();
                AccessibilityNodeInfoCompat node = entry.getKey();
                CmdNode cNode = entry.getValue();
                int match = applyIfThen(node, cNode, new ArrayList<CmdAction>());
                // This is overwritten on every entry, so with several matches the HashMap
                // iteration order decides which entry's result is returned.
                result = match == 1;
                if (!result) {
                    Map<IfCluster, String> ifClusterMap = cNode.getCmdIfThen().getIfClusters();
                    // The click fallback applies only to rules with exactly one condition, and
                    // that condition must be isChecked.
                    if (ifClusterMap.size() == 1) {
                        for (IfCluster ifCluster : ifClusterMap.keySet()) {
                            AccessibilityNodeInfoCompat toClick;
                            if (ifCluster == IfCluster.isChecked) {

                                int[] indexPath = cNode.getCmdIfThen().getIndexPath();
                                if (indexPath != null) {
                                    AccessibilityNodeInfoCompat tempNode = node;
                                    indexPath = cNode.getCmdIfThen().getIndexPath();
                                    int nLen = indexPath.length;
                                    for (int i = 0; i < nLen; ++i) {
                                        int index = indexPath[i];
                                        // Integer.MAX_VALUE in the path means "last child". A node
                                        // with no children ends the walk with null, and the method
                                        // then returns false.
                                        if (index == Integer.MAX_VALUE) {
                                            if (tempNode.getChildCount() > 0) {
                                                index = tempNode.getChildCount() - 1;
                                            } else {
                                                tempNode = null;
                                                break;
                                            }
                                        } else if (index < 0) {
                                            // 负数下标表示回到父节点
                                            tempNode = tempNode.getParent();
                                            continue;
                                        } else if (index >= tempNode.getChildCount()) {
                                            tempNode = null;
                                            break;
                                        }
                                        tempNode = tempNode.getChild(index);
                                    }
                                    toClick = tempNode;
                                } else {
                                    toClick = node;
                                }
                                if (toClick == null) {
                                    return false;
                                }
                                // The click action is sent to node. The gesture path, which
                                // targets toClick, is used only when that action fails, and only
                                // from API 24.
                                if (!node.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        SpeakServiceForApp.stopSpeaking();
                                        GestureDispatcher.getInstance().clickNode(toClick);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }
        return false;
    }

    private long lastScanTime = 0L;
    private int ignoreEventMask = 0;


    /**
     * The parameter, when present, is a child index under currentNode's parent. A negative index
     * selects the parent itself, and an index past the child count returns false. A non-numeric
     * parameter makes Integer.parseInt throw NumberFormatException.
     */
    private boolean clickByParameter(AccessibilityNodeInfoCompat currentNode, CmdAction lastAction) {
        AccessibilityNodeInfoCompat tmpInfo = currentNode;
        // 如果存在参数,进行子节点查找
        if (lastAction.getParameter() != null) {
            int nIndex = Integer.parseInt(lastAction.getParameter());
            tmpInfo = tmpInfo.getParent();
            if (nIndex >= 0) {
                if (tmpInfo == null || tmpInfo.getChildCount() <= nIndex) {
                    return false;
                }
                tmpInfo = tmpInfo.getChild(nIndex);
            }
        }
        return tmpInfo.performAction(AccessibilityNodeInfoCompat.ACTION_SELECT);
    }

    int interceptMode;

    public TouchExplorationManager appController;

    public CursorController cursorController;
    private DimScreenAndTouchSwitchControllerApp dimScreenController;
    private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();
    private SpeechController speechController;
    private MappedFeedbackController feedbackController;

    private AccessibilityEvent lastEvent;
    private AccessibilityEvent lastEvent2;
    public ProcessorFocusAndSingleTap focusAndSingleTapProcessor;
    private AccessibilityEvent lastEvent3;
    private HomeKeyMonitor homeKeyMonitor;

    /**
     * The true and false outcomes drive the caller. Call-state and lock-screen announcements,
     * held-back window or focus-cleared events, and whitelisted packages return true.
     */
    private boolean dispatchAccessibilityEvent(AccessibilityEvent event) {
        // 电话状态获取
        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            if (DeviceUtil.isCallState(audioManager, telephonyManager, CommonUtils.getCallStateOption())) {
                return true;
            }
            // System UI announcements are cut off while the keyguard is locked.
            if (TextUtils.equals("com.android.systemui", event.getPackageName()) && keyguardManager.isKeyguardLocked()) {
                return true;
            }
        }
        // Events without a class or package name return false. Every type except
        // TYPE_WINDOWS_CHANGED also drops a pending hover focus.
        if (event.getClassName() == null || event.getPackageName() == null) {
            if (eventType != AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                accessibilityFocusPending = false;
            }
            return false;
        }
        String clzName = event.getClassName().toString();
        String packageName = event.getPackageName().toString();
        boolean whitelisted = isCurrentPackageWhitelisted();
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (DeviceUtil.isCallState(audioManager, telephonyManager, CommonUtils.getCallStateOption())) {
                if ((!NotificationKeyHandler.getInstance().isIgnoredPackage(packageName) && !NotificationKeyHandler
                        .getInstance().isSmallSystemUiEvent(event))
                        || (!SettingsProvider.isElvatorInputMethodSet() && !SettingsProvider
                        .isDmInputMethodSet())) {
                    PhoneCallController.sendSpecialGesture((Context) instance, 256);
                    if (appController != null) {
                        appController.onWindowChanged(packageName, clzName);
                    }
                }
                if (TextUtils.equals("com.android.systemui", packageName)) {
                    return true;
                }
            } else {
                if (appController != null && (!ShortcutMenuManager.getInstance().isShowing()) && (!NavOverlay.isNavShowing() || !NavOverlay.isListShown())) {
                    if (dimScreenController == null || !dimScreenController.isAddAttachedView()) {
                        // System UI window changes are forwarded only when the event has a source
                        // node. That node is recycled once it has been checked.
                        if (TextUtils.equals("com.android.systemui",
                                packageName) && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            AccessibilityNodeInfo source = event.getSource();
                            if (source != null) {
                                appController.onWindowChanged(packageName, clzName);
                                source.recycle();
                                scheduleDelayedUpdate();
                            }
                        } else {
                            appController.onWindowChanged(packageName, clzName);
                        }
                    }
                }
            }
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // A hover enter marks focus as pending. Until another event clears the flag,
            // window-state and focus-cleared events return true.
            if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
                accessibilityFocusPending = true;
            if (whitelisted) {
                if (appController != null) {
                    // Before Lollipop the window change is forwarded at once. From Lollipop on it
                    // goes through scheduleDelayedUpdate instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        appController.onWindowChanged(packageName, clzName);
                    } else {
                        scheduleDelayedUpdate();
                    }
                }
                return true;
            }
        }
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            try {
                if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    // Window changes from these packages refresh lastEventTime and keep the music
                    // stream muted as it is.
                    if (TextUtils.equals("com.miui.voiceassist", event.getPackageName())
                            || TextUtils.equals("com.elvator.inputmethod.kc", event.getPackageName())
                            || TextUtils.equals("com.miui.misound", event.getPackageName())) {
                        lastEventTime = event.getEventTime();
                    } else {
                        // Other window changes unmute music only when more than 1000 ms separate
                        // them from the last refresh. A change within that second leaves the mute
                        // alone.
                        if (Math.abs(lastEventTime - event.getEventTime()) > 1000) {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }
                    }
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // Focus is restored twice, at 1000 ms and at 1500 ms, in case the overlay took it
            // late. Only the second run clears hasPendingClick, so the flag stays set for the
            // whole window.
            if ("com.elvator.dmvoice.OverlayActivity".equals(clzName)) {
                SpeakServiceForApp.stopSpeaking();
                hasPendingClick = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccessibilityNodeInfoCompat focusedNode = ProcessorEventQueue.mLastFocusedNode;
                        if (d_2.r(focusedNode)
                                && !focusedNode.isAccessibilityFocused()) {
                            if (focusedNode.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS)) {
                                ProcessorEventQueue.ignoreAccessibilityFocusSpeak();
                            }
                        }
                    }
                }, 1000l);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccessibilityNodeInfoCompat focusedNode = ProcessorEventQueue.mLastFocusedNode;
                        if (d_2.r(focusedNode)
                                && !focusedNode.isAccessibilityFocused()) {
                            if (focusedNode.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS)) {
                                ProcessorEventQueue.ignoreAccessibilityFocusSpeak();
                            }
                        }
                        hasPendingClick = false;
                    }
                }, 1500l);
            }
            if (packageName.equals("com.android.phone") && clzName.equals("com.android.phone.InCallScreen")) {
                return true;
            }
        }
        if ((eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                && accessibilityFocusPending) {
            return true;
        } else if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            // Notification events return true only for packages whose names start with
            // "com.elvator.".
            return packageName.startsWith("com.elvator.");
        }
        return whitelisted;
    }

    private boolean accessibilityFocusPending = false;
    private boolean hasPendingClick = false;

    private boolean checkAllNodesMatch(CmdNode root) {
        if (root == null)
            return false;
        Map<AccessibilityNodeInfoCompat, CmdNode> nodeMap = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
        processNodes(root, nodeMap);
        if (!nodeMap.isEmpty()) {
            boolean result = true;
            for (Iterator<Entry<AccessibilityNodeInfoCompat, CmdNode>> iter = nodeMap.entrySet().iterator(); iter
                    .hasNext(); ) {
                Entry<AccessibilityNodeInfoCompat, CmdNode> entry = iter.next();
                AccessibilityNodeInfoCompat node = entry.getKey();
                CmdNode cNode = entry.getValue();
                int match = applyIfThen(node, cNode, new ArrayList<CmdAction>());
                result = match == 1;
                if (!result) {
                    break;
                }
            }
            return result;
        }
        return false;
    }

    AudioManager audioManager;

    public static boolean sEditableFocused;

    TelephonyManager telephonyManager;
    KeyguardManager keyguardManager;


    /**
     * The event passed to the service is recycled by the system after dispatch, so a copy is kept
     * with obtain. The previous copy is handed to b_2.a before it is replaced.
     */
    private void replaceLastContentEvent(AccessibilityEvent event) {

        hasPendingClick = false;
        b_2.a(new AccessibilityEvent[]{lastEvent2});
        lastEvent2 = AccessibilityEvent.obtain(event);
    }

    public long lastEventTime;

    /**
     * Blocks the calling thread for 500 ms after every successful scroll. It stops only when the
     * scroll action or cursorController.less() returns false. Without a class name it steps the
     * cursor instead of scrolling nodes.
     */
    private void scrollBackwardUntilTop(CmdNode root) {
        if (root != null && !TextUtils.isEmpty(root.getClassName())) {
            Map<AccessibilityNodeInfoCompat, CmdNode> nodeMap = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
            processNodes(root, nodeMap);
            if (!nodeMap.isEmpty()) {
                for (Iterator<Entry<AccessibilityNodeInfoCompat, CmdNode>> iter = nodeMap.entrySet().iterator(); iter
                        .hasNext(); ) {
                    Entry<AccessibilityNodeInfoCompat, CmdNode> entry = iter.next();
                    AccessibilityNodeInfoCompat node = entry.getKey();
                    while (node.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            while (cursorController.less()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Swipes from the node's center by offsets given as fractions of its size. For a 200x100 node
     * centered at (500,300), the parameters [0.5,-0.25,300] end the swipe at (600,275) and take
     * 300 ms. Empty parameters, fewer than two values, unparsable JSON and API levels below N all
     * return false, and any values after the third are ignored.
     */
    private boolean performRelativeTouch(AccessibilityNodeInfoCompat toClick, CmdAction action) {
        if (TextUtils.isEmpty(action.getParameters()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        Rect rect = new Rect();
        toClick.getBoundsInScreen(rect);
        List<Float> temp;
        int x = rect.centerX();
        int y = rect.centerY();
        int duration = 200;
        try {
            temp = JSON.parseArray(action.getParameters(), Float.class);
            if (temp.size() < 2) {
                return false;
            }
            // 参数依次为横向偏移比例、纵向偏移比例和滑动时长
            for (int i = 0; i < temp.size(); ++i) {
                float part = temp.get(i);
                if (i == 2) {
                    duration = (int) part;
                } else if (i == 1) {
                    y += (int) (part * rect.height());
                } else if (i == 0) {
                    x += (int) (part * rect.width());
                }
            }
        } catch (Exception e) {
            return false;
        }
        GestureDispatcher.getInstance().swipe(rect.centerX(), rect.centerY(), x, y, duration);
        return true;
    }

    private void replaceLastWindowEvent(AccessibilityEvent event) {
        b_2.a(new AccessibilityEvent[]{lastEvent});
        lastEvent = AccessibilityEvent.obtain(event);
    }

    /**
     * Stops at the first node that scrolls forward and waits 500 ms before returning true. If no
     * node scrolls, it returns false.
     */
    private boolean scrollForwardOnce(CmdNode root) {
        Map<AccessibilityNodeInfoCompat, CmdNode> nodeMap = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
        processNodes(root, nodeMap);
        if (!nodeMap.isEmpty()) {
            for (Iterator<Entry<AccessibilityNodeInfoCompat, CmdNode>> iter = nodeMap.entrySet().iterator(); iter
                    .hasNext(); ) {
                Entry<AccessibilityNodeInfoCompat, CmdNode> entry = iter.next();
                AccessibilityNodeInfoCompat node = entry.getKey();
                if (node.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean screenOn;

    private boolean shouldIgnoreEvent(AccessibilityEvent event) {
        if (event == null) {
            return true;
        }
        // 获取事件类型
        int eventType = event.getEventType();
        if (!MyAccessibilityService.isServiceActive()) {
            return true;
        }

        // The comparison against lastEvent3 drops an event that repeats the stored one.
        if (b_2.a(lastEvent3, event)) {
            return true;
        }

        // 过滤微信点击后紧随的无障碍焦点事件
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED
                || eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (TextUtils.equals("com.tencent.mm", event.getPackageName())) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    lastClickTime = event.getEventTime();
                } else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    // A WeChat accessibility focus that arrives within 300 ms of a WeChat click is
                    // dropped.
                    if (event.getEventTime() - lastClickTime < 300) {
                        return true;
                    }
                }
            }
        }
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (TextUtils.equals("com.android.incallui.InCallActivity", event.getClassName())
                    || TextUtils.equals("com.android.systemui.miui.volume.MiuiVolumeDialogImpl$CustomDialog",
                    event.getClassName())
                    || TextUtils.equals("com.android.systemui.volume.VolumeDialogImpl$CustomDialog",
                    event.getClassName())
                    || TextUtils.equals("com.miui.misound.playervolume.MiuiVolumeDialogImpl$CustomDialog",
                    event.getClassName())
                    || TextUtils.equals("com.tencent.mobileqq.troop.widget.TroopFileSearchDialog",
                    event.getClassName())) {
                return true;
            }
            if (event.getContentChangeTypes() == 32
                    && isCurrentPackageWhitelisted()) {
                return true;
            }
            if (TextUtils.equals(event.getPackageName(), "android")
                    && TextUtils.equals(event.getClassName(), "android.widget.FrameLayout")
                    && event.getContentChangeTypes() == 0x00) {
                return true;
            }
            if (TextUtils.equals("com.android.systemui", event.getPackageName())) {
                if (event.getSource() == null) {
                    return true;
                }
            } else if (!TextUtils.equals("com.huawei.android.launcher", event.getPackageName())) {
                // 忽略过小的窗口
                AccessibilityNodeInfoCompat node = AccessibilityEventCompat.asRecord(event).getSource();
                if (node != null) {
                    Rect rect = new Rect();
                    node.getBoundsInScreen(rect);
                    // The threshold is one fifth of the shorter screen side. On a 1080x2340 screen
                    // it is 216 px, so any window narrower or shorter than that is dropped.
                    int edge = Math.min(ConfigManager.getInstance().getScreenWidth(), ConfigManager.getInstance().getScreenHeight()) / 5;
                    if (rect.width() < edge || rect.height() < edge) {
                        return true;
                    }
                } else {
                    d_2.a(new AccessibilityNodeInfoCompat[]{node});
                }
            }
        }

        // 系统界面的播报、焦点、选中和窗口事件
        if ((eventType == AccessibilityEvent.TYPE_ANNOUNCEMENT || eventType == AccessibilityEvent.TYPE_VIEW_FOCUSED
                || eventType == AccessibilityEvent.TYPE_VIEW_SELECTED
                || eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                && TextUtils.equals("com.android.systemui", event.getPackageName())) {
            // These system UI events are kept while the screen is on and dropped while it is off.
            return !screenOn;
        }

        // 通话中的播报事件
        if (eventType == AccessibilityEvent.TYPE_ANNOUNCEMENT && (event.getPackageName() == null
                && PhoneCallController.getCallState() != TelephonyManager.CALL_STATE_IDLE
                || TextUtils.equals("com.android.incallui", event.getPackageName()))) {
            event.getText();
            return true;
        }

        // 事件类型的掩码过滤(滚动、获得焦点、选中)
        if ((eventType & 0x100c) != 0) {
            // lastScanTime comes from uptimeMillis, the same clock as event times. Scroll, focus
            // and selection events within 100 ms of a window change are dropped, except while an
            // edit field has focus.
            if (event.getEventTime() - lastScanTime < 100 && !isEditTextFocused(event)) {
                return true;
            }
        }
        if (!isTouchExplorationEnabled()
                && (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT)) {
            return true;
        }
        // 通话中忽略带附加数据的通知事件
        boolean hasParcelable = eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && event.getParcelableData() != null;
        if (hasParcelable && callStateMonitor != null && callStateMonitor.getCurrentCallState() !=
                TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }

        // 悬停、触摸探索手势、手势检测和触摸交互事件
        boolean ignored = b_2.a(event, 3934080);
        if (interceptMode == 1 && ignored) {
            return true;
        }

        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED
                && TextUtils.equals("com.elvator.desktop.kc", event.getPackageName())) {
            return true;
        }
        if ((eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT)
                && TextUtils.equals("com.dm.ime", event.getPackageName())
                && event.getSource() == null) {
            return true;
        }

        // Events older than 250 ms are dropped. Clicks, long clicks and notifications are exempt.
        if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED
                && eventType != AccessibilityEvent.TYPE_VIEW_LONG_CLICKED
                && eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && SystemClock.uptimeMillis() - event.getEventTime() > 250) {
            return true;
        }
        // 一般事件过滤
        return b_2.a(event, ignoreEventMask);
    }


    private long lastClickTime2 = -1;
    private int lastFocusIndex = -1;
    private long lastRefocusTime = System.currentTimeMillis();


    /**
     * Removes duplicate accessibility-focus events by source node id and window id. The node id is
     * read by reflection, and these checks are skipped when that method is unavailable.
     */
    private boolean handleFocusEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
            try {
                if (getSourceNodeIdMethod != null) {
                    lastClickTime2 = (long) getSourceNodeIdMethod.invoke(event);
                    lastFocusIndex = event.getWindowId();
                    lastRefocusTime = System.currentTimeMillis();
                    // The cleared node is remembered only if it is the last focused node in the
                    // same window and the clear did not come from a refocus action. Otherwise all
                    // three values are reset, so nothing is suppressed later.
                    if (lastClickTime2 != lastFocusNodeId || lastFocusIndex != lastAction || focusAndSingleTapProcessor
                            .isFromRefocusAction(event)) {
                        lastClickTime2 = -1;
                        lastFocusIndex = -1;
                        lastRefocusTime = 0;
                    }
                }
            } catch (Exception e) {

            }
            return true;
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (EventState.getInstance().checkAndClearRecentEvent(10)) {
                return true;
            }
            if (getSourceNodeIdMethod != null) {
                if (!EventState.getInstance().checkAndClearRecentEvent(8)) {
                    try {
                        long id = (long) getSourceNodeIdMethod.invoke(event);
                        int windowId = event.getWindowId();
                        // The same node refocused in the same window within 1000 ms of being
                        // cleared is dropped. The exception is the node that was just hovered
                        // while hover tracking is active.
                        if (System.currentTimeMillis() - lastRefocusTime < 1000 && id == lastClickTime2 && windowId == lastFocusIndex && (!hasLastNode || id != lastActionTime)) {
                            return true;
                        }
                        lastFocusNodeId = id;
                        lastAction = windowId;
                    } catch (Exception e) {
                    }
                }
            }

        }
        // 焦点变化去重
        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // A hover enter in an ignored package is dropped only when pendingFocusCount is zero.
            if (pendingFocusCount == 0 && NotificationKeyHandler.getInstance().isIgnoredPackage(currentPackage)) {
                return true;
            }
            if (SettingsProvider.containsInputMethod(event.getPackageName())) {
                return false;
            }
            long id = -1L;
            try {
                // If the method is null, the NullPointerException is caught and id stays -1. The
                // finally block still records it, so the next hover is compared against -1.
                id = (long) getSourceNodeIdMethod.invoke(event);
                // A repeat hover on the same node within 300 ms is dropped only when the event has
                // a source.
                if (lastActionTime == id
                        && Math.abs(lastNodeEventTime - event.getEventTime()) < 300) {
                    return event.getSource() != null;
                }
            } catch (Exception e) {
            } finally {
                lastActionTime = id;
                hasLastNode = true;
                lastNodeEventTime = event.getEventTime();
            }
        }

        // Hover exit ends hover tracking, so the next focus can no longer count as the hovered
        // node.
        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
            hasLastNode = false;
        }
        return false;
    }

    private long lastFocusNodeId = -1;
    private int lastAction = -1;

    private long lastActionTime = -1l;
    private long lastNodeEventTime = -1l;
    private boolean hasLastNode = false;


    private CallStateMonitor callStateMonitor;
    private boolean dimmingPending = false;
    private int pressCount = 0;

    /**
     * Every path returns true, so the return value carries no information. The method exists for
     * its side effects on lastScanTime, dimmingPending and pressCount.
     */
    private boolean filterWalletEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        if (eventType != AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START
                && eventType != AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END) {
            if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                lastScanTime = SystemClock.uptimeMillis();
            } else if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
                // A touch that starts on one of these two payment screens arms the press counter,
                // provided no editable field has focus.
                if (!dimmingPending && !sEditableFocused && (TextUtils.equals("com.tencent.mm.plugin.wallet_core" +
                        ".ui.WalletBankcardIdUI", currentClassName)
                        || TextUtils.equals("com.alipay.android.app.flybird.ui.window" +
                        ".FlyBirdWindowActivity", currentClassName))) {
                    dimmingPending = true;
                    pressCount = 0;
                }
                return true;
            } else if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_END) {
                // 钱包窗口相关事件过滤
                if (!dimmingPending) {
                    return true;
                }
                pressCount++;
                // Every touch end until the second one returns early with the counter armed. The
                // second touch end falls through and disarms it. An editable field gaining focus
                // keeps it from disarming.
                if (pressCount != 2 || sEditableFocused) {
                    return true;
                }
                pressCount = 0;
            } else if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED
                    && TextUtils.equals("com.alipay.android.app.flybird.ui.window" +
                    ".FlyBirdWindowActivity", currentClassName)) {
                return true;
            }
        }
        // Gesture start and end events, and any event that reaches this point, disarm the counter.
        dimmingPending = false;
        return true;
    }


    private long lastClickTime = 0L;


    private BatteryMonitor batteryMonitor;


    private int pendingFocusCount = 0;


    /**
     * The center and Enter keys and all four arrow keys count as navigation keys. Every other key
     * code returns false.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler();

}
