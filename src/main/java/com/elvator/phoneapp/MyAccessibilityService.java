package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Region;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityRecord;
import android.view.accessibility.AccessibilityWindowInfo;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.phoneapp.effect.EffectType;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.screenshott.NavOverlay;
import app.gesture.shortcut.GestureMapper;
import com.google.android.marvin.talkback.CallStateMonitor;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.CursorGranularity;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.OrientationMonitor;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorFocusAndSingleTap;
import com.google.android.marvin.talkback.ProcessorLongHover;
import com.google.android.marvin.talkback.ProcessorPhoneticLetters;
import com.google.android.marvin.talkback.RingerModeAndScreenMonitor;
import com.google.android.marvin.talkback.SpeechController;
import com.google.android.marvin.talkback.VolumeMonitor;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.f_2;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler {
    private static final boolean DEBUG;
    public static MyAccessibilityService instance;
    public static boolean sEditableFocused;
    private EffectType accessibilityHelper2;
    public TouchExplorationManager appController;
    public CursorController cursorController;
    public ProcessorEventQueue eventQueue;
    public ProcessorFocusAndSingleTap focusAndSingleTapProcessor;
    public ProcessorLongHover longHoverProcessor;
    public ProcessorPhoneticLetters phoneticProcessor;
    AudioManager audioManager;
    int interceptMode;
    KeyguardManager keyguardManager;
    TelephonyManager telephonyManager;

    private BatteryMonitor batteryMonitor;
    private CallStateMonitor callStateMonitor;
    private DimScreenAndTouchSwitchControllerApp dimScreenController;
    private EventNodeCache accessibilityHelper;
    private FullScreenReadController fullScreenReadController;
    private HomeKeyMonitor homeKeyMonitor;
    private MappedFeedbackController feedbackController;
    private OrientationMonitor orientationMonitor;
    private RingerModeAndScreenMonitor ringerModeMonitor;
    private SpeechController speechController;
    private ServiceState serviceState;
    private VolumeMonitor volumeMonitor;


    public static boolean screenOn;
    public long lastEventTime;
    private String activePackage;
    private AccessibilityEvent lastEvent;
    private AccessibilityEvent lastEvent2;
    private AccessibilityEvent lastEvent3;

    private long lastAnnounceTime;
    private int lastEventType;

    private int displayId;
    private int appId;
    /**
     * -1 means no index is pending.
     */
    private int pendingIndex = -1;
    private long lastClickTime = 0L;
    private long lastKeyDownTime = -1L;
    private int lastKeyCode = -1;
    private long lastRefocusTime = System.currentTimeMillis();
    private long lastWindowChangeTime = -1L;
    private int lastWindowId = -1;
    private long lastFocusTime = -1L;
    private long lastScrollTime = -1L;
    private boolean keyHandled = false;
    private boolean keyLongPressed = false;
    private int keyRepeatCount = 0;
    private GestureMapper gestureConfig;
    private int centerKeyRepeatCount = 0;
    /**
     * Delay between center key repeats, in milliseconds.
     */
    private int centerKeyDelay = 500;
    private SharedPreferences preferences;
    private boolean voiceCloseScheduled = false;
    private boolean isVoiceClosed = false;
    private long lastTapTime = -1L;
    private boolean tapPending = false;
    private Vibrator vibrator;

    public enum ServiceState {
        INACTIVE,
        ACTIVE,
        SUSPEND
    }

    private static String currentPackage;
    private static String currentClassName;


    private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<>();
    private KeyPressState keyPressState;
    private static Method getSourceNodeIdMethod;
    private long lastScanTime = 0L;
    private int focusRetryCount = 0;
    private boolean accessibilityFocusPending = false;
    private AccessibilityNodeInfoCompat currentNode = null;
    private boolean hasPendingClick = false;
    private boolean isBusy = false;
    private int gestureCount = 0;
    private boolean gestureInProgress = false;
    private int touchCount = 0;
    private boolean touchInProgress = false;
    private CountDownLatch windowLatch = null;
    private String pendingText = null;
    private int pendingAction = -1;
    // Set while a touch exploration passthrough region is installed
    private boolean passthroughRegionSet = false;

    public interface AccessibilityEventListener {
        void onAccessibilityEvent(AccessibilityEvent event);
    }

    // Tracks the active window and updates the current package and input modes
    private Runnable windowCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // getWindows needs API 21. The scan is skipped while the shortcut menu or the nav
            // overlay is showing, and on API 24+ also while the float window is showing.
            if (Build.VERSION.SDK_INT >= 21 && !ShortcutMenuManager.getInstance().isShowing() && !NavOverlay.isNavShowing()
                    && (Build.VERSION.SDK_INT < 24 || !FloatWindowManager.getInstance().isShowing())
                    && !shouldSkipWindowCheck()) {
                try {
                    List<AccessibilityWindowInfo> windows = getWindows();
                    // Once no input method window remains, the passthrough region is replaced by
                    // an empty one. The flag is cleared only if that call returns. Throwable is
                    // caught so a platform without this call does not stop the scan.
                    if (passthroughRegionSet && !windows.stream().anyMatch(
                            windowInfo -> windowInfo.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD)) {
                        try {
                            Region region = new Region();
                            setTouchExplorationPassthroughRegion(displayId, region);
                            passthroughRegionSet = false;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // When an editable is focused and only one window exists, the current package
                    // and touch mode are left as they are.
                    if (!windows.isEmpty() && (!sEditableFocused || windows.size() != 1)) {
                        Iterator<AccessibilityWindowInfo> iterator = windows.iterator();
                        boolean excludedFound = false;
                        while (iterator.hasNext()) {
                            AccessibilityWindowInfo info = iterator.next();
                            AccessibilityNodeInfo root = info.getRoot();
                            String packageName = root.getPackageName().toString();
                            root.recycle();
                            boolean active = info.isActive();
                            if (TouchExplorationManager.isExcludedPackage(packageName)) {
                                // An excluded package ends the scan only if its window is active
                                // or it is this input method package. Otherwise it is remembered,
                                // so that a later active window does not change the touch mode.
                                if (active || "com.elvator.inputmethod.kc".equals(packageName)) {
                                    setCurrentPackage(packageName);
                                }
                                updateTouchMode(false);
                                if (active || "com.elvator.inputmethod.kc".equals(packageName)) {
                                    return;
                                }
                                excludedFound = true;
                            }
                            // An input method window ends the scan at once, before any active
                            // window later in the list is looked at.
                            if (info.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                                setCurrentPackage(packageName);
                                if (TextUtils.equals(packageName, "com.dm.ime")) {
                                    if (SpeakServiceForApp.isVoiceInputActive()) {
                                        updateTouchMode(false);
                                    } else if (SpeakServiceForApp.isImeSpeechEnabled()) {
                                        updateImeMode(true);
                                    }
                                }
                                appController.onPackageChanged(currentPackage, null);
                                return;
                            }
                            // Inactive windows are skipped, except for this package, which is
                            // treated as if it were active.
                            if (!active && !TextUtils.equals("com.miui.voiceassist", packageName)) {
                                continue;
                            }
                            String previousPackage = currentPackage;
                            setCurrentPackage(packageName);
                            activePackage = packageName;
                            if (!excludedFound) {
                                if (sEditableFocused) {
                                    updateTouchMode(true);
                                } else {
                                    appController.onPackageChanged(currentPackage, null);
                                }
                            }
                            return;
                        }
                        // Reached only when no window ended the scan.
                        if (!excludedFound) {
                            resetTouchMode(true);
                        }
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
            // Touch mode is reset without the flag while one of these overlays is showing.
            if (ShortcutMenuManager.getInstance().isShowing() || NavOverlay.isNavShowing()) {
                resetTouchMode(false);
            }
        }
    };

    private Runnable pendingIndexRunnable = () -> {
        // -1 means nothing is pending. The index is cleared only after it has been processed.
        int index = this.pendingIndex;
        if (index != -1) {
            processPendingIndex(index);
            this.pendingIndex = -1;
        }
    };

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler();

    private final CursorController.CursorControllerListener cursorControllerListener = new CursorController.CursorControllerListener() {
        @Override
        public void onActionPerformed(int action) {
            ProcessorFocusAndSingleTap processor = focusAndSingleTapProcessor;
            if (processor != null) {
                processor.onActionPerformed(action);
            }
        }

        @Override
        public void onGranularityChanged(CursorGranularity granularity, boolean announce) {
            // Granularity changes are spoken only when the caller asks for an announcement.
            if (announce) {
                int resId = granularity.resId;
                String text = getString(resId);
                speechController.speak(text, 0, 0, null);
            }
        }
    };

    private final Runnable voiceClosedRunnable = () -> {
        // The flag is cleared first, so a run that has already been queued acts only once. The
        // setting is stored before speech is stopped and refreshed.
        if (isVoiceClosed) {
            isVoiceClosed = false;
            SettingsStore.getInstance().put("VoiceClosed", Boolean.valueOf(true));
            SpeakServiceForApp.stopAll();
            refreshSpeech();
            SpeakServiceForApp.resume();
        }
    };

    // Repeats itself; after more than three runs it presses the center key
    private Runnable centerKeyRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter is never reset here. The first three runs only count. From the fourth
            // run on, every run presses the center key. With the 500 ms delay, the first press
            // comes 1500 ms after the first run.
            centerKeyRepeatCount++;
            if (centerKeyRepeatCount > 3) {
                CursorController controller = cursorController;
                if (controller != null) {
                    controller.onCenterKeyPressedInternal();
                }
            }
            // Any queued copy is removed before reposting, so at most one copy is ever pending.
            // The loop continues until it is removed from outside.
            handler.removeCallbacks(this);
            handler.postDelayed(this, centerKeyDelay);
        }
    };

    // Long clicks the last focused node, falling back to its parent
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            AccessibilityNodeInfoCompat lastFocusedNode = ProcessorEventQueue.mLastFocusedNode;
            if (!lastFocusedNode.performAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)) {
                AccessibilityNodeInfoCompat parent = lastFocusedNode.getParent();
                try {
                    parent.performAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The parent is released in finally, so this happens even when the long click
                    // throws.
                    d_2.a(new AccessibilityNodeInfoCompat[]{parent});
                }
            }
        }
    };

    // Finds the hold-to-talk button, switching to it first if needed, and presses it
    private Runnable holdToTalkRunnable = new Runnable() {
        @Override
        public void run() {
            AccessibilityNodeInfoCompat compat = NodeFinder.findNode(null,
                    new String[]{"{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"\u6309\u4f4f\u8bf4\u8bdd\",\"index\":1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}",
                    "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"\u5207\u6362\u5230\u6309\u4f4f\u8bf4\u8bdd\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}"});
            // A description equal to the first selector's means the target button was found. Any
            // other match is the second selector's button, which is clicked and looked up again
            // after 300 ms.
            if (compat != null) {
                if (TextUtils.equals("\u6309\u4f4f\u8bf4\u8bdd", compat.getContentDescription())) {
                    boolean focused = compat.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
                    // If the focus action succeeded but focus has not yet shown up on the node,
                    // the lookup runs again after 300 ms. If the action failed, nothing more
                    // happens.
                    if (compat.isAccessibilityFocused()) {
                        cursorController.onCenterKeyPressed();
                    } else if (focused) {
                        handler.postDelayed(this, 300L);
                    }
                } else if (compat.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)) {
                    handler.postDelayed(this, 300L);
                }
                // The found node is released whichever branch ran.
                d_2.a(new AccessibilityNodeInfoCompat[]{compat});
            }
        }
    };

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // DEBUG is true from API 18 on.
        DEBUG = Build.VERSION.SDK_INT >= 18;
        instance = null;
        currentPackage = null;
        currentClassName = null;
        sEditableFocused = false;
        try {
            // getSourceNodeId is hidden and reached by reflection. If it is missing, the field
            // stays null.
            getSourceNodeIdMethod = AccessibilityRecord.class.getDeclaredMethod("getSourceNodeId");
            getSourceNodeIdMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        screenOn = true;
    }

    private void registerReceivers() {
        // The state check means receivers are registered only once while active. The state is set
        // to ACTIVE before registering.
        if (!isServiceActive()) {
            setServiceState(ServiceState.ACTIVE);
            if (callStateMonitor != null) {
                registerReceiver(callStateMonitor, callStateMonitor.getFilter());
            }
            if (ringerModeMonitor != null) {
                registerReceiver(ringerModeMonitor, ringerModeMonitor.getFilter());
            }
            if (NavOverlay.isNavShowing()) {
                NavOverlay.closeNav();
                scheduleDelayedUpdate();
            }

            // Volume monitoring is skipped on these Coolpad models
            if (volumeMonitor != null && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-C00_Coolpad8297-C00") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-W01_Coolpad8297-W01") && !CommonUtils.getDeviceModel().equals("Coolpad_Coolpad 8705_Coolpad8705") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8675_8675")) {
                registerReceiver(volumeMonitor, VolumeMonitor.getFilter());
            }

            if (batteryMonitor != null) {
                registerReceiver(batteryMonitor, batteryMonitor.createIntentFilter());
            }
            registerReceiver(homeKeyMonitor, homeKeyMonitor.getFilter());
            updateSingleTapSetting();
            restartCursorTracking();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            screenOn = pm.isScreenOn();
            // isInteractive exists from API 20. Older versions fall back to isScreenOn.
            if (Build.VERSION.SDK_INT < 20 ? pm.isScreenOn() : pm.isInteractive()) {
                CallAnswerHelper.instance.enableNotificationListener();
            }
        }
    }

    private void unregisterReceivers() {
        stopFeedback();
        if (dimScreenController != null) {
            dimScreenController.shutdown();
        }
        if (appController != null) {
            appController.unregisterStateObserver();
            // The controller is nulled after its observer is removed, so it is not unregistered
            // twice.
            appController = null;
        }
        if (callStateMonitor != null) {
            unregisterReceiver(callStateMonitor);
        }
        if (ringerModeMonitor != null) {
            unregisterReceiver(ringerModeMonitor);
        }
        if (volumeMonitor != null) {
            if (!CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-C00_Coolpad8297-C00") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-W01_Coolpad8297-W01") && !CommonUtils.getDeviceModel().equals("Coolpad_Coolpad 8705_Coolpad8705") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8675_8675")) {
                unregisterReceiver(volumeMonitor);
            }
            volumeMonitor.releaseControl();
        }
        if (batteryMonitor != null) {
            unregisterReceiver(batteryMonitor);
        }
        unregisterReceiver(homeKeyMonitor);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification posted by this app.
        nm.cancelAll();
        if (cursorController != null) {
            cursorController.shutdown();
        }
        if (fullScreenReadController != null) {
            fullScreenReadController.shutdown();
        }
        if (Build.VERSION.SDK_INT < 16) {
            f_2.c().a();
        }
        // Speech is shut down last, after every other component has stopped.
        speechController.shutdown();
    }


    public static int countMissedCalls(ContentResolver contentResolver) {
        int count = 0;
        try {
            // Types 3 and 5 are CallLog.Calls.MISSED_TYPE and REJECTED_TYPE. The selection reads
            // "(type = 3 or type = 5) and new = 1", so only unseen missed or rejected calls are
            // counted.
            Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.TYPE}, MessageFormat.format("({0} = {1} or {0} = {2}) and {3} = 1", CallLog.Calls.TYPE, Integer.valueOf(3), Integer.valueOf(5), CallLog.Calls.NEW), null, CallLog.Calls.DEFAULT_SORT_ORDER);
            count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception ignored) {
        }
        return count;
    }


    // Returns 0 if the conditions cannot be evaluated, 1 if the then-actions were added, 2 for the else-actions
    private int applyIfThen(AccessibilityNodeInfoCompat root, CmdNode node, List<CmdAction> actions) {
        CmdIfThen ifThen = node.getCmdIfThen();
        if (ifThen == null) {
            return 0;
        }
        // Text, description and checked conditions are ANDed together. A null text or description
        // makes the whole result 0 instead of counting as false.
        boolean isTrue = true;
        boolean childCountMatches = true;
        for (IfCluster cluster : ifThen.getIfClusters().keySet()) {
            AccessibilityNodeInfoCompat node2 = root;
            if (ifThen.getIndexPath() != null) {
                int[] indexPath = ifThen.getIndexPath();
                int length = indexPath.length;
                int pos = 0;
                // Each index path step is applied in turn. Integer.MAX_VALUE picks the last child,
                // a non-negative value picks that child, and a negative value moves to the parent.
                // For example, {0, MAX_VALUE, -1} goes to the root's first child, then to that
                // child's last child, then back up to the first child. A step past the end of the
                // children leaves the node null.
                while (true) {
                    if (pos >= length) {
                        break;
                    }
                    int index = indexPath[pos];
                    if (index == Integer.MAX_VALUE) {
                        if (node2.getChildCount() > 0) {
                            node2 = node2.getChild(node2.getChildCount() - 1);
                        } else {
                            node2 = null;
                            break;
                        }
                    } else if (index >= 0) {
                        if (node2.getChildCount() > index) {
                            node2 = node2.getChild(index);
                        } else {
                            node2 = null;
                            break;
                        }
                    } else {
                        node2 = node2.getParent();
                    }
                    pos++;
                }
            }
            if (node2 == null) {
                return 0;
            }
            if (cluster == IfCluster.textContains) {
                String s = (String) ifThen.getIfClusters().get(cluster);
                if (node2.getText() == null) {
                    return 0;
                }
                isTrue &= node2.getText().toString().contains(s);
            }
            if (cluster == IfCluster.textNotContains) {
                String s2 = (String) ifThen.getIfClusters().get(cluster);
                if (node2.getText() == null) {
                    return 0;
                }
                isTrue &= !node2.getText().toString().contains(s2);
            }
            if (cluster == IfCluster.descContains) {
                String s3 = (String) ifThen.getIfClusters().get(cluster);
                if (node2.getContentDescription() == null) {
                    return 0;
                }
                isTrue &= node2.getContentDescription().toString().contains(s3);
            }
            if (cluster == IfCluster.descNotContains) {
                String s4 = (String) ifThen.getIfClusters().get(cluster);
                if (node2.getContentDescription() == null) {
                    return 0;
                }
                isTrue &= !node2.getContentDescription().toString().contains(s4);
            }
            if (cluster == IfCluster.isChecked) {
                isTrue &= node2.isChecked();
            }
            if (cluster == IfCluster.isChildCountEqual) {
                // This is assigned rather than ANDed, but map keys are unique, so it is set at
                // most once. A value that is not a number throws NumberFormatException out of this
                // method.
                childCountMatches = Integer.parseInt((String) ifThen.getIfClusters().get(cluster)) == node2.getChildCount();
            }
        }
        // A child-count mismatch wins over all other conditions: it returns 0 and adds neither the
        // then-actions nor the else-actions.
        if (!childCountMatches) {
            return 0;
        }
        if (isTrue) {
            actions.addAll(ifThen.getThenActions());
            return 1;
        }
        actions.addAll(ifThen.getElseActions());
        return 2;
    }


    private static class NodeSnapshot {
        String className;
        String text;
        String desc;

        public NodeSnapshot(String className, String text, String desc) {
            this.className = className;
            this.text = text;
            this.desc = desc;
        }

        @Override
        public String toString() {
            // Used for logging, for example "className:android.widget.Button, text:null,
            // desc:null".
            return "className:" + className + ", text:" + text + ", desc:" + desc;
        }

    }

    private class KeyPressState {
        public long startTime, endTime;
        public boolean active;
    }


}
