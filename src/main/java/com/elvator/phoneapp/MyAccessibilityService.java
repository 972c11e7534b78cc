/*
 * Runs the screen reader's accessibility service. onAccessibilityEvent passes each event through
 * the full-screen reader, handleFocusEvent, shouldIgnoreEvent and dispatchAccessibilityEvent.
 * Along the way it updates the static current package and screen class and hands surviving events
 * to the listeners that initServices registers. Gestures enter through onGesture and hardware keys
 * through onKeyEvent, and end in cursor moves, slider adjustment, call handling or configured
 * shortcuts. A second path runs scripted commands: executeTask and executeTaskJson2 parse JSON
 * into SingleTask and CmdNode objects, locate nodes with matchNode, collectMatchingNodes and
 * findNodeWithScroll, and run the CmdAction lists, sleeping on the calling thread. onCreate
 * publishes the static instance, onServiceConnected calls initServices before registerReceivers,
 * and onDestroy unregisters and clears the instance, after which getServiceState reports INACTIVE.
 */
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
import android.accessibilityservice.GestureDescription;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.ActionType;
import com.elvator.phoneapp.translation.TranslationManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import com.elvator.common.ConfigManager;
import com.elvator.common2.DeviceUtil;
import com.google.android.marvin.talkback.EventState;
import com.googlecode.eyesfree.utils.b_2;
import java.util.Map.Entry;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.widget.EditText;
import app.remote.operation.SystemOperation;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.schedule.ScheduleStore;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.google.android.marvin.talkback.ProcessorGestureVibrator;
import com.google.android.marvin.talkback.ProcessorScrollPosition;
import com.google.android.marvin.talkback.ProcessorWebContent;
import com.google.android.marvin.talkback.speechrules.NodeHintRule;
import com.google.android.marvin.talkback.speechrules.NodeSpeechRuleProcessor;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.TextReader;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import java.util.concurrent.TimeUnit;
import accessibility.node.compat.tree.helper.InputFocusFinder;
import android.content.pm.ResolveInfo;
import com.elvator.common2.KeyFunctionTable;
import org.json.JSONObject;
import android.bluetooth.BluetoothAdapter;
import com.elvator.common.OnFinishedListener;
import com.elvator.common.MessageHelper;
import com.elvator.common.PackageFinder;
import com.elvator.screenshott.ScreenShotter;
import com.elvator.support.Log;
import java.io.File;
import android.content.res.Configuration;
import com.elvator.common.AppUtil;
import com.elvator.dmvoice.VoiceService;
import com.elvator.phoneapp.notificationcenter.ToastMsgProvider;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import android.bluetooth.BluetoothProfile;
import android.location.LocationManager;
import com.elvator.common.IntentFactory;
import com.elvator.common.ModeManager;
import com.elvator.dmvoice.DMVoiceService;
import com.elvator.phoneapp.helper.AccessibilityHelper;
import com.elvator.screenshott.ScreenWordsClicker;
import com.elvator.settings.subsettings.GestureSettings;
import com.google.android.marvin.utils.Role;
import com.googlecode.eyesfree.utils.o;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * 无障碍服务，封装服务到辅助功能之间的接口。
 *
 * Accessibility service that hands events to registered listeners and matches CmdNode descriptions
 * against the node tree to run commands. It is also declared as an uncaught-exception handler.
 *
 * Accessibility service that turns gestures and hardware keys into navigation, feedback and
 * shortcuts. Every gesture is consumed here, and most keys are checked in a fixed order in which
 * earlier handlers shadow later ones.
 */
@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler {
    /**
     * Set in the static block to true from API 18 on; while true, every handled window state
     * change in onAccessibilityEvent calls setEnhancedWebAccessibility(true).
     */
    private static final boolean DEBUG;
    /** 单例服务实例 */
    public static MyAccessibilityService instance;
    /**
     * Starts false in the static block. While true, scanWindowsTask leaves a lone window alone,
     * filterWalletEvent does not arm wallet handling, and text-changed events stop early in
     * onAccessibilityEvent.
     */
    public static boolean sEditableFocused;
    /**
     * Built in initServices and set to null by unregisterReceivers; most callers null-check it,
     * but isCurrentPackageWhitelisted calls it directly, so that method needs initServices to have
     * run.
     */
    public TouchExplorationManager appController;
    /**
     * Created only from API 16 on and also added to eventListeners, so it both receives events and
     * serves key, gesture and shortcut navigation.
     */
    public CursorController cursorController;
    /**
     * Fed directly by onAccessibilityEvent for the event types in the 36995 mask; dispatchEvent
     * skips it for those types so each event reaches it at most once.
     */
    public ProcessorEventQueue eventQueue;
    /**
     * Shares the direct-feed rule of eventQueue, and also receives performed cursor actions
     * through cursorControllerListener.
     */
    public ProcessorFocusAndSingleTap focusAndSingleTapProcessor;
    public ProcessorLongHover longHoverProcessor;
    public ProcessorPhoneticLetters phoneticProcessor;
    /**
     * Fetched in onCreate; used for the call-state checks in dispatchAccessibilityEvent, the
     * music-stream unmute logic and VolumeKeyHandler.
     */
    AudioManager audioManager;
    /**
     * Copied in onCreate from Configuration.touchscreen; shouldIgnoreEvent drops the touch-related
     * event kinds only when it equals 1, the standard Configuration.TOUCHSCREEN_NOTOUCH value.
     */
    int interceptMode;
    KeyguardManager keyguardManager;
    TelephonyManager telephonyManager;

    private BatteryMonitor batteryMonitor;
    private CallStateMonitor callStateMonitor;
    private DimScreenAndTouchSwitchControllerApp dimScreenController;
    /**
     * An EventNodeCache created from API 16 on; it sees each event that survives the filters and
     * the active-state check, just before dispatchAccessibilityEvent.
     */
    private EventNodeCache accessibilityHelper;
    private FullScreenReadController fullScreenReadController;
    private HomeKeyMonitor homeKeyMonitor;
    private MappedFeedbackController feedbackController;
    private OrientationMonitor orientationMonitor;
    private RingerModeAndScreenMonitor ringerModeMonitor;
    private SpeechController speechController;
    /**
     * Changed only through setServiceState, which also mirrors the ordinal into SettingsTable so
     * other components can read it.
     */
    private ServiceState serviceState;
    private VolumeMonitor volumeMonitor;


    /**
     * Static so shouldIgnoreEvent can read it; registerReceivers refreshes it from PowerManager.
     * While false, system UI announcement, focus, selection and window events are dropped.
     */
    public static boolean screenOn;
    /**
     * Event time of the last window change from one of the three exempt packages while the music
     * stream was muted; other packages unmute the stream only when more than 1000 ms have passed
     * since it.
     */
    public long lastEventTime;
    /**
     * Package of the last active window found by scanWindowsTask; setInputMethodState restores it
     * as the current package while the app's own input method is in front.
     */
    private String activePackage;
    /**
     * Owned copy of the last handled window state change, released before each replacement; the
     * API 24+ dialog check compares new window events against it.
     */
    private AccessibilityEvent lastEvent;
    /**
     * Owned copy of the last accessibility-focused event, replaced by replaceLastContentEvent.
     */
    private AccessibilityEvent lastEvent2;
    /**
     * Owned copy written only by updateLastEvent, which runs below API 14; shouldIgnoreEvent
     * compares each new event with it.
     */
    private AccessibilityEvent lastEvent3;

    private long lastAnnounceTime;
    private int lastEventType;

    /**
     * Display of the input-method window, stored by setTouchPassthrough so scanWindowsTask can
     * clear the passthrough region on the same display.
     */
    private int displayId;
    private int appId;
    /**
     * First gesture of a combined gesture while the second is awaited; -1 means none is pending.
     */
    private int pendingIndex = -1;
    private long lastClickTime = 0L;
    /**
     * Down time of the last key released; with lastKeyCode it drives the 200 ms debounce in
     * onKeyEvent, and both are written only on ACTION_UP.
     */
    private long lastKeyDownTime = -1L;
    private int lastKeyCode = -1;
    /**
     * Time of the last focus-cleared event that was recorded; a focused event for the same node
     * within 1000 ms of it is dropped by handleFocusEvent.
     */
    private long lastRefocusTime = System.currentTimeMillis();
    private long lastWindowChangeTime = -1L;
    private int lastWindowId = -1;
    private long lastFocusTime = -1L;
    private long lastScrollTime = -1L;
    private boolean keyHandled = false;
    private boolean keyLongPressed = false;
    private int keyRepeatCount = 0;
    /**
     * Created in onCreate; turns a gesture id, or a pair of ids for a combined gesture, into the
     * Config keys that hold the configured shortcut.
     */
    private GestureMapper gestureConfig;
    /**
     * Ticks of centerKeyRepeater since the last center-key press; reset to 0 on each press.
     */
    private int centerKeyRepeatCount = 0;
    /**
     * Interval in milliseconds between centerKeyRepeater runs, and the delay before its first run.
     */
    private int centerKeyDelay = 500;
    /**
     * Loaded in onCreate; clearFirstTimeUser is its only writer here.
     */
    private SharedPreferences preferences;
    private boolean voiceCloseScheduled = false;
    /**
     * True from promptCloseVoice until the prompt finishes; voiceClosedRunnable then turns it into
     * the persisted VoiceClosed flag, and exitVoiceClosedMode clears it.
     */
    private boolean isVoiceClosed = false;
    private long lastTapTime = -1L;
    private boolean tapPending = false;
    /**
     * Fetched on the first call to vibrate and reused afterwards.
     */
    private Vibrator vibrator;

    /**
     * 服务的三种状态：未激活、已激活、已挂起。
     */
    public enum ServiceState {
        /**
         * setServiceState stores the ordinal, so the order 0, 1, 2 of these constants is part of
         * the stored value; reordering them changes what readers of DMAccessibilityServiceState
         * see.
         */
        INACTIVE,
        /**
         * Set by registerReceivers on connect and by onActiveWindowChanged when leaving another
         * state.
         */
        ACTIVE,
        /**
         * Set only by suspendService, which also turns touch exploration off for the current
         * package.
         */
        SUSPEND
    }

    /** 活动窗口的包名 */
    private static String currentPackage;
    /**
     * Written by setLastScreenName when an active window changes to a new activity-like class;
     * filterWalletEvent, isTencentBrowser and the alarm-key handling compare it with fixed class
     * names.
     */
    private static String currentClassName;


    /**
     * 辅助服务监听的事件列表
     *
     * Listeners are called in registration order. A fail-fast iterator walks this list, so adding
     * a listener from inside a callback during dispatch throws ConcurrentModificationException.
     */
    private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<>();
    /**
     * Created on a volume-key down while the cursor has role 10; it holds that press's event times
     * and is set back to null on key up and after any non-volume key.
     */
    private KeyPressState keyPressState;
    /**
     * Resolved once in the static block; handleFocusEvent skips its node-id checks when this is
     * null, and the hover path catches the failed call instead.
     */
    private static Method getSourceNodeIdMethod;
    /**
     * Uptime of the last window state change, set by filterWalletEvent; shouldIgnoreEvent drops
     * scroll, focus and selection events that come within 100 ms of it.
     */
    private long lastScanTime = 0L;
    private int focusRetryCount = 0;
    /**
     * Set by a hover-enter event and cleared by any event lacking class or package except
     * windows-changed; while set, dispatchAccessibilityEvent withholds window state changes and
     * focus-cleared events from the listeners.
     */
    private boolean accessibilityFocusPending = false;
    private AccessibilityNodeInfoCompat currentNode = null;
    /**
     * True while the delayed refocus after the voice overlay activity is pending; cleared by touch
     * end, focus events, key events and the second refocus run, and exposed by isKeyHandled.
     */
    private boolean hasPendingClick = false;
    /**
     * When true, onAccessibilityEvent hands events straight to the listeners before the
     * active-state check and the dispatch filter.
     */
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

    /**
     * Implemented by the processors and controllers that initServices registers and by anything
     * added through addEventListener; dispatchEvent calls them one by one with the same event.
     */
    public interface AccessibilityEventListener {
        void onAccessibilityEvent(AccessibilityEvent event);
    }

    // Tracks the active window and updates the current package and input modes
    private Runnable scanWindowsTask = new Runnable() {
        @Override
        public void run() {
            // The scan runs only from API 21 on and only while none of the app's own overlays is
            // up: the shortcut menu, the navigation overlay, the float window from API 24 and the
            // translucent activity. Otherwise it falls through to the end, where the first two
            // overlays turn reading off.
            if (Build.VERSION.SDK_INT >= 21 && !ShortcutMenuManager.getInstance().isShowing() && !NavOverlay.isNavShowing()
                    && (Build.VERSION.SDK_INT < 24 || !FloatWindowManager.getInstance().isShowing())
                    && !TranslucentActivtiy.visible) {
                try {
                    // The overridden getWindows returns an empty list instead of throwing, so the
                    // checks below only need the outer catch for node errors.
                    List<AccessibilityWindowInfo> windows = getWindows();
                    // Once no input-method window remains, an empty Region removes the passthrough
                    // area that setTouchPassthrough installed over the keyboard, and the flag is
                    // cleared so this runs once.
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
                    // Nothing happens for an empty window list, or when an editable has focus and
                    // only one window exists.
                    if (!windows.isEmpty() && (!sEditableFocused || windows.size() != 1)) {
                        Iterator<AccessibilityWindowInfo> iterator = windows.iterator();
                        boolean excludedFound = false;
                        while (iterator.hasNext()) {
                            AccessibilityWindowInfo info = iterator.next();
                            // Only the package name is needed from the root, so the node is
                            // recycled right away.
                            AccessibilityNodeInfo root = info.getRoot();
                            String packageName = root.getPackageName().toString();
                            root.recycle();
                            boolean active = info.isActive();
                            // Windows of the app's own packages turn reading off. If such a window
                            // is active or is the app's input method, it becomes the current
                            // package and the scan ends; otherwise excludedFound stops later
                            // windows from turning reading back on.
                            if (TouchExplorationManager.isElvatorPackage(packageName)) {
                                if (active || "com.elvator.inputmethod.kc".equals(packageName)) {
                                    setLastPackageName(packageName);
                                }
                                setReadingEnabled(false);
                                if (active || "com.elvator.inputmethod.kc".equals(packageName)) {
                                    return;
                                }
                                excludedFound = true;
                            }
                            // An input-method window wins even when inactive: its package becomes
                            // current, and for com.dm.ime reading goes off during voice input, or
                            // keyboard touches pass through when IME speech is on.
                            if (info.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                                setLastPackageName(packageName);
                                if (TextUtils.equals(packageName, "com.dm.ime")) {
                                    if (SpeakServiceForApp.isVoiceInputActive()) {
                                        setReadingEnabled(false);
                                    } else if (SpeakServiceForApp.isImeSpeechEnabled()) {
                                        setTouchPassthrough(true);
                                    }
                                }
                                appController.onPackageChanged(currentPackage, null);
                                return;
                            }
                            // Inactive windows are skipped, except com.miui.voiceassist, which is
                            // handled as if it were active.
                            if (!active && !TextUtils.equals("com.miui.voiceassist", packageName)) {
                                continue;
                            }
                            String previousPackage = currentPackage;
                            setLastPackageName(packageName);
                            activePackage = packageName;
                            // The first active window becomes the current package; without an
                            // own-app window seen earlier, reading goes on while an editable is
                            // focused, otherwise the package change goes to appController.
                            if (!excludedFound) {
                                if (sEditableFocused) {
                                    setReadingEnabled(true);
                                } else {
                                    appController.onPackageChanged(currentPackage, null);
                                }
                            }
                            return;
                        }
                        // Reached when no window was active or recognised; reading is turned back
                        // on unless an own-app window was seen.
                        if (!excludedFound) {
                            setReadingEnabled(true);
                        }
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
            // Fallback when a condition above failed: the shortcut menu or the navigation overlay
            // silences reading, while the float window and translucent activity cases leave it as
            // it is.
            if (ShortcutMenuManager.getInstance().isShowing() || NavOverlay.isNavShowing()) {
                setReadingEnabled(false);
            }
        }
    };

    /**
     * Runs the gesture parked in pendingIndex, if any, and clears it; it does the same as
     * clearPendingRunnable.
     */
    private Runnable pendingIndexRunnable = () -> {
        int index = this.pendingIndex;
        if (index != -1) {
            performGesture(index);
            this.pendingIndex = -1;
        }
    };

    /**
     * Every delayed step in this class is posted on this handler, so removeCallbacks calls on it
     * cancel work that is still pending.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler();

    /**
     * Bridges cursor events to the rest of the service: performed actions go to the focus
     * processor, and granularity changes are spoken when the controller asks for an announcement.
     */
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
            if (announce) {
                int resId = granularity.resId;
                String text = getString(resId);
                speechController.speak(text, 0, 0, null);
            }
        }
    };

    // Repeats itself; after more than three runs it presses the center key
    private Runnable centerKeyRepeater = new Runnable() {
        @Override
        public void run() {
            // onKeyEvent resets the count to 0 and posts this 500 ms after a center-key down. It
            // presses on the fourth run, about 2000 ms after the press, then every 500 ms until
            // the key-up in onKeyEvent's finally removes it.
            centerKeyRepeatCount++;
            if (centerKeyRepeatCount > 3) {
                CursorController controller = cursorController;
                if (controller != null) {
                    controller.onCenterKeyPressedInternal();
                }
            }
            // Removing before reposting keeps exactly one copy of this runnable queued.
            handler.removeCallbacks(this);
            handler.postDelayed(this, centerKeyDelay);
        }
    };

    // Long clicks the last focused node, falling back to its parent
    private Runnable focusParentTask = new Runnable() {
        @Override
        public void run() {
            // Long-clicks the node the event queue last focused; only when that node refuses does
            // its parent get the long click, and the parent is recycled afterwards.
            AccessibilityNodeInfoCompat lastFocusedNode = ProcessorEventQueue.mLastFocusedNode;
            if (!lastFocusedNode.performAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)) {
                AccessibilityNodeInfoCompat parent = lastFocusedNode.getParent();
                try {
                    parent.performAction(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    d_2.a(new AccessibilityNodeInfoCompat[]{parent});
                }
            }
        }
    };

    // Finds the hold-to-talk button, switching to it first if needed, and presses it
    private Runnable talkbackButtonTask = new Runnable() {
        @Override
        public void run() {
            // Looks up two node specs in order, a Button at index 1 and an ImageButton at index 0,
            // each matched by description; the first spec's description is the same escaped string
            // tested below.
            AccessibilityNodeInfoCompat compat = AccessibilityNodeHelper.findNodeByJsons(null,
                    new String[]{"{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"\u6309\u4f4f\u8bf4\u8bdd\",\"index\":1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}",
                    "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"\u5207\u6362\u5230\u6309\u4f4f\u8bf4\u8bdd\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}"});
            if (compat != null) {
                // A node with exactly the first spec's description is the target: once it holds
                // accessibility focus the center key is pressed, otherwise the run repeats after
                // 300 ms if the focus action was accepted. Any other match is clicked and the run
                // repeats so the next try can find the target.
                if (TextUtils.equals("\u6309\u4f4f\u8bf4\u8bdd", compat.getContentDescription())) {
                    boolean focused = compat.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
                    if (compat.isAccessibilityFocused()) {
                        cursorController.onCenterKeyPressed();
                    } else if (focused) {
                        handler.postDelayed(this, 300L);
                    }
                } else if (compat.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)) {
                    handler.postDelayed(this, 300L);
                }
                d_2.a(new AccessibilityNodeInfoCompat[]{compat});
            }
        }
    };

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        DEBUG = Build.VERSION.SDK_INT >= 18;
        instance = null;
        currentPackage = null;
        currentClassName = null;
        sEditableFocused = false;
        try {
            // getSourceNodeId is looked up by reflection and made accessible; when the lookup
            // throws NoSuchMethodException the field stays null and the node-id checks in
            // handleFocusEvent are skipped.
            getSourceNodeIdMethod = AccessibilityRecord.class.getDeclaredMethod("getSourceNodeId");
            getSourceNodeIdMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Stays true until registerReceivers reads the real screen state from PowerManager.
        screenOn = true;
    }

    /**
     * Runs only when the service is not already ACTIVE and sets ACTIVE first, so a repeated call
     * registers nothing twice; unregisterReceivers undoes each registration made here.
     */
    private void registerReceivers() {
        if (!isServiceActive()) {
            setServiceState(ServiceState.ACTIVE);
            if (callStateMonitor != null) {
                registerReceiver(callStateMonitor, callStateMonitor.getFilter());
            }
            if (ringerModeMonitor != null) {
                registerReceiver(ringerModeMonitor, ringerModeMonitor.getFilter());
            }
            // A navigation overlay still visible when the service connects is closed, and a window
            // scan is posted to find the window underneath.
            if (NavOverlay.isNavShowing()) {
                NavOverlay.closeNav();
                scheduleRefresh();
            }

            // Volume monitoring is skipped on these Coolpad models
            if (volumeMonitor != null && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-C00_Coolpad8297-C00") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-W01_Coolpad8297-W01") && !CommonUtils.getDeviceModel().equals("Coolpad_Coolpad 8705_Coolpad8705") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8675_8675")) {
                // unregisterReceivers applies the same four-model test, so the volume receiver is
                // unregistered only on devices where it was registered.
                registerReceiver(volumeMonitor, VolumeMonitor.getFilter());
            }

            if (batteryMonitor != null) {
                registerReceiver(batteryMonitor, batteryMonitor.createIntentFilter());
            }
            // No null check is needed because initServices creates the home-key monitor on every
            // API level.
            registerReceiver(homeKeyMonitor, homeKeyMonitor.getFilter());
            updateSingleTapSetting();
            scheduleWindowScan();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // isInteractive replaces isScreenOn from API 20 on; the call-answer notification
            // listener is enabled only while the device is interactive.
            screenOn = pm.isScreenOn();
            if (Build.VERSION.SDK_INT < 20 ? pm.isScreenOn() : pm.isInteractive()) {
                CallAnswerHelper.instance.enableNotificationListener();
            }
        }
    }

    /**
     * Stops feedback first, while the controllers still exist, then drops appController and
     * releases receivers and controllers; speechController is used without a check, so
     * initServices must have run.
     */
    private void unregisterReceivers() {
        stopFeedback();
        if (dimScreenController != null) {
            dimScreenController.shutdown();
        }
        if (appController != null) {
            appController.unregisterStateObserver();
            appController = null;
        }
        if (callStateMonitor != null) {
            unregisterReceiver(callStateMonitor);
        }
        if (ringerModeMonitor != null) {
            unregisterReceiver(ringerModeMonitor);
        }
        if (volumeMonitor != null) {
            // Same device-model test as in registerReceivers, keeping registration and
            // unregistration paired; releaseControl runs on every model.
            if (!CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-C00_Coolpad8297-C00") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8297-W01_Coolpad8297-W01") && !CommonUtils.getDeviceModel().equals("Coolpad_Coolpad 8705_Coolpad8705") && !CommonUtils.getDeviceModel().equals("YuLong_Coolpad 8675_8675")) {
                unregisterReceiver(volumeMonitor);
            }
            volumeMonitor.releaseControl();
        }
        if (batteryMonitor != null) {
            unregisterReceiver(batteryMonitor);
        }
        unregisterReceiver(homeKeyMonitor);
        // Cancels every notification this app has posted.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        if (cursorController != null) {
            cursorController.shutdown();
        }
        if (fullScreenReadController != null) {
            fullScreenReadController.shutdown();
        }
        // Pairs with the f_2.c().a(this) call that initServices makes on the same API range.
        if (Build.VERSION.SDK_INT < 16) {
            f_2.c().a();
        }
        speechController.shutdown();
    }


    /**
     * Counts new call-log rows of types 3 and 5, the CallLog missed and rejected types;
     * MessageFormat builds "(type = 3 or type = 5) and new = 1". Any exception, including a null
     * cursor, gives 0.
     */
    public static int countMissedCalls(ContentResolver contentResolver) {
        int count = 0;
        try {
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
        boolean isTrue = true;
        boolean childCountMatches = true;
        // Each condition re-walks the same indexPath from root, so all conditions test one target
        // node. A condition that cannot be evaluated returns 0 at once, and no actions are added.
        for (IfCluster cluster : ifThen.getIfClusters().keySet()) {
            AccessibilityNodeInfoCompat node2 = root;
            if (ifThen.getIndexPath() != null) {
                int[] indexPath = ifThen.getIndexPath();
                int length = indexPath.length;
                int pos = 0;
                while (true) {
                    if (pos >= length) {
                        break;
                    }
                    int index = indexPath[pos];
                    // Path steps: Integer.MAX_VALUE goes to the last child, a non-negative value
                    // to that child, a negative value to the parent. For example {-1, 0} moves to
                    // the parent and then to its first child.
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
            // A path that runs past the children leaves no target, so the whole check reports 0
            // rather than choosing the else-actions.
            if (node2 == null) {
                return 0;
            }
            // Text and description conditions need the field to exist; a null text or description
            // returns 0 instead of counting as false.
            if (cluster == IfCluster.textContains) {
                String s = (String) ifThen.getIfClusters().get(cluster);
                if (node2.getText() == null) {
                    return 0;
                }
                // Conditions combine with &=, so the then-actions need every text, description and
                // checked condition to hold.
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
            // A child-count mismatch returns 0, not 2: with the value "3" and a node having 2
            // children, no actions are added, while a failed text condition alone would pick the
            // else-actions.
            if (cluster == IfCluster.isChildCountEqual) {
                childCountMatches = Integer.parseInt((String) ifThen.getIfClusters().get(cluster)) == node2.getChildCount();
            }
        }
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


    /**
     * 用来描述一个节点的内容
     *
     * Holds the class name, text and description of one node. toString joins them into one line
     * for logging.
     */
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
            return "className:" + className + ", text:" + text + ", desc:" + desc;
        }

    }

    /**
     * Times of one volume-key press on a slider; active is true between key down and key up, and
     * onKeyEvent adjusts the value only when up comes within 1000 ms of down.
     */
    private class KeyPressState {
        public long startTime, endTime;
        public boolean active;
    }

    /**
     * Depth-first, parent before children: an invisible node prunes its whole subtree. Class names
     * must be equal, text and description only contained. For example a spec with class Button,
     * text "OK" and index 2 matches a visible Button whose text contains "OK" and that is its
     * parent's third child.
     */
    private AccessibilityNodeInfoCompat findMatchingNode(CmdNode actionCmd, AccessibilityNodeInfoCompat n) {
        if (n.isVisibleToUser()) {
            boolean result = true;
            if (actionCmd.getClassName() != null) {
                result &= n.getClassName() != null && actionCmd.getClassName().equals(n.getClassName().toString());
            }

            if (result && actionCmd.getText() != null) {
                result &= n.getText() != null && n.getText().toString().contains(actionCmd.getText());
            }

            if (result && actionCmd.getDesc() != null) {
                result &= n.getContentDescription() != null && n.getContentDescription().toString().contains(actionCmd.getDesc());
            }

            if (result && actionCmd.getIndex() >= 0) {
                // A node without a parent, such as the root, passes the index test unchecked.
                AccessibilityNodeInfoCompat p = n.getParent();
                if (p != null) {
                    result &= p.getChildCount() > actionCmd.getIndex();
                    if (result) {
                        // equals compares the wrapped nodes, so this confirms that n sits at the
                        // given position under its parent.
                        result &= n.equals(p.getChild(actionCmd.getIndex()));
                    }
                }
            }
            if (result) {
                return n;
            }

            for (int i = 0; i < n.getChildCount(); ++i) {
                AccessibilityNodeInfoCompat c = findMatchingNode(actionCmd, n.getChild(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

	private String getNodeClassName(AccessibilityNodeInfo node) {
		// Returns "" for a missing node or class so callers can call equals without a null check.
		return (node == null || node.getClassName() == null) ? ""
				: node.getClassName().toString();
	}

	/***
	 * 按音量键方向以总范围的5%为步长调节进度
	 * @param eventType
	 * @param node
	 */
	private void adjustRangeValue(int eventType, AccessibilityNodeInfoCompat node) {
		if (node == null) {
			return;
		}
		// The gesture path needs range info and API 24; without either, the node gets a scroll
		// action instead.
		AccessibilityNodeInfoCompat.RangeInfoCompat r = node.getRangeInfo();
		if (r != null && Build.VERSION.SDK_INT >= 24) {
			float ofCur = r.getCurrent();
			float ofMin = r.getMin();
			float ofMax = r.getMax();
			float ofRange = ofMax - ofMin;
			// The step is 5% of the range, truncated and at least 1. For min 0, max 100, current
			// 40 and volume up, the step is 5 and the target 45. For a range of 0..10, 0.5
			// truncates to 0 and becomes 1.
			int stepLen = (int)(ofRange * 5 / 100);
			stepLen = Math.max(1, stepLen);
			// 24 is KeyEvent.KEYCODE_VOLUME_UP; any other code steps downward, and the result is
			// clamped to [min, max].
			if (eventType != 24) {
				stepLen = -stepLen;
			}
			final float newValue = Math.max(ofMin, Math.min(ofMax, (ofCur + stepLen)));

			Rect bounds = new Rect();
			node.getBoundsInScreen(bounds);

			int screenX = bounds.centerX(), screenY = bounds.centerY();

			// A wide node is taken as horizontal and the tap x is placed proportionally from its
			// left edge; a tall node places y upward from its bottom. With left 100, width 400 and
			// target 45 of 0..100, x is 100 + 180 = 280.
			if (bounds.width() > bounds.height()) {
				screenX = bounds.left + (int)(bounds.width() * (newValue - ofMin) / ofRange);
			} else {
				screenY = bounds.bottom - (int)(bounds.height() * (newValue - ofMin) / ofRange);
			}

			// For this package, a 50 ms horizontal swipe from the current value's position to the
			// target replaces the tap and the later progress action.
			if (TextUtils.equals(node.getPackageName(), "com.ss.android.ugc.aweme")) {
				int fromX = bounds.left + (int)(bounds.width() * (ofCur - ofMin) / ofRange);
				GestureDispatcher.getInstance().swipe(fromX, screenY, screenX, screenY, 50L);
				return;
			}

			GestureDispatcher.getInstance().click(screenX, screenY);

			//先模拟点击，让拖动生效
			//延时一段时间
			//重建node
			//调节拖动条

			Bundle arguments = new Bundle();
			arguments.putFloat("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE", newValue);

			// A copy is taken because callers recycle the cursor in their finally blocks before
			// the delayed runnable runs; the copy is recycled inside the runnable.
			final AccessibilityNodeInfoCompat nodeFinal = AccessibilityNodeInfoCompat.obtain(node);
			handler.postDelayed(() -> {
				// 250 ms after the tap, the target value is also set directly through
				// ACTION_SET_PROGRESS.
				boolean result = nodeFinal.performAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS.getId(), arguments);
				// Scrolling is the fallback only when setting progress failed and the refreshed
				// value still equals the starting one (the tap did not move it).
				nodeFinal.refresh();
				AccessibilityNodeInfoCompat.RangeInfoCompat rangeInfoCompat = nodeFinal.getRangeInfo();
				if (!result && rangeInfoCompat.getCurrent() == ofCur) {
					nodeFinal.performAction(eventType == KeyEvent.KEYCODE_VOLUME_UP ? AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD : AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
				}
				d_2.a(new AccessibilityNodeInfoCompat[]{nodeFinal});
			}, 250);
		} else {
			// Volume up scrolls forward and any other code scrolls backward.
			node.performAction(eventType == KeyEvent.KEYCODE_VOLUME_UP ? AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD : AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
		}
	}

	private void collectMatchingNodes(AccessibilityNodeInfoCompat root, String key, int limit, List<AccessibilityNodeInfoCompat> nodes) {
		// With a non-empty key, invisible nodes are searched too; with an empty key, only visible
		// ones are searched.
		if (root != null && (!TextUtils.isEmpty(key) || root.isVisibleToUser())) {
			String text = root.getText() == null ? null : root.getText().toString();
			String desc = root.getContentDescription() == null ? null : root.getContentDescription().toString();
			// A matching node is added as an obtained copy and its children are not searched; the
			// caller owns and recycles the copies.
			if ((text != null && text.contains(key)) || (desc != null && desc.contains(key))) {
				nodes.add(AccessibilityNodeInfoCompat.obtain(root));
			} else {
				for (int index = 0; index < root.getChildCount(); index++) {
                    AccessibilityNodeInfoCompat child = root.getChild(index);
					if (child != null) {
						collectMatchingNodes(child, key, limit, nodes);
						d_2.a(new AccessibilityNodeInfoCompat[]{child});
						// Stops once the list holds limit nodes; performActionOnFoundNode passes
						// the wanted 1-based index as limit, so it stops right after the match it
						// needs.
						if (!nodes.isEmpty() && nodes.size() >= limit) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * 在当前界面查找关键节点，找不到时按滚动节点向前滚动后继续查找
	 */
	private void processScreens(CmdNode cmdNode, List<AccessibilityNodeInfoCompat> nodes, boolean includeChild) {
        AccessibilityNodeInfoCompat currentRoot = c.g.a.a.b.a_2.a(this);
		CmdNode key = cmdNode.keyNode();
		AccessibilityNodeInfoCompat scrollNode = null;
		// Each pass adds the key node's matches on the current root through the CmdNode overload
		// of collectMatchingNodes. Items visible on two pages are collected once per page.
		while (currentRoot != null) {
			collectMatchingNodes(key, currentRoot, nodes);
			// The scroll container is searched once, on the first pass and only when includeChild
			// is set, and the same node is reused for every later scroll.
			if (includeChild && scrollNode == null) {
				CmdNode scrollCmd = cmdNode.scrollNode();
				if (scrollCmd != null) {
					scrollNode = findMatchingNode(scrollCmd, currentRoot);
				}
			}

			if (scrollNode != null) {
				boolean scrollResult = scrollNode.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
				if (!scrollResult) {
					return;
				}

				try {
					// Waits at least 200 ms, or msTimeout when larger, so the list can redraw
					// before the root is read again.
					Thread.sleep(Math.max(200L, cmdNode.getMsTimeout()));
				} catch (Exception e) {
				}

				currentRoot = c.g.a.a.b.a_2.a(this);
			} else {
				return;
			}
		}
	}

	/**
	 * Always searches with scrolling; with at most one entry in the map afterwards, since
	 * matchNode stops at its first match.
	 */
	private void processNodes(CmdNode cmdNode, Map<AccessibilityNodeInfoCompat, CmdNode> nodes) {
		findNodeWithScroll(cmdNode, nodes, true);
	}

    private void setServiceState(ServiceState sst) {
	    // A repeated state writes nothing, so SettingsTable changes only on real transitions; it
	    // stores 0 for INACTIVE, 1 for ACTIVE and 2 for SUSPEND.
	    if (this.serviceState == sst)
	        return;

        SettingsTable.getInstance().setInteger("DMAccessibilityServiceState", sst.ordinal());
        this.serviceState = sst;
	}

    private void appendSeparated(String text, StringBuilder builder) {
		// Puts a full-width comma between items: "A" then "B" gives "A，B".
		if (builder.length() > 0) {
			builder.append('，');
		}
		builder.append(text);
	}

	private boolean performClickAction(AccessibilityNodeInfoCompat node, CmdAction action) {
		// A parameters JSON array takes precedence over the single parameter. Each entry moves
		// from node: Integer.MAX_VALUE to the last child, a negative value to the parent, any
		// other value to that child; a missing child returns false. "[-1, 0]" clicks the parent's
		// first child.
		if (!TextUtils.isEmpty(action.getParameter()) || !TextUtils.isEmpty(action.getParameters())) {
			List<Integer> parameterIndexes = null;
			if (!TextUtils.isEmpty(action.getParameters())) {
				parameterIndexes = JSON.parseArray(action.getParameters(),
						Integer.class);
			} else {
				parameterIndexes = new ArrayList<>();
				parameterIndexes.add(Integer
						.parseInt(action.getParameter()));
			}
			// Integer.MAX_VALUE 表示最后一个子节点，负数表示父节点
			for (int index : parameterIndexes) {
				if (index == Integer.MAX_VALUE) {
					if (node.getChildCount() > 0) {
						node = node.getChild(node.getChildCount() - 1);
					} else {
						return false;
					}
				} else if (index < 0) {
					node = node.getParent();
				} else if (node.getChildCount() > index) {
					node = node.getChild(index);
				} else {
					return false;
				}
			}
		}
		boolean result = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);

		// From API 24 on, a refused click is replaced by a tap gesture on the node, and the result
		// is reported as true without waiting for the gesture's outcome.
		if (!result && Build.VERSION.SDK_INT >= 24) {
			GestureDispatcher.getInstance().clickNode(node);
			result = true;
		}
		return result;
	}

	private boolean runActions(AccessibilityNodeInfoCompat node, List<CmdAction> action) {
		// All actions act on the same node, and each recognised type overwrites ok. [click fails,
		// setText succeeds] therefore returns true. A failure does not stop the remaining actions.
		boolean ok = true;
		for (CmdAction a : action) {
			if (a.getType() == ActionType.quitOk) {
				ok = true;
			}


			if (a.getType() == ActionType.clickAction) {
				ok = performClickAction(node, a);
			}

			if (a.getType() == ActionType.selectAction) {
				ok = clickByParameter(node, a);
			}

			if (a.getType() == ActionType.focusAction) {
				ok = performFocusAction(node, a);
			}

			if (a.getType() == ActionType.setText) {
				ok = setNodeText(node, a.getParameter());
			}

			if (a.getType() == ActionType.swipeAction) {
				ok = performRelativeTouch(node, a);
			}

			if (a.getType() == ActionType.longpressAction) {
				ok = performLongPressAction(node, a);
			}
		}

		return ok;
	}

	/**
	 * Depth-first search for a node whose class equals className; the first node that passes the
	 * child checks gets action and, when action1 is positive, action1 on the chosen child. A node
	 * of the right class without a fitting child does not stop the search into its children.
	 */
	private boolean findAndPerform(AccessibilityNodeInfo root,
			String className, int childCount, String childClassName,
			int childIndex, String childText, String childDesc, int action,
			int action1, boolean debug) {
		if (root == null) {
			return false;
		}

		int numOfChilden = root.getChildCount();
		String thisClass = getNodeClassName(root);
		if (debug) {
			CommonUtils.log("UtilDebug", "childCount:" + numOfChilden
					+ ", className:" + thisClass);
			CharSequence tt = root.getText();
			CharSequence dd = root.getContentDescription();
			tt = tt == null ? "null" : tt.toString();
			dd = dd == null ? "null" : dd.toString();
			CommonUtils.log("UtilDebug", "tt:" + tt + ", dd:" + dd);
		}
		if (thisClass.equals(className)) {
			boolean availableFlag = true;

			// A positive childCount is a minimum number of children; zero or less skips the test.
			if (childCount > 0 && numOfChilden < childCount) {
				availableFlag = false;
			}

			if (childIndex >= 0 && availableFlag == true) {
				if (numOfChilden <= childIndex) {
					availableFlag = false;
				}
			}

			if (availableFlag) {
				AccessibilityNodeInfo targetNode = null;
				// A negative childIndex picks the first child, scanning from index 0, that
				// matchChild accepts; otherwise only the child at childIndex is tried.
				if (childIndex < 0) {
					boolean find = false;
					for (int i = 0; i < numOfChilden && !find; i++) {
						find = matchChild(root, childClassName, i, childText,
								childDesc);
						if (find) {
							targetNode = root.getChild(i);
							break;
						}
					}
				} else {
					if (matchChild(root, childClassName, childIndex, childText,
							childDesc)) {
						targetNode = root.getChild(childIndex);
					}
				}

				if (targetNode != null) {
					targetNode.performAction(action);
					if (action1 > 0) {
						// From API 29 on, an ACTION_CLICK second action becomes a tap at the
						// child's center; each cancellation reported to the callback issues the
						// same tap again.
						if (action1 == AccessibilityNodeInfo.ACTION_CLICK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							Rect rect = new Rect();
							targetNode.getBoundsInScreen(rect);
							// 手势被取消时重新点击
							GestureDispatcher.getInstance().clickWithCallback(rect.centerX(), rect.centerY(), new GestureResultCallback() {
								@Override
								public void onCancelled(GestureDescription gestureDescription) {
									GestureDispatcher.getInstance().clickWithCallback(rect.centerX(), rect.centerY(), this);
								}

								@Override
								public void onCompleted(GestureDescription gestureDescription) {
									GestureDispatcher.getInstance().onCompleted(gestureDescription);
								}
							});
						} else {
							targetNode.performAction(action1);
						}
					}
					return true;
				}
			}
		}

		for (int i = 0; i < numOfChilden; i++) {
			if (debug) {
				CommonUtils.log("UtilDebug", "className:" + thisClass + ":" + i);
			}
			boolean result = findAndPerform(root.getChild(i), className,
					childCount, childClassName, childIndex, childText,
					childDesc, action, action1, debug);
			if (result) {
				return true;
			}
		}

		return false;
	}

	private boolean matchChild(AccessibilityNodeInfo node, String childClassName,
			int childIndex, String childText, String childDesc) {
		boolean matchFlag = true;
		// A missing index, a null child or a different class rejects the child; text and
		// description are checked only when given, after trimming, so " OK " matches "OK".
		if (node.getChildCount() <= childIndex) {
			matchFlag = false;
			return matchFlag;
		}

		AccessibilityNodeInfo child = node.getChild(childIndex);
		String currChildClz = getNodeClassName(child);
		if (child == null || !currChildClz.equals(childClassName)) {
			matchFlag = false;
			return matchFlag;
		}

		if (childText != null) {
			CharSequence ttc = child.getText();
			if (ttc == null || !ttc.toString().trim().equals(childText)) {
				matchFlag = false;
				return matchFlag;
			}
		}

		if (childDesc != null) {
			CharSequence ddContent = child.getContentDescription();
			if (ddContent == null
					|| !ddContent.toString().trim().equals(childDesc)) {
				matchFlag = false;
				return matchFlag;
			}
		}
		return matchFlag;
	}

	private boolean executeNodes(List<CmdNode> matchingCmds) {
		// Shared by all commands; findNodeWithScroll clears it on every call, so it holds only the
		// current command's match.
		Map<AccessibilityNodeInfoCompat, CmdNode> nodes = new HashMap<>();
		boolean ok = true;

		// 0：先向前滚动；1：已改为向后滚动
		int scrollMode = 0;
		while (true) {
			Iterator<CmdNode> cmdNodeIterator = matchingCmds.iterator();
			// Each round tries every remaining command on the visible screen; found commands are
			// removed from the caller's list, their actions run, and 500 ms pass after each one.
			while (cmdNodeIterator.hasNext()) {
				CmdNode cn = cmdNodeIterator.next();
				findNodeWithScroll(cn, nodes, false);

				if (!nodes.isEmpty()) {
					cmdNodeIterator.remove();
					for (Map.Entry<AccessibilityNodeInfoCompat, CmdNode> entry : nodes.entrySet()) {
                        AccessibilityNodeInfoCompat node = entry.getKey();
                        CmdNode actionCmd = entry.getValue();
						List<CmdAction> action = new ArrayList<>();
						// applyIfThen returns 0 when the command has no CmdIfThen, so such a match
						// counts as failure and runs no action.
						if (applyIfThen(node, actionCmd, action) != 0) {
							ok = ok & runActions(node, action);
						} else {
							ok = false;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Commands never found do not change ok; the loop simply ends when no scroll is
			// possible.
			if (matchingCmds.isEmpty()) {
				break;
			}

			// Only the first remaining command's scroll spec is used to find the container for all
			// of them.
			CmdNode scrollActionCmd = matchingCmds.get(0).scrollNode();
			if (scrollActionCmd != null) {
                AccessibilityNodeInfoCompat root = c.g.a.a.b.a_2.a(this);
                AccessibilityNodeInfoCompat scrollNode = findMatchingNode(scrollActionCmd, root);
				if (scrollNode == null) {
					break;
				}
				if (scrollMode == 0 && scrollNode.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)) {
					continue;
				}

				if (scrollNode.performAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)) {
					scrollMode = 1;
				} else {
					break;
				}
			} else {
				break;
			}
		}

		return ok;
	}

	public static int getUnreadMessageCount(ContentResolver contentResolver) {
		// Sums unread rows from the SMS and MMS providers; a null resolver gives 0, and an
		// exception keeps what was counted so far, so 2 unread SMS followed by a failing MMS query
		// returns 2.
		int count = 0;
		try {
			if (contentResolver != null) {
				Cursor sms = contentResolver.query(Uri.parse("content://sms"),
						null, "read = 0", null, null);
				if (sms != null) {
					count += sms.getCount();
					sms.close();
				}
				Cursor mms = contentResolver.query(Uri.parse("content://mms"),
						null, "read = 0", null, null);
				if (mms != null) {
					count += mms.getCount();
					mms.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

    private void collectSendButtons(AccessibilityNodeInfoCompat node, List<AccessibilityNodeInfoCompat> nodes) {
		// A null node starts from the active root; every node in the tree is then visited.
		if (node == null) {
            node = c.g.a.a.b.a_2.a(this);
		}

		boolean remains = false;
		CharSequence text = node.getText();
		CharSequence desc = node.getContentDescription();
		// A node matches when its text or description equals the send string, or its text equals
		// the message string; matches stay in the list for the caller to recycle.
		if (TextUtils.equals(text, getString(com.elvator.support.R.string.send))
				|| TextUtils.equals(desc, getString(com.elvator.support.R.string.send))
				|| TextUtils.equals(text, getString(com.elvator.phoneapp.kc.R.string.message))) {

			remains = nodes.add(node);
		}

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfoCompat child = node.getChild(i);
			if (child != null) {
				collectSendButtons(child, nodes);
			}
		}
		// 未加入结果的节点立即回收
		if (!remains) {
			d_2.a(new AccessibilityNodeInfoCompat[]{node});
		}
	}

    private void updateLastEvent(AccessibilityEvent event) {
	    // Releases the previous copy before storing a new one, so only one owned event is held;
	    // only called below API 14.
	    com.googlecode.eyesfree.utils.b_2.a(new AccessibilityEvent[]{this.lastEvent3});
	    this.lastEvent3 = c.g.a.a.f.a.a_2.c(event);
    }

	public static void setLastScreenName(String screen) {
		currentClassName = screen;
		// Also stored in SettingsTable so components outside this service can read the last
		// screen.
		SettingsTable.getInstance().setString("com.elvator.phoneapp.lastscreen.screenname", screen);
	}

	private boolean performFocusAction(AccessibilityNodeInfoCompat node, CmdAction action) {
		boolean result;
		// With parameters, each non-negative entry moves the cursor one item forward no matter its
		// value, and each negative entry climbs to the parent and focuses it. "[0, 0]" moves two
		// items forward. The walk stops at the first failure and waits 500 ms after each success.
		if (!TextUtils.isEmpty(action.getParameter()) || !TextUtils.isEmpty(action.getParameters())) {
			List<Integer> parameterIndexes = null;
			if (!TextUtils.isEmpty(action.getParameters())) {
				parameterIndexes = JSON.parseArray(action.getParameters(),
						Integer.class);
			} else {
				parameterIndexes = new ArrayList<>();
				parameterIndexes.add(Integer
						.parseInt(action.getParameter()));
			}
			result = false;
			for (int index : parameterIndexes) {
				if (index >= 0) {
					result = cursorController.next(true, true);
				} else {
					node = node.getParent();
					result = node.isAccessibilityFocused() || node.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
				}

				if (!result) {
					return result;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			result = node.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
		}
		return result;
	}

	private boolean hasMatchingNodes(CmdNode node) {
		if (node == null) {
			return false;
		}
		Map<AccessibilityNodeInfoCompat, CmdNode> nodes = new HashMap<>();
		// True when a match exists after searching with scrolling; the conditions of the match are
		// not evaluated.
		processNodes(node, nodes);
		return !nodes.isEmpty();
	}

	public static void setLastPackageName(String name) {
		MyAccessibilityService service = instance;
		// While the dim controller swallows events, this app's own package is not recorded, so the
		// app underneath stays current.
		if (service != null && service.isSwallowingEvents() && TextUtils.equals(name, "com.elvator.phoneapp.kc")) {
			return;
		}

		currentPackage = name;
		SettingsTable.getInstance().setString("com.elvator.phoneapp.lastscreen.packagename", name);

		// Every recorded package change is passed to TranslationManager.
		TranslationManager.getInstance().check(name);
	}

	private boolean performLongPressAction(AccessibilityNodeInfoCompat node, CmdAction action) {
		// Walks the same path as performClickAction, but Integer.MAX_VALUE is treated as a plain
		// child index, which no node has, so such a path returns false.
		if (!TextUtils.isEmpty(action.getParameter())
				|| !TextUtils.isEmpty(action.getParameters())) {
			List<Integer> parameterIndexes = null;
			if (!TextUtils.isEmpty(action.getParameters())) {
				parameterIndexes = JSON.parseArray(action.getParameters(),
						Integer.class);
			} else {
				parameterIndexes = new ArrayList<>();
				parameterIndexes.add(Integer
						.parseInt(action.getParameter()));
			}
			for (int index : parameterIndexes) {
				if (index >= 0) {
					if (node.getChildCount() > index) {
						node = node.getChild(index);
					} else {
						return false;
					}
				} else {
					node = node.getParent();
				}
			}

		}
		boolean result = node.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);

		// As with clicks, a refused long click becomes a long-press gesture from API 24 on and
		// counts as success.
		if (!result && Build.VERSION.SDK_INT >= 24) {
			GestureDispatcher.getInstance().longPressNode(node);
			result = true;
		}
		return result;
	}


    private boolean clickIfChecked(CmdNode cmdNode) {
        // result reflects the last matched entry. Because the method returns false after clicking,
        // the polling loop of executeTask's case 17 checks again 500 ms later and succeeds once
        // the state reads checked.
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
                result = match == 1;
                if (!result) {
                    Map<IfCluster, String> ifClusterMap = cNode.getCmdIfThen().getIfClusters();
                    // Clicking is tried only when the condition set is exactly one isChecked test
                    // that did not report 1.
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
                                        // Same path rules as applyIfThen: Integer.MAX_VALUE is
                                        // turned into the last child's index, a negative value
                                        // climbs to the parent, and a missing child ends with no
                                        // target.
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
                                // Speech stops before the gesture fallback so the tap is not
                                // spoken over; the gesture needs API 24.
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
    /**
     * Extra event types for shouldIgnoreEvent's final filter; onGesture sets the text-selection
     * and traversal types after character navigation and a posted runnable resets it to 0 200 ms
     * later.
     */
    private int ignoreEventMask = 0;


    private boolean clickByParameter(AccessibilityNodeInfoCompat currentNode, CmdAction lastAction) {
        // With a parameter, the walk first climbs to the parent; a non-negative value then picks
        // that child of the parent, so "0" selects the first sibling, and a negative value selects
        // the parent. Without one, the node itself is selected; a non-numeric parameter throws.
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

    /**
     * Returns true when the event must not reach the listeners; onAccessibilityEvent dispatches
     * only when this returns false.
     */
    private boolean dispatchAccessibilityEvent(AccessibilityEvent event) {
        // 电话状态获取
        int eventType = event.getEventType();
        // Announcements are held back during a call, and from system UI while the keyguard is
        // locked.
        if (eventType == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            if (DeviceUtil.isCallState(audioManager, telephonyManager, CommonUtils.getCallStateOption())) {
                return true;
            }
            if (TextUtils.equals("com.android.systemui", event.getPackageName()) && keyguardManager.isKeyguardLocked()) {
                return true;
            }
        }
        // Events lacking a class or package always go through; they also end a pending hover
        // focus, except windows-changed events.
        if (event.getClassName() == null || event.getPackageName() == null) {
            if (eventType != AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                accessibilityFocusPending = false;
            }
            return false;
        }
        String clzName = event.getClassName().toString();
        String packageName = event.getPackageName().toString();
        // For a granted package, most event types end by returning this value, so only other
        // packages' events reach the listeners.
        boolean whitelisted = isCurrentPackageWhitelisted();
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // During a call, a window change triggers the special gesture and a package update
            // unless it is an ignored small system UI event. Both happen anyway when neither of
            // the two input methods is set.
            if (DeviceUtil.isCallState(audioManager, telephonyManager, CommonUtils.getCallStateOption())) {
                if ((!NotificationKeyHandler.getInstance().isIgnoredPackage(packageName) && !NotificationKeyHandler
                        .getInstance().isSmallSystemUiEvent(event))
                        || (!SettingsProvider.isElvatorInputMethodSet() && !SettingsProvider
                        .isDmInputMethodSet())) {
                    PhoneCallController.sendSpecialGesture((Context) instance, 256);
                    if (appController != null) {
                        appController.onPackageChanged(packageName, clzName);
                    }
                }
                if (TextUtils.equals("com.android.systemui", packageName)) {
                    return true;
                }
            } else {
                // Outside calls, a package change reaches appController only while the shortcut
                // menu is hidden, the navigation list is not shown and the dim controller has no
                // attached view. System UI changes on API 15+ need a source and also queue a
                // window scan.
                if (appController != null && (!ShortcutMenuManager.getInstance().isShowing()) && (!NavOverlay.isNavShowing() || !NavOverlay.isListShown())) {
                    if (dimScreenController == null || !dimScreenController.isAddAttachedView()) {
                        if (TextUtils.equals("com.android.systemui",
                                packageName) && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            AccessibilityNodeInfo source = event.getSource();
                            if (source != null) {
                                appController.onPackageChanged(packageName, clzName);
                                source.recycle();
                                scheduleRefresh();
                            }
                        } else {
                            appController.onPackageChanged(packageName, clzName);
                        }
                    }
                }
            }
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // A hover enter marks a pending focus; focus and hover events of a granted package are
            // withheld after updating the package.
            if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
                accessibilityFocusPending = true;
            if (whitelisted) {
                if (appController != null) {
                    // Before Lollipop the window change is forwarded at once. From Lollipop on it
                    // goes through scheduleRefresh instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        appController.onPackageChanged(packageName, clzName);
                    } else {
                        scheduleRefresh();
                    }
                }
                return true;
            }
        }
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            try {
                // While the music stream is muted, windows of three packages stamp lastEventTime,
                // and any other window unmutes the stream when more than 1000 ms separate it from
                // that stamp. Stamp 5000 keeps the mute at 5800 and releases it at 6200.
                if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    if (TextUtils.equals("com.miui.voiceassist", event.getPackageName())
                            || TextUtils.equals("com.elvator.inputmethod.kc", event.getPackageName())
                            || TextUtils.equals("com.miui.misound", event.getPackageName())) {
                        lastEventTime = event.getEventTime();
                    } else {
                        if (Math.abs(lastEventTime - event.getEventTime()) > 1000) {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }
                    }
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // After the voice overlay activity appears, the last focused node gets accessibility
            // focus back at 1000 and 1500 ms when it has lost it, and the queue is told not to
            // speak that focus. The second run ends the pending state.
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
        // A pending hover focus withholds window changes and focus-cleared events; notification
        // events from the app's own packages are withheld too, because true means not dispatched.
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

    private boolean checkAllNodesMatch(CmdNode root) {
        // True only when there is a match and every matched node's conditions report 1; no match,
        // or a command without conditions, gives false.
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


    private void replaceLastContentEvent(AccessibilityEvent event) {

        // Releases the previous copy and stores an obtained copy, so the service owns exactly one
        // focused event.
        hasPendingClick = false;
        b_2.a(new AccessibilityEvent[]{lastEvent2});
        lastEvent2 = AccessibilityEvent.obtain(event);
    }

    private void scrollBackwardUntilTop(CmdNode root) {
        // With a class name, each matched node scrolls backward until it refuses, 500 ms apart;
        // without one, the cursor moves back with less() until that fails.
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

    private boolean performRelativeTouch(AccessibilityNodeInfoCompat toClick, CmdAction action) {
        // Parameters are [x fraction, y fraction, optional duration]. For a 200x100 node centered
        // at (300, 400), [0.5, -1, 300] swipes from (300, 400) to (400, 300) in 300 ms. Fewer than
        // two values, a parse error or API below N give false.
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
        // Keeps one owned copy of the last window event, releasing the previous one first.
        b_2.a(new AccessibilityEvent[]{lastEvent});
        lastEvent = AccessibilityEvent.obtain(event);
    }

    private boolean scrollForwardOnce(CmdNode root) {
        // Scrolls the first matched node that accepts a forward scroll, waits 500 ms and returns
        // true; false when nothing matched or nothing scrolled.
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

    private boolean shouldIgnoreEvent(AccessibilityEvent event) {
        // Returning true drops the event completely. The checks run in a fixed order, and several
        // return early, so a later check never sees events an earlier one decided.
        if (event == null) {
            return true;
        }
        // 获取事件类型
        int eventType = event.getEventType();
        if (!MyAccessibilityService.isServiceActive()) {
            return true;
        }

        // Compared against lastEvent3, which only updateLastEvent sets, below API 14.
        if (b_2.a(lastEvent3, event)) {
            return true;
        }

        // 过滤微信点击后紧随的无障碍焦点事件
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED
                || eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            // With a click at 1000 ms, a focus event at 1250 ms is dropped and one at 1320 ms is
            // kept.
            if (TextUtils.equals("com.tencent.mm", event.getPackageName())) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    lastClickTime = event.getEventTime();
                } else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    if (event.getEventTime() - lastClickTime < 300) {
                        return true;
                    }
                }
            }
        }
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Window changes of the in-call screen, the listed volume dialogs and one group-file
            // dialog are dropped outright.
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
            // A bare FrameLayout window from the "android" package with no content-change types is
            // dropped.
            if (TextUtils.equals(event.getPackageName(), "android")
                    && TextUtils.equals(event.getClassName(), "android.widget.FrameLayout")
                    && event.getContentChangeTypes() == 0x00) {
                return true;
            }
            if (TextUtils.equals("com.android.systemui", event.getPackageName())) {
                // System UI window changes without a source node are dropped.
                if (event.getSource() == null) {
                    return true;
                }
            } else if (!TextUtils.equals("com.huawei.android.launcher", event.getPackageName())) {
                // 忽略过小的窗口
                AccessibilityNodeInfoCompat node = AccessibilityEventCompat.asRecord(event).getSource();
                if (node != null) {
                    Rect rect = new Rect();
                    node.getBoundsInScreen(rect);
                    // The edge is a fifth of the shorter screen side: on 1080x2340 it is 216, so a
                    // 600x200 window is dropped. The Huawei launcher is exempt.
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
            // When the screen is on, these system UI events are kept here, and none of the later
            // checks apply to them.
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
            // A window change at uptime 1000 drops a scroll at 1080 but not one at 1120. A
            // view-focus event whose source is an edit text is always kept.
            if (event.getEventTime() - lastScanTime < 100 && !isEditTextFocused(event)) {
                return true;
            }
        }
        // Hover events are dropped while touch exploration is off.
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
        // The touch-related event kinds are dropped only on devices reporting no touchscreen.
        if (interceptMode == 1 && ignored) {
            return true;
        }

        // Scroll events from the app's own desktop and source-less hover events from com.dm.ime
        // are dropped.
        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED
                && TextUtils.equals("com.elvator.desktop.kc", event.getPackageName())) {
            return true;
        }
        if ((eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT)
                && TextUtils.equals("com.dm.ime", event.getPackageName())
                && event.getSource() == null) {
            return true;
        }

        // Events more than 250 ms old when they arrive are dropped, except clicks, long clicks and
        // notifications: an event stamped 10000 handled at uptime 10300 is dropped.
        if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED
                && eventType != AccessibilityEvent.TYPE_VIEW_LONG_CLICKED
                && eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && SystemClock.uptimeMillis() - event.getEventTime() > 250) {
            return true;
        }
        // 一般事件过滤
        return b_2.a(event, ignoreEventMask);
    }


    /**
     * Holds the source node id of the last recorded focus-cleared event; lastFocusIndex holds its
     * window id.
     */
    private long lastClickTime2 = -1;
    private int lastFocusIndex = -1;


    /**
     * Returns true to drop the event. Focus-cleared events are always dropped, but recorded first,
     * and the record survives only when the cleared node was the last one focused and the clear
     * did not come from a refocus action.
     */
    private boolean handleFocusEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
            try {
                if (getSourceNodeIdMethod != null) {
                    lastClickTime2 = (long) getSourceNodeIdMethod.invoke(event);
                    lastFocusIndex = event.getWindowId();
                    lastRefocusTime = System.currentTimeMillis();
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
            // When EventState reports a recent kind-10 event, which the call also clears, the
            // focused event is dropped.
            if (EventState.getInstance().checkAndClearRecentEvent(10)) {
                return true;
            }
            if (getSourceNodeIdMethod != null) {
                if (!EventState.getInstance().checkAndClearRecentEvent(8)) {
                    try {
                        long id = (long) getSourceNodeIdMethod.invoke(event);
                        int windowId = event.getWindowId();
                        // The same node refocused in the same window within 1000 ms of being
                        // cleared is dropped, unless the finger is hovering over that very node.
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
            // A hover enter with no touch interaction in progress is dropped for packages
            // NotificationKeyHandler ignores; input-method packages are never dropped here.
            if (pendingFocusCount == 0 && NotificationKeyHandler.getInstance().isIgnoredPackage(currentPackage)) {
                return true;
            }
            if (SettingsProvider.containsInputMethod(event.getPackageName())) {
                return false;
            }
            long id = -1L;
            try {
                id = (long) getSourceNodeIdMethod.invoke(event);
                // A second hover enter on the same node within 300 ms is dropped when it has a
                // source: entries at 1000 and 1200 drop the second. The finally block records the
                // node even when it is dropped.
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

        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
            // Leaving a node ends the hover record, so the refocus check above no longer spares
            // it.
            hasLastNode = false;
        }
        return false;
    }

    /**
     * Node id and window id of the last accessibility-focused event; handleFocusEvent compares
     * cleared events against them.
     */
    private long lastFocusNodeId = -1;
    private int lastAction = -1;

    /**
     * Node id and time of the last hover enter; hasLastNode stays true until the matching hover
     * exit.
     */
    private long lastActionTime = -1l;
    private long lastNodeEventTime = -1l;
    private boolean hasLastNode = false;
    /**
     * Armed on touch start in the two wallet screens; pressCount counts touch ends while it is
     * armed.
     */
    private boolean dimmingPending = false;
    private int pressCount = 0;

    /**
     * Every path returns true, so the caller always dispatches, and only the state updates matter.
     * Gesture start and end, window changes and most other events disarm the wallet state.
     */
    private boolean filterWalletEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        if (eventType != AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START
                && eventType != AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END) {
            if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                lastScanTime = SystemClock.uptimeMillis();
            } else if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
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
                // The second touch end while armed resets the count and falls through to disarm;
                // the first one returns with the state kept.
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
        dimmingPending = false;
        return true;
    }


    /**
     * Counts touch interaction starts and is set back to 0 at interaction end; handleFocusEvent
     * treats 0 as no touch in progress.
     */
    private int pendingFocusCount = 0;


    private boolean isNavigationKey(int keyCode) {
        // True for center and enter and the four D-pad directions; onKeyEvent gives every other
        // key to the superclass.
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

	public static interface Marker {
	}
	int savedValue;
	TelephonyManager telephonyService;

	/**
	 * Set in initServices and by enableAccessibilityVolumeIfSupported; read through
	 * isServiceVolumeEnabled.
	 */
	private boolean accessibilityVolumeEnabled = false;

	/**
	 * Counts event sources lacking a view id while compat mode is 0; the eleventh one sets mode 1.
	 */
	private int eventCount = 0;
	private int lastIndex = -1;
	private int retryCount = 0;
	/**
	 * Present only while executeTask waits in case 12 or 24; onAccessibilityEvent counts it down
	 * when the awaited event arrives.
	 */
	private CountDownLatch latch = null;
	private boolean isPending = false;
	private int tapCount = 0;
	private boolean isStopped = false;

	public static boolean isTencentBrowser() {
		// True for classes starting with com.tencent, except WeChat (com.tencent.mm) classes and
		// PublicAccountBrowser, and for TroopProxyActivity; an empty or null class gives false.
		if (!TextUtils.isEmpty(currentClassName)) {
			if (!currentClassName.equals("com.tencent.biz.pubaccount.PublicAccountBrowser")) {
				if (!currentClassName.startsWith("com.tencent.mm")) {
					if (currentClassName.startsWith("com.tencent")
							|| currentClassName.equals("cooperation.troop.TroopProxyActivity"))
						return true;
					else
						return false;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isWebViewUi() {
		// True only for the two listed web-view activities.
		String currentClassName = getCurrentClassName();
		if (!"com.tencent.mm.plugin.webview.ui.tools.WebViewUI".equals(currentClassName)
				&& !"com.tencent.biz.pubaccount.PublicAccountBrowser".equals(currentClassName))
			return false;
		else
			return true;
	}

	public static MyAccessibilityService getInstance() {
		return instance;
	}

	public static String getCurrentClassName() {
		return currentClassName;
	}

	public static String getLastPackageName() {
		return currentPackage;
	}

	public static ServiceState getServiceState() {
		// Reports INACTIVE when no instance exists, so callers need no null check.
		MyAccessibilityService service = getInstance();
		if (service == null) {
			return ServiceState.INACTIVE;
		}
		return service.serviceState;
	}

	/**
	 * While true, onAccessibilityEvent stops at selection events before window handling.
	 */
	private boolean isLocked = false;
	private int centerKeyCount = 0;
	/**
	 * Set by a CALL or F3 key; for 5000 ms after it, D-pad directions are not consumed, and it
	 * clears on any other key's release.
	 */
	private boolean isFocusLocked = false;

	/**
	 * Whether the source of a view-focused event is an edit text.
	 */
	private boolean isEditTextFocused(AccessibilityEvent event) {
		AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
		// Only view-focused events are tested; the source is recycled in the finally block whether
		// it matched or not.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			AccessibilityNodeInfoCompat source = null;
			try {
				source = record.getSource();
				return AccessibilityNodeInfoUtils.nodeMatchesClassByType(this, source, EditText.class);
			} finally {
				AccessibilityNodeInfoUtils.recycleNodes(source);
			}
		}
		return false;
	}

	/**
	 * Runs an option of the system option service: 31 toggles the mobile data network, any other value toggles the
	 * location service. The new state is announced afterwards.
	 */
	private void runSystemOption(final int option) {
		// Binds only when the option service resolves; the connection performs one toggle and
		// unbinds in its finally block, so each call opens and closes its own binding.
		try {
			PackageManager packageManager = getPackageManager();
			Intent intent = new Intent("com.elvator.SystemOptionService");
			intent.setPackage("com.elvator.dmoption");
			if (packageManager.resolveService(intent, PackageManager.GET_RESOLVED_FILTER) != null) {
				bindService(intent, new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						SystemOperation operation = SystemOperation.Stub.asInterface(binder);
						try {
							if (option == 31) {
								operation.toggleMobileData();
								// The data state is read and announced 2000 ms after the toggle.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										int resId = isMobileDataEnabled() ? R.string.data_network_turned
												: R.string.data_network_turned_1;
										ConfigManager.getInstance().showMessage(getString(resId));
									}
								}, 2000L);
							} else {
								operation.toggleLocation();
								String message;
								// A location_mode of 0, the standard off value, selects one of the
								// two location messages.
								if (Settings.Secure.getInt(getContentResolver(), "location_mode", 0) == 0) {
									message = getString(R.string.location_service_tu_1);
								} else {
									message = getString(R.string.location_service_tu);
								}
								ConfigManager.getInstance().showMessage(message);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						} finally {
							unbindService(this);
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEnhancedWebAccessibility(boolean enabled) {
		AccessibilityServiceInfo serviceInfo = getServiceInfo();
		if (serviceInfo == null) {
			return;
		}
		int flag = AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY;
		// Nothing changes when the flag already matches enabled; otherwise only that bit is
		// flipped and the info is pushed back.
		if (((serviceInfo.flags & flag) != 0) == enabled) {
			return;
		}
		serviceInfo.flags = enabled ? serviceInfo.flags | flag : serviceInfo.flags & ~flag;
		setServiceInfo(serviceInfo);
	}

	/**
	 * Runs the shortcut function configured for the given gesture.
	 */
	private void performGesture(int gesture) {
		// The -1 second id selects the key for a single gesture; the configured function and its
		// integer data, default -1, are read from Config.
		String functionKey = gestureConfig.gestureKeyById(gesture, -1);
		String dataKey = gestureConfig.gestureNameById(gesture);
		String functionName = Config.getInstance().GString(functionKey, null);
		int data = Config.getInstance().GInt(dataKey, -1);
		GestureListItem item = gestureConfig.createItemById(gesture, functionName, data);
		STFuntions funtions = item.getmFuntions();
		ShortcutHandler.getInstance().executeShortcutWithParam(this, funtions, item.getData());
	}

	/**
	 * Registration order sets dispatch order: cursor, full-screen read, phonetic letters, event
	 * queue, scroll position, long hover, focus and tap, gesture vibrator, web content, each only
	 * on the API levels checked below.
	 */
	private void initServices() {
		// Load speech rules.
		NodeSpeechRuleProcessor.initialize(this);

		// Load node compatibility helper below API 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			f_2.c().a(this);
		}

		// Load App controller
		appController = new TouchExplorationManager(this);
		// currentPackage may still be null on the first connection.
		appController.configureServiceInfo(currentPackage);

		// Use the accessibility volume on API 26 or higher when enabled.
		accessibilityVolumeEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& Config.getInstance().GBool("ENABLE_ACCESSIBILITY_VOLUME", true);

		// Load text-to-speech controller.
		feedbackController = PhoneApp.getFeedbackController();
		speechController = new SpeechController(this);

		// Load cursor controller. Jelly Bean (API 16) or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			cursorController = new CursorController(this);
			cursorController.setListener(cursorControllerListener);
			eventListeners.add(cursorController);
		}

		// Load full-screen read controller (continuous read in Jelly Bean).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			fullScreenReadController = new FullScreenReadController(this);
			eventListeners.add(fullScreenReadController);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Load phonetic letter processor for Jelly Bean (API 16) or higher.
			phoneticProcessor = new ProcessorPhoneticLetters(this, speechController);
			eventListeners.add(phoneticProcessor);
		}

		// Load event debouncer for all APIs.
		eventQueue = new ProcessorEventQueue(this);
		eventListeners.add(eventQueue);

		// Load the scroll position processor for all APIs.
		eventListeners.add(new ProcessorScrollPosition(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Load the long-hover processor for API 14 or higher.
			longHoverProcessor = new ProcessorLongHover(this);
			eventListeners.add(longHoverProcessor);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Load the focus environment change processor for Jelly Bean (API 16) or higher.
			focusAndSingleTapProcessor = new ProcessorFocusAndSingleTap(this);
			eventListeners.add(focusAndSingleTapProcessor);
		}

		// Load the volume monitor for Jelly Bean (API 16) or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			volumeMonitor = new VolumeMonitor(this);
		}

		// Load the home key and battery monitors for all APIs.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		batteryMonitor = new BatteryMonitor(this, telephonyManager);
		homeKeyMonitor = new HomeKeyMonitor(this);

		// Load the accessibility helper for Jelly Bean (API 16) or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			accessibilityHelper = new EventNodeCache(this);
		}

		// Load the gesture vibration processor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			eventListeners.add(new ProcessorGestureVibrator());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			eventListeners.add(new ProcessorWebContent(this));
		}

		// Load the orientation monitor and the screen dimming controller
		orientationMonitor = new OrientationMonitor(this);
		// From API 18 the dim controller exists and follows orientation changes; without it the
		// dim and swallow requests return -1 or do nothing.
		if (Build.VERSION.SDK_INT >= 18) {
			dimScreenController = new DimScreenAndTouchSwitchControllerApp(this);
			orientationMonitor.addOnOrientationChangedListener(dimScreenController);
		}
		PackageManager packageManager = getPackageManager();

		// Load the monitor that watches for incoming phone calls.
		boolean hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (hasTelephony) {
			callStateMonitor = new CallStateMonitor(this);
		}

		// Load the monitors that watch for changes to the ringer and screen.
		boolean hasTouchscreen = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
		// The ringer and screen monitor is created when either telephony or a touchscreen is
		// present.
		if (hasTelephony || hasTouchscreen) {
			ringerModeMonitor = new RingerModeAndScreenMonitor(this);
		}

	}

	public boolean isSwallowingEvents() {
		// False when no dim controller exists.
		return dimScreenController != null ? dimScreenController.isSwallowEventEnabled() : false;
	}

	public boolean hasLargeOverlayWindow() {
		// True when a system-type window covers at least two thirds of both screen sides: on a
		// 1080x1920 screen it needs at least 720 wide and 1280 high, with integer division. Below
		// API 16 it is always false.
		List<AccessibilityWindowInfo> windows;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			windows = getWindows();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			windows = new ArrayList<AccessibilityWindowInfo>();
			AccessibilityNodeInfo rootNode = getRootInActiveWindow();
			if (rootNode != null) {
				try {
					// it's a hidden API in jelly-bean and kitkat.
					Method getWindow = AccessibilityNodeInfo.class.getMethod("getWindow");
					getWindow.setAccessible(true);
					windows.add((AccessibilityWindowInfo) getWindow.invoke(rootNode));
				} catch (Exception e) {
					return false;
				}
			}
		} else {
			return false;
		}

		for (AccessibilityWindowInfo window : windows) {
			if (window.getType() == AccessibilityWindowInfo.TYPE_SYSTEM) {
				Rect bounds = new Rect();
				window.getBoundsInScreen(bounds);
				int screenHeight = PromptSpeaker.getInstance().getHeight();
				int screenWidth = PromptSpeaker.getInstance().getWidth();
				if (screenHeight * 2 / 3 <= bounds.height() && screenWidth * 2 / 3 <= bounds.width()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 无障碍是否开启
	 */
	public boolean isTouchExplorationEnabled() {
		if (null != appController) {
			// Before appController exists, or after unregisterReceivers has cleared it, the secure
			// setting is read instead; only the value 1 counts as enabled.
			return appController.isTouchExplorationEnabled();
		} else {
			int val = android.provider.Settings.Secure.getInt(getContentResolver(), "touch_exploration_enabled", 0);
			if (val == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 辅助功能Hook脚本开启
	 */
	public boolean isScriptInjectionEnabled() {
		// Only the value 1 counts as enabled; a missing setting reads as 0.
		int val = android.provider.Settings.Secure.getInt(getContentResolver(), "accessibility_script_injection", 0);
		if (val == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回当前WIFI开关状态
	 */
	public boolean isWifiOn() {
		return ((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/**
	 * 启动语音识别服务
	 */
	public void startVoiceRecognition() {
		Intent intent = new Intent("com.elvator.dmvoice.startvoice");
		intent.setPackage("com.elvator.phoneapp.kc");
		// The label passed in is spoken in the install warning when the service cannot be
		// resolved.
		startServiceOrPrompt(intent, this.getString(R.string.identify_voice));
	}

	/**
	 * 打开系统设置
	 */
	public void openSystemSettings() {
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void announceStatusNotifications() {
		// Builds one comma-separated status line, each part behind its own Config switch, and
		// hands it to showMessage. Settings.Global.getInt without a default throws
		// SettingNotFoundException for a missing setting, which ends the method before anything is
		// shown.
		ContentResolver contentResolver = getContentResolver();
		try {
			int on = 0;
			StringBuilder status = new StringBuilder();

			if (Config.getInstance().GBool("NotifyRecordState", true)
					&& ConfigManager.getInstance().getInt("com.elvator.record.state", 0) == 1) {
				String statusStr = getString(R.string.recording);
				appendSeparated(statusStr, status);
			}
			if (Config.getInstance().GBool("NotifyUnreadMsgNum", true)) {
				int unreadSMSNum = getUnreadMessageCount(contentResolver);
				if (unreadSMSNum > 0) {
					String statusStr = getString(R.string.unread_sms) + unreadSMSNum;
					appendSeparated(statusStr, status);
				}
			}

			if (Config.getInstance().GBool("NotifyMissedCallNum", true)) {
				int missedCall = countMissedCalls(contentResolver);
				if (missedCall > 0) {
					String statusStr = getString(R.string.missed_calls) + missedCall;
					appendSeparated(statusStr, status);
				}
			}

			if (Config.getInstance().GBool("NotifyBatteryState", true)) {
				if (batteryMonitor != null) {
					// The battery part is the power label followed directly by the level number.
					String statusStr = getString(R.string.power) + batteryMonitor.getBatteryLevel();
					appendSeparated(statusStr, status);
				}
			}

			if (Config.getInstance().GBool("NotifyAirplaneState", true)) {
				// 飞行模式
				if (Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON) != 0) {
					String statusStr = getString(R.string.flight_mode);
					appendSeparated(statusStr, status);
					on++;
				}
			}
			if (Config.getInstance().GBool("NotifyDataNetworkState", true)) {
				// 网络数据情况
				if (isMobileDataEnabled()) {
					String statusStr = getString(R.string.data_network);
					appendSeparated(statusStr, status);
					on++;
				}
			}

			if (Config.getInstance().GBool("NotifyWifiState", true)) {
				// WIFI
				if (Settings.Global.getInt(contentResolver, Settings.Global.WIFI_ON) != 0) {
					String statusStr = getString(R.string.wireless_network);
					appendSeparated(statusStr, status);
					on++;
				}
			}

			if (Config.getInstance().GBool("NotifyBTState", true)) {
				// 蓝牙
				if (Settings.Global.getInt(contentResolver, Settings.Global.BLUETOOTH_ON) != 0) {
					String statusStr = getString(R.string.bluetooth);
					appendSeparated(statusStr, status);
					on++;
				}
			}
			// The on_1 suffix is appended once when any of airplane mode, mobile data, Wi-Fi or
			// Bluetooth was listed; with none of them, no suffix appears.
			if (on > 0) {
				String statusStr = getString(R.string.on_1);
				status.append(statusStr);
			}

			ConfigManager.getInstance().showMessage(status.toString());
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void stopRecordingShortcut() {
		if (ShortcutMenuManager.getInstance().isShowing()) {
			ShortcutMenuManager.getInstance().closeMenu(instance);
		}
		if (NavOverlay.isNavShowing()) {
			NavOverlay.hideNav(false);
		}
	}

	public void showTextImageMenu() {
		// Without touch exploration only the error sound plays.
		if (!isTouchExplorationEnabled()) {
			EffectPlayer.playEffect(this, EffectPlayer.EffectType.EFFECT_TYPE_ERROR);
			return;
		}

		// When stopAllOutput returns true, the call ends there; the menu is announced and shown
		// only when it returns false.
		if (!SpeakServiceForApp.stopAllOutput()) {

			SpeakServiceForApp.speakNow(getString(R.string.text_image_recog_menu));
			EffectPlayer.playEffect(this, EffectPlayer.EffectType.EFFECT_SHOW_MENU);
			ShortcutMenuManager.getInstance().showMenu(MyAccessibilityService.getInstance(), true);
		}
	}

	public boolean exitVoiceClosedMode() {
		// Either the in-memory flag or the persisted VoiceClosed setting counts. Returning true
		// lets handleShortcut treat any shortcut as only leaving this mode.
		if (isVoiceClosed || SettingsTable.getInstance().getBoolean("VoiceClosed", false)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// A suspended service is reactivated first, from API 16 on.
				if (MyAccessibilityService.getServiceState() == ServiceState.SUSPEND) {
					MyAccessibilityService.getInstance().onActiveWindowChanged();
				}
			}

			SpeakServiceForApp.stopSpeaking();
			isVoiceClosed = false;
			SettingsTable.getInstance().setBoolean("VoiceClosed", false);
			SpeakServiceForApp.speakNowToEnd(getString(R.string.screen_reading_turn_1));
			scheduleWindowScan();
			return true;
		}
		return false;
	}

	public void showShortcutMenu() {
		if (!ShortcutMenuManager.getInstance().isShowing()) {
			SpeakServiceForApp.speakNow(getString(R.string.shortcut_action_lis));
			ShortcutMenuManager.getInstance().showMenu(MyAccessibilityService.getInstance(), false);
		}
	}

	/**
	 * 中断语音合成
	 */
	public void interruptSpeech() {
		if (speechController == null) return;

		speechController.interrupt();
		// The active window's text is then opened in the screen editor; empty or null text plays
		// the error sound and speaks a message.
		handleTextInput(NodeTextExtractor.getActiveWindowText(this));
	}

	/**
	 * 设置单击模式(单击进入，双击激活)
	 */
	public void updateSingleTapSetting() {
		// Below API 17 or without the focus processor nothing changes; otherwise the
		// pref_single_tap setting goes to both the processor and the hint rule.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;
		if (focusAndSingleTapProcessor == null) return;
		boolean isSingleTapEnabled = Config.getInstance().GBool("pref_single_tap", false);
		focusAndSingleTapProcessor.setSingleTapEnabled(isSingleTapEnabled);
		NodeHintRule.NodeHintHelper.updateActionResId(isSingleTapEnabled);
	}

	public static boolean isServiceVolumeEnabled() {
		// False when no instance exists.
		return instance != null && instance.accessibilityVolumeEnabled;
	}

	public static void enableAccessibilityVolumeIfSupported() {
		// Needs an ACTIVE service and API 26; the flag follows Config, while
		// isAccessibilityVolumeEnable is written as true in every case.
		if (!isServiceActive() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		instance.accessibilityVolumeEnabled = Config.getInstance().GBool("ENABLE_ACCESSIBILITY_VOLUME", true);
		SettingsTable.getInstance().setBoolean("isAccessibilityVolumeEnable", true);
		instance.feedbackController.onAccessibilityVolumeEnable();
		if (SpeakServiceForApp.ttsManager != null) {
			SpeakServiceForApp.ttsManager.enableAccessibilityVolume();
		}
	}

	public void announceTime() {

		// The reminder summary is spoken ahead of the formatted time; ManualTimeReportWithSecond
		// decides whether seconds are included.
		String curTime = CommonUtils.formatTime(this, Config.getInstance().GBool("ManualTimeReportWithSecond", true),
				true);
		String tip = ScheduleStore.getReminderSummary(this) + "" + curTime;
		ScheduleStore.speakSchedule(tip, 2);
	}

	public static boolean isServiceActive() {
		return getServiceState() == ServiceState.ACTIVE;
	}

	private void clearFirstTimeUser() {
		// Writes only the first time; later calls return at once.
		if (!preferences.getBoolean("first_time_user", true)) return;
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean("first_time_user", false);
		e.commit();
	}

    private int lastState;

    /**
     * While executeTask waits for an activity, holds the awaited window class name, compared with
     * window-change class names.
     */
    private String lastSpokenText = null;

    /**
     * While executeTask waits for an event, holds the awaited event type; -1 otherwise.
     */
    private int lastGestureId = -1;

    private boolean hasSpokenHint = false;

    private boolean pendingFlag = false;

    /** 查找挂断或拒接按钮并点击 */
    public boolean hangUpOrReject() {
        // Searches the whole tree for the first node whose text or description contains either the
        // hang-up or the reject string; the found node is an obtained copy.
        AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(instance);
        AccessibilityNodeInfoCompat target = findNodeContaining(root,
                getString(R.string.hang_up), getString(R.string.reject));
        boolean performed;
        if (target != null) {
            // Buttons get a click action below API 29 and a tap gesture from API 29; a
            // LinearLayout gets a click below API 34 and, from 34, a tap posted 300 ms later.
            if (TextUtils.equals(target.getClassName(), "android.widget.Button")
                    || TextUtils.equals(target.getClassName(), "android.widget.ImageButton")) {
                if (Build.VERSION.SDK_INT < 29) {
                    performed = target.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                } else {
                    GestureDispatcher.getInstance().clickNode(target);
                    performed = true;
                }
            } else if (TextUtils.equals(target.getClassName(), "android.widget.LinearLayout")) {
                if (Build.VERSION.SDK_INT < 34) {
                    performed = target.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                } else {
                    Rect rect = new Rect();
                    target.getBoundsInScreen(rect);
                    handler.postDelayed(
                            () -> GestureDispatcher.getInstance().click(rect.centerX(), rect.centerY()), 300L);
                    performed = true;
                }
            } else if (TextUtils.equals(target.getClassName(),
                    "com.android.incallui.widget.multiwaveview.TargetDrawable")
                    && Build.VERSION.SDK_INT >= 24) {
                // 从控件中心滑向挂断目标
                AccessibilityNodeInfoCompat parent = target.getParent();
                Rect from = new Rect();
                parent.getBoundsInScreen(from);
                AccessibilityNodeInfoUtils.recycleNodes(parent);
                Rect to = new Rect();
                target.getBoundsInScreen(to);
                handler.postDelayed(() -> GestureDispatcher.getInstance().swipe(from.centerX(), from.centerY(),
                        to.centerX(), to.centerY(), 200L), 500L);
                performed = true;
            } else {
                performed = target.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                String before = getLastPackageName();
                // For an ImageView on API 24+, if the package has not changed 500 ms after the
                // click, a 500 ms upward swipe follows: from center (540, 1800) it ends at (540,
                // 900).
                if (TextUtils.equals(target.getClassName(), "android.widget.ImageView")
                        && Build.VERSION.SDK_INT >= 24) {
                    Rect rect = new Rect();
                    target.getBoundsInScreen(rect);
                    // 界面未变化时向上滑动
                    handler.postDelayed(() -> {
                        if (TextUtils.equals(before, getLastPackageName())) {
                            GestureDispatcher.getInstance().swipe(rect.centerX(), rect.centerY(),
                                    rect.centerX(), rect.centerY() / 2, 500L);
                        }
                    }, 500L);
                    performed = true;
                }
            }
        } else {
            performed = false;
        }
        // Safe to recycle here because the posted lambdas captured Rect copies, not the nodes.
        AccessibilityNodeInfoUtils.recycleNodes(root, target);
        return performed;
    }

    public void dimScreen() {
        setScreenDimmed(true);
    }

    public void onActiveWindowChanged() {
        // Only acts when the service is not ACTIVE; the active root's package replaces the stored
        // one when available, and touch exploration is turned on for that package.
        if (!isServiceActive()) {
            setServiceState(ServiceState.ACTIVE);
            if (appController != null) {
                try {
                    AccessibilityNodeInfo root = getRootInActiveWindow();
                    if (root != null) {
                        if (root.getPackageName() != null) {
                            currentPackage = root.getPackageName().toString();
                        }
                        root.recycle();
                    }
                } catch (Exception e) {
                    // 沿用上一次记录的包名
                }
                appController.setTouchExplorationForPackage(true, currentPackage);
            }
        }
    }

    /** 点击发送按钮，找不到时先定位到输入框再重试一次 */
    public void clickSendButton() {
        // At most two attempts. The last match in tree order is clicked; a TextView label clicks
        // its parent instead when it is that parent's only child. After a failure, the first
        // EditText is clicked and the search repeats once; if that click fails the loop ends.
        for (int attempt = 0; attempt < 2; attempt++) {
            List<AccessibilityNodeInfoCompat> buttons = new LinkedList<>();
            collectSendButtons(null, buttons);
            boolean clicked;
            if (!buttons.isEmpty()) {
                AccessibilityNodeInfoCompat button = buttons.get(buttons.size() - 1);
                if (button != null) {
                    if (TextUtils.equals("android.widget.TextView", button.getClassName())) {
                        AccessibilityNodeInfoCompat parent = button.getParent();
                        clicked = parent != null && parent.getChildCount() == 1
                                ? parent.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                                : button.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                        AccessibilityNodeInfoUtils.recycleNodes(parent);
                    } else {
                        clicked = button.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                    }
                } else {
                    clicked = false;
                }
            } else {
                clicked = false;
            }
            AccessibilityNodeInfoUtils.recycleNodes(buttons);
            if (clicked) {
                EffectPlayer.playEffect(this, EffectPlayer.EffectType.EFFECT_SEND);
                break;
            }
            String wndInfoJson = "{\"childCount\":0,\"className\":\"android.widget.EditText\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,}";
            if (!AccessibilityNodeHelper.clickNodeFromRoot(wndInfoJson, true)) {
                break;
            }
        }
    }

    public void performGestureOnFocus() {
        // Sends a double-tap gesture to the focused node, or asks the user to pick a focus when
        // there is none.
        AccessibilityNodeInfoCompat focused = AccessibilityNodeHelper.findFocusedNode();
        if (focused != null) {
            GestureDispatcher.getInstance().doubleClickNode(focused);
            AccessibilityNodeInfoUtils.recycleNodes(focused);
        } else {
            SpeakServiceForApp.speak(getString(R.string.please_select_a_foc_1));
        }
    }

    /** 执行单个任务，成功返回0，失败返回-1 */
    public int executeTask(SingleTask task) {
        // Returns 0 on success and -1 on failure, on a null task or on any exception in the task.
        int result = -1;
        if (task != null) {
            boolean success;
            try {
                // The cases are TaskType ordinals, so they follow the enum's declaration order;
                // only cases 12 and 24 also compare the type by name.
                switch (task.getType().ordinal()) {
                    case 0:
                        clickSendButton();
                        success = true;
                        break;
                    case 1:
                        success = performGlobalAction(GLOBAL_ACTION_BACK);
                        break;
                    case 2:
                        success = runCommand(JSON.parseObject(task.getParameter(), CmdNode.class));
                        break;
                    case 4:
                        success = performGlobalAction(GLOBAL_ACTION_RECENTS);
                        break;
                    case 7:
                        success = checkAllNodesMatch(JSON.parseObject(task.getParameter(), CmdNode.class));
                        break;
                    case 10: {
                        CmdNode node = JSON.parseObject(task.getParameter(), CmdNode.class);
                        long timeout = node.getMsTimeout();
                        success = false;
                        // Checks after each 500 ms sleep until success or the budget runs out:
                        // msTimeout 1200 gives checks at about 500, 1000 and 1500 ms, and 0 still
                        // gives one check.
                        do {
                            try {
                                Thread.sleep(500L);
                                success = hasMatchingNodes(node);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            timeout -= 500L;
                        } while (!success && timeout > 0L);
                        break;
                    }
                    case 17: {
                        CmdNode node = JSON.parseObject(task.getParameter(), CmdNode.class);
                        long timeout = node.getMsTimeout();
                        success = false;
                        do {
                            try {
                                Thread.sleep(500L);
                                success = clickIfChecked(node);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            timeout -= 500L;
                        } while (!success && timeout > 0L);
                        break;
                    }
                    case 12:
                    case 24:
                        // Only one waiter at a time: a second concurrent call fails at once. The
                        // wait times out after delayAfterRun milliseconds. A caller on the thread
                        // that delivers accessibility events would block the very countDown it
                        // waits for.
                        if (latch == null) {
                            long delay = task.getDelayAfterRun();
                            // The activity variant waits for a window change with this class name;
                            // the other variant waits for an event whose type equals the parsed
                            // number.
                            if (task.getType() == TaskType.waitingForActivityUntilTimeout) {
                                lastSpokenText = task.getParameter();
                            } else {
                                lastGestureId = Integer.valueOf(task.getParameter());
                            }
                            latch = new CountDownLatch(1);
                            try {
                                success = latch.await(delay, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                success = false;
                            }
                            // The wait fields are cleared in every case so the next task starts
                            // clean.
                            latch = null;
                            lastSpokenText = null;
                            lastGestureId = -1;
                        } else {
                            success = false;
                        }
                        break;
                    case 14:
                        scrollBackwardUntilTop(JSON.parseObject(task.getParameter(), CmdNode.class));
                        success = true;
                        break;
                    case 16: {
                        List<CmdNode> nodes = JSON.parseArray(task.getParameter(), CmdNode.class);
                        if (nodes != null && !nodes.isEmpty()) {
                            success = executeNodes(nodes);
                        } else {
                            success = false;
                        }
                        break;
                    }
                    case 18:
                        success = scrollForwardOnce(JSON.parseObject(task.getParameter(), CmdNode.class));
                        break;
                    case 28: {
                        // 对当前无障碍焦点执行指定动作
                        AccessibilityNodeInfoCompat root = null;
                        AccessibilityNodeInfoCompat focused = null;
                        try {
                            root = InputFocusFinder.getRootNode(instance);
                            focused = root.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
                            int action = Integer.valueOf(task.getParameter());
                            // A WeChat TextView that supports long click gets a long-press gesture
                            // instead of the action from API 24; a failed click or long click also
                            // falls back to a gesture, and a missing focus throws and gives false.
                            if (action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK
                                    && Build.VERSION.SDK_INT >= 24
                                    && TextUtils.equals(focused.getPackageName(), "com.tencent.mm")
                                    && TextUtils.equals(focused.getClassName(), "android.widget.TextView")
                                    && AccessibilityNodeInfoUtils.supportsAnyAction(focused,
                                    AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)) {
                                GestureDispatcher.getInstance().longPressNode(focused);
                                success = true;
                            } else {
                                success = focused.performAction(action);
                            }
                            if (!success && Build.VERSION.SDK_INT >= 24) {
                                if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
                                    GestureDispatcher.getInstance().clickNode(focused);
                                    success = true;
                                } else if (action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK) {
                                    GestureDispatcher.getInstance().longPressNode(focused);
                                    success = true;
                                }
                            }
                        } catch (Exception e) {
                            success = false;
                        } finally {
                            AccessibilityNodeInfoUtils.recycleNodes(root, focused);
                        }
                        break;
                    }
                    case 29:
                        OpenNotifycationBarHelper.openNotificationBar(instance);
                        success = true;
                        break;
                    default:
                        success = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            if (success) {
                result = 0;
            }
        }
        return result;
    }

    public int executeTask(String json, ActionFinishedCallback callback) {
        // Parses the JSON into a SingleTask and returns that method's 0 or -1; invalid JSON makes
        // the parser throw.
        return executeTask(JSON.parseObject(json, SingleTask.class));
    }

    public int requestTouchExploration(boolean enable, ActionFinishedCallback callback) {
        // Returns -1 when there is no controller.
        TouchExplorationManager controller = appController;
        if (controller != null) {
            return controller.requestTouchExploration(enable, callback);
        }
        return -1;
    }

    /** 递归查找文本或描述包含任一关键字的节点 */
    AccessibilityNodeInfoCompat findNodeContaining(AccessibilityNodeInfoCompat node, String... keywords) {
        // Preorder search; the first node whose text or description contains any keyword is
        // returned as an obtained copy for the caller to recycle, and children are recycled after
        // their subtree is searched.
        if (node != null) {
            CharSequence text = node.getText();
            CharSequence contentDescription = node.getContentDescription();
            boolean matched = false;
            for (String keyword : keywords) {
                if (text != null && text.toString().contains(keyword)
                        || contentDescription != null && contentDescription.toString().contains(keyword)) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                return AccessibilityNodeInfoCompat.obtain(node);
            }
            for (int index = 0; index < node.getChildCount(); index++) {
                AccessibilityNodeInfoCompat child = node.getChild(index);
                if (child != null) {
                    AccessibilityNodeInfoCompat found = findNodeContaining(child, keywords);
                    AccessibilityNodeInfoUtils.recycleNodes(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
        return null;
    }

    public void scheduleWindowScan() {
        // Removing before posting merges a burst of requests into one scan 100 ms after the last;
        // scheduleRefresh posts the same scan without delay.
        handler.removeCallbacks(scanWindowsTask);
        handler.postDelayed(scanWindowsTask, 100L);
    }

    /** 处理快捷键 */
    public void handleShortcut(int code) {
        // Any shortcut first leaves voice-closed mode, and, when DisableGranularityAnyKey is on
        // (the default), leaves the granularity smart mode; either one ends the call without
        // running the code.
        if (exitVoiceClosedMode()) {
            return;
        }
        if (Config.getInstance().GBool("DisableGranularityAnyKey", true)
                && GranularityMenuManager.getInstance().exitSmartMode(true)) {
            return;
        }
        switch (code) {
            case 1:
                sendRevertCounterBroadcast(0);
                return;
            case 3:
                announceTime();
                return;
            case 4:
                promptCloseVoice();
                return;
            case 5:
                onScreenUnlocked();
                return;
            case 6:
                showShortcutMenu();
                return;
            case 7:
                ShortcutHandler.getInstance().executeShortcut(this, STFuntions.DM_VIRTUAL_SCREEN);
                return;
            case 8:
                launchRecordingAction();
                return;
            case 9:
                stopRecordingShortcut();
                return;
            case 10:
                requestScreenDimState(6);
                return;
            case 11:
                OpenNotifycationBarHelper.openNotificationBar(this);
                return;
            case 15:
                launchMusicPlayer();
                return;
            case 16:
                launchBookPlayer();
                return;
            case 17:
                focusFirstEditable();
                return;
            case 18:
                ShortcutHandler.getInstance().executeShortcut(this, STFuntions.SHOW_RECENTS);
                return;
            case 19:
                ShortcutHandler.getInstance().executeShortcut(this, STFuntions.IMAGE_REMARKS);
                return;
            case 20:
                cursorController.less();
                return;
            case 21:
                cursorController.more();
                return;
            case 22:
                cursorController.jumpToTop();
                return;
            case 23:
                cursorController.jumpToBottom();
                return;
            case 24:
            case 34:
                // In a granted app, the whole active window's text is read by TextReader;
                // otherwise full-screen reading starts with true.
                if (isCurrentPackageWhitelisted()) {
                    String text = NodeTextExtractor.getActiveWindowText(this);
                    TextReader.getInstance().read(text);
                    return;
                }
                getFullScreenReadController().startReading(true);
                return;
            case 25:
            case 35:
                // Codes 25 and 35 start full-screen reading with false only outside granted apps
                // and do nothing in them.
                if (!isCurrentPackageWhitelisted()) {
                    getFullScreenReadController().startReading(false);
                }
                return;
            case 26:
                ShortcutHandler.getInstance().executeShortcut(this, STFuntions.SCREENSHOTS_AND_SHARE);
                return;
            case 31:
                switchFunction(STFuntions.SWITCH_ONOFF_DATA_NETWORK);
                return;
            case 32:
                toggleWifi();
                return;
            case 33:
                launchRecordingAction();
                return;
            case 36:
                announceStatusNotifications();
                return;
            case 37:
                openSystemSettings();
                return;
            case 40:
                startVoiceRecognition();
                return;
            case 43:
                toggleTouchScreen();
                return;
            case 44:
                toggleFlashlight();
                return;
            case 45:
                toggleBluetooth();
                return;
            case 46:
                switchFunction(STFuntions.SWITCH_ONOFF_LOCATION_SERVICE);
                return;
            case 49:
                showTextImageMenu();
                return;
            case 50:
                sendRevertCounterBroadcast(1);
                return;
            case 51:
            case 52:
            case 53:
            case 56:
                // 转发给收音机服务
                try {
                    // The four radio codes are forwarded unchanged as the shortcut extra, so the
                    // radio service decides what each does.
                    Intent intent = new Intent("com.elvator.fmradio.action.shortcut");
                    intent.setClassName("com.elvator.fmradio", "com.caf.fmradio.FMRadioService");
                    intent.putExtra("shortcut", code);
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 55:
                collectFocusedNode(false);
                return;
            case 57:
                focusLastEditable();
                return;
            case 58:
                launchVoiceNotepad();
                return;
            case 61:
                ShortcutMenuManager.getInstance().showNumberInput(this);
                return;
            case 62:
                ShortcutHandler.getInstance().toggleSwitchWithPrompt("ThirdAppHandUpActivation", false,
                        getString(R.string.raise_hand_activati));
                return;
            case 63:
                ShortcutHandler.getInstance().toggleSwitchWithPrompt("ContentChangedPromptEnable", true,
                        getString(R.string.read_aloud_with_cha));
                return;
            case 66:
                ShortcutHandler.getInstance().executeShortcut(this, STFuntions.SWITCH_ONOFF_SUPER_READING);
                return;
            default:
                return;
        }
    }
    
    public void startServiceOrPrompt(Intent intent, final String sPackageName) {
        // When no service resolves, the install warning is spoken with the given label. When
        // startService returns null or throws, the package is launched, a button with the text 允许
        // is clicked at 1000 ms, back is pressed at 2000 ms (global action 1) and the service is
        // started again at 2500 ms.
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES);
        if (list == null || list.isEmpty()) {
            SpeakServiceForApp.speakNow(getString(R.string.install_warnning, sPackageName));
            return;
        }
        ComponentName cn = null;
        try {
            cn = startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cn != null) {
            return;
        }
        LaunchHelper.launchPackage(this, list.get(0).serviceInfo.packageName, sPackageName);
        handler.postDelayed(new Runnable() {
            public void run() {
                AccessibilityNodeHelper.clickNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"允许\"}", true, new int[0]);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            public void run() {
                MyAccessibilityService.this.performGlobalAction(1);
            }
        }, 2000);
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    MyAccessibilityService.this.startService(intent);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }, 2500);
    }
    
    
    public void dispatchEvent(AccessibilityEvent event) {
        // onAccessibilityEvent feeds the event queue and the focus processor directly for the
        // masked types, so skipping them here prevents a second delivery.
        for (final AccessibilityEventListener listener : this.eventListeners) {
            // events of the masked types are not handed to the event queue and the focus processor
            if(!b_2.a(event, 36995) || (listener != this.eventQueue && listener != this.focusAndSingleTapProcessor)) {
                listener.onAccessibilityEvent(event);
            }
        }
    }

    /**
     * Unlike matchNode, this collects every match, keeps searching inside matched nodes, and adds
     * the nodes themselves, not copies.
     */
    public void collectMatchingNodes(final CmdNode node, final AccessibilityNodeInfoCompat info, final List<AccessibilityNodeInfoCompat> group) {
        if(info == null) {
            return;
        }
        boolean match = true;
        if(node.getClassName() != null) {
            if(info.getClassName() != null) {
                match &= node.getClassName().equals(info.getClassName().toString());
            }else {
                match = false;
            }
        }
        if(match && node.getText() != null) {
            if(info.getText() != null) {
                match &= info.getText().toString().contains(node.getText());
            }else {
                match = false;
            }
        }
        if(match && node.getDesc() != null) {
            if(info.getContentDescription() != null) {
                match &= info.getContentDescription().toString().contains(node.getDesc());
            }else {
                match = false;
            }
        }
        // A positive child count requires children; Integer.MAX_VALUE accepts any non-zero count,
        // and any other value must equal it exactly.
        if(match && node.getChildCount() > 0) {
            match &= info.getChildCount() > 0;
            if(node.getChildCount() != Integer.MAX_VALUE) {
                match &= node.getChildCount() == info.getChildCount();
            }
        }
        // The index test applies only when a parent exists: the node must be the child at that
        // index of its parent.
        if(match && node.getIndex() >= 0 && info.getParent() != null) {
            match &= info.getParent().getChildCount() > node.getIndex();
            if(match) {
                AccessibilityNodeInfoCompat tmp_node = info.getParent().getChild(node.getIndex());
                match &= info.equals(tmp_node);
            }
        }
        if(match && node != null) {
            group.add(info);
        }
        int childCount = info.getChildCount();
        for(int i = 0; i < childCount; i++) {
            collectMatchingNodes(node, info.getChild(i), group);
        }
    }

    /**
     * Without needTryScroll, one search of the current screen is made. With it, the scroll
     * container is found once, scrolled forward, and the search repeats 2000 ms later until a
     * match, a refused scroll, no container or a null root.
     */
    public void findNodeWithScroll(final CmdNode node, Map<AccessibilityNodeInfoCompat, CmdNode> nodes, final boolean needTryScroll) {
        if (node == null) {
            return;
        }
        CmdNode searchNode = node.keyNode();
        AccessibilityNodeInfoCompat scrollNode = null;
        while (true) {
            final AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(this);
            if (root == null) {
                break;
            }
            
            // Cleared on each pass, so the map only ever holds the match from the final screen;
            // matchNode stores at most one node.
            nodes.clear();
            if (matchNode(searchNode, root, nodes) || !needTryScroll) {
                return;
            }
            if (scrollNode == null) {
                final CmdNode scrollCmdNode = node.scrollNode();
                if (scrollCmdNode != null) {
                    scrollNode = this.findMatchingNode(scrollCmdNode, root);
                }
            }
            if(scrollNode == null) {
                return;
            }
            // 4096 is ACTION_SCROLL_FORWARD.
            if (!scrollNode.performAction(4096)) {
                return;
            }
            try {
                Thread.sleep(2000);
            }catch(Exception ex) {
                
            }
        }
    }
    
    public boolean runCommand(final CmdNode node) {
        boolean needFullScreenInfo = false;
        // For this launcher view id, nodes not marked important are included during the search and
        // excluded again after the actions.
        if (TextUtils.equals("com.zte.mifavor.launcher:id/mfv_menu_btn", node.getViewId())) {
        	appController.setIncludeNotImportantViews(true);
            needFullScreenInfo = true;
        }
        final Map<AccessibilityNodeInfoCompat, CmdNode> nodes = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
        processNodes(node, nodes);
        if(nodes.isEmpty()) {
        	return false;
        }
        boolean returnCode = true;
        for(Map.Entry<AccessibilityNodeInfoCompat, CmdNode> entry : nodes.entrySet()) {
            final AccessibilityNodeInfoCompat info = entry.getKey();
            final CmdNode tmp_node = entry.getValue();
            ArrayList<CmdAction> actions = new ArrayList<CmdAction>();
            final int returnCode2 = applyIfThen(info, tmp_node, actions);
            // A match whose command has no conditions, or whose conditions return 0, makes the
            // whole result false without running actions.
            if(returnCode2 != 0) {
                returnCode &= runActions(info, actions);
                continue;
            }
            returnCode = false;
        }
        
        if (needFullScreenInfo) {
        	appController.setIncludeNotImportantViews(false);
        }
        return returnCode;
    }

    public void addEventListener(final AccessibilityEventListener listener) {
        // Appended after the listeners registered by initServices, so it is called after them.
        this.eventListeners.add(listener);
    }
        
    /**
     * Preorder search that stores the first matching node in the map and stops. Class must be
     * equal; text and description use equals or contains per isMatcheWithEquals, with text1 and
     * desc1 as alternatives. With "OK" and "Done" and contains matching, a node text of "Done!"
     * matches.
     */
    public boolean matchNode(final CmdNode target, final AccessibilityNodeInfoCompat node, Map<AccessibilityNodeInfoCompat, CmdNode> nodes) {
        if(node == null) {
            return false;
        }
        boolean match = true;
        if(target.getClassName() != null) {
            match = TextUtils.equals(node.getClassName(), target.getClassName());
        }
        if(match && target.getText() != null) {
	    	if(target.isMatcheWithEquals()) {
	    		match = TextUtils.equals(node.getText(), target.getText());
	    	} else {
	    		match =  node.getText() != null && node.getText().toString().contains(target.getText());
	    	}
	    	if(!match && !TextUtils.isEmpty(target.getText1())) {
		    	if(target.isMatcheWithEquals()) {
		    		match = TextUtils.equals(node.getText(), target.getText1());
		    	} else {
		    		match =  node.getText() != null && node.getText().toString().contains(target.getText1());
		    	}
	    	}
        }
        if(match && target.getDesc() != null) {
	    	if(target.isMatcheWithEquals()) {
	    		match = TextUtils.equals(node.getContentDescription(), target.getDesc());
	    	} else {
	    		match =  node.getContentDescription() != null && node.getContentDescription().toString().contains(target.getDesc());
	    	}
	    	if(!match && !TextUtils.isEmpty(target.getDesc1())) {
		    	if(target.isMatcheWithEquals()) {
		    		match = TextUtils.equals(node.getContentDescription(), target.getDesc1());
		    	} else {
		    		match =  node.getContentDescription() != null && node.getContentDescription().toString().contains(target.getDesc1());
		    	}
	    	}
        }
        if(match && target.getChildCount() > 0) {
            match &= node.getChildCount() > 0;
            if(target.getChildCount() != Integer.MAX_VALUE) {
                match &= target.getChildCount() == node.getChildCount();
            }
        }
        // The index test needs a parent; the parent and probe child fetched here are recycled
        // right after.
        if(match && target.getIndex() >= 0) {
            final AccessibilityNodeInfoCompat parent = node.getParent();
            AccessibilityNodeInfoCompat child = null;
            if(parent != null) {
                match &= parent.getChildCount() > target.getIndex();
                if(match) {
                    child = parent.getChild(target.getIndex());
                    match = node.equals(child);
                }    
            }
            d_2.a(new AccessibilityNodeInfoCompat[] { parent, child });
        }
        if(match && !TextUtils.isEmpty(target.getViewId())) {
            match = TextUtils.equals(node.getViewIdResourceName(), target.getViewId());
            // For this launcher view id the node must also be visible to the user.
            if(match && TextUtils.equals("com.zte.mifavor.launcher:id/mfv_menu_btn", target.getViewId())) {
                match = node.isVisibleToUser();
            }
        }
        
        if(match) {
            if(target != null) {
                nodes.put(node, target);
            }
            return true;
        }
        
        // Children that do not lead to a match are recycled as the search moves on.
        final int childCount = node.getChildCount();
        for(int i = 0; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if(matchNode(target, child, nodes)) {
                return true;
            }
            d_2.a(new AccessibilityNodeInfoCompat[] { child });
        }
        
        return false;
    }
    
    public void switchFunction(final STFuntions type) {
        // Types other than flight mode map to code 31 for mobile data and 46 for anything else,
        // and go to the option service only when KeyFunctionTable lists that code; otherwise
        // nothing happens.
        final KeyFunctionTable table = new KeyFunctionTable(this);
        if (table.keyCodes != null && type != STFuntions.SWITCH_ONOFF_FLIGHT_MODE) {
            int keyCode = 46;
            if (type == STFuntions.SWITCH_ONOFF_DATA_NETWORK) {
                keyCode = 31;
            }
            for (int i = 0; i < table.keyCodes.length; ++i) {
                if (keyCode == table.keyCodes[i]) {
                    runSystemOption(keyCode);
                    return;
                }
            }
        }
        if (type == STFuntions.SWITCH_ONOFF_FLIGHT_MODE) {
            if(CommonUtils.isSystemOperationSupported()) {
                // The airplane value before the toggle is kept. After 1000 ms a changed value
                // speaks the new state (switch on when it was 0, close otherwise), and an
                // unchanged value speaks that the function is unsupported.
                final int value = Settings.Global.getInt(this.getContentResolver(), "airplane_mode_on", 0);
                final Intent broadcast = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                broadcast.putExtra("so", "toggleAIRPLANE_MODE_ON");
                this.sendBroadcast(broadcast);
                this.handler.postDelayed((Runnable)new Runnable() {
                    public void run() {
                        if (value != Settings.Global.getInt(MyAccessibilityService.this.getContentResolver(), "airplane_mode_on", 0)) {
                            SpeakServiceForApp.speakNowToEnd(String.valueOf(MyAccessibilityService.this.getString(R.string.flight_mode_already)) + MyAccessibilityService.this.getString((value == 0) ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close));
                        }
                        else {
                            SpeakServiceForApp.speakNow(MyAccessibilityService.this.getString(R.string.this_function_is_no));
                        }
                    }
                }, 1000L);
            }
            return;
        }
    }
    
    public void handleTextInput(final String text) {
        // Null or empty text plays the error sound and speaks a not-found message instead of
        // opening the editor.
        if (text == null || text.length() == 0) {
            AppUtils.playEffect(this, AppUtils.EffectType.EFFECT_TYPE_ERROR);
            SpeakServiceForApp.speakNow(getString(R.string.text_message_not_fo));
            return;
        }
        ShortcutHandler.getInstance().openEditor(this, text, getString(R.string.screen_editor_inter));
    }
    
    public void setScreenBright(final boolean bTurnOn) {
        // Acts only when dimming is enabled on the controller.
        if(dimScreenController != null && dimScreenController.isDimmingEnabled()) {
            dimScreenController.makeScreenBright(bTurnOn);
        }
    }
    
    public boolean findWindowNode(String strActionType, int actionId, String sViewId, int nIndex, String sClassName, String sText, int nNeedFocused, int needScrollIfFailed) {
        int winIndex = -1;
        boolean winCheck = false;
        boolean winDebug = false;
        boolean winActive = false;
        boolean winFocused = false;
        int winVertical = -1;
        boolean winHasType = false;
        boolean winHasActive = false;
        boolean winHasFocused = false;
        boolean winHasVertical = false;
        boolean winFilterEnabled = false;

        // A class name may end with a window filter "win:{...}"; the text before it is the class
        // name, and an empty prefix becomes null. For example win:{"type":1,"check":true} keeps
        // windows of type 1 with no class filter.
        int winMarker = sClassName != null ? sClassName.indexOf("win:{\"") : -1;
        String winClassName = sClassName;
        if(winMarker >= 0) {
        	try{
                // the JSON filter starts right after the "win:" prefix
                JSONObject winJson = new JSONObject(sClassName.substring(winMarker + 4));
                if(winJson.has("type")) {
                    winIndex = winJson.getInt("type");
                    winHasType = true;
                }
                if(winJson.has("bottom")) {
                    winVertical = winJson.getInt("bottom");
                    winHasVertical = true;
                }
                if(winJson.has("active")) {
                    winActive = winJson.getBoolean("active");
                    winHasActive = true;
                }
                if(winJson.has("focused")) {
                    winFocused = winJson.getBoolean("focused");
                    winHasFocused = true;
                }
                if(winJson.has("debug")) {
                	winDebug = winJson.getBoolean("debug");
                }
                if(winJson.has("check")) {
                	winCheck = winJson.getBoolean("check");
                }
                // The filter is active only when the JSON parsed; on a parse error the suffix is
                // still removed from the class name.
                winFilterEnabled = true;
        	}catch(Exception ex) {ex.printStackTrace();}
            winClassName = sClassName.substring(0, winMarker);
            if(winClassName.length() == 0) {
                winClassName = null;
            }
        }
        
        // Only with check true on API 21+ are all windows walked by reflection; each window that
        // passes the type, bottom, active and focused tests is searched with debug logging on.
        // Otherwise only the active window is searched, with the filter's debug flag.
        if(Build.VERSION.SDK_INT >= 21 && winCheck) {
        	List<?> windows = null;
        	try {
        	Method getWinMethod = Class.forName("android.accessibilityservice.AccessibilityService").getMethod("getWindows");
        	windows = (List<?>)getWinMethod.invoke(this);
        	}catch(Exception ex) {
        		
        	}
        	if(windows == null) {
        		return false;
        	}
        	try{
            	Class<?> cls = Class.forName("android.view.accessibility.AccessibilityWindowInfo");
            	Method getRootMethod = cls.getMethod("getRoot");
            	Method getTypeMethod = cls.getMethod("getType");
            	Method getActiveMethod = cls.getMethod("isActive");
            	Method getFocusedMethod = cls.getMethod("isFocused");
            	Method getBoundsInScreenMethod = cls.getMethod("getBoundsInScreen", Rect.class);
            	
                for(Object aw : windows) {
                    int type = (Integer) getTypeMethod.invoke(aw);
                    boolean bIsActive = (Boolean)getActiveMethod.invoke(aw);
                    boolean bIsFocused = (Boolean)getFocusedMethod.invoke(aw);
                    Rect rect = new Rect();
                    getBoundsInScreenMethod.invoke(aw, rect);
                    
                	boolean ok = true;
                	if(winFilterEnabled) {
	            		if(winHasType && type != winIndex) {
	            			ok = false;
	            		}
	            		if(winHasVertical) {
	                		if(!ok || rect.bottom != winVertical) {
	                			ok = false;
	                		}
	                	}
	                	if(winHasActive) {
	                		if(!ok || winActive != bIsActive) {
	                			ok = false;
	                		}
	                	}
	                	if(winHasFocused) {
	                		if(!ok || winFocused != bIsFocused) {
	                			ok = false;
	                		}
	                	}
                	}
                	if(ok) {
                		if(findAndPerform((AccessibilityNodeInfo) getRootMethod.invoke(aw), strActionType, actionId, sViewId, nIndex, winClassName, sText, nNeedFocused, needScrollIfFailed, true)) {
                			return true;
                		}
                	}            	
                }
        	}catch(Exception ex1) {
        		
        	}
            return false;
        } else {
            return this.findAndPerform(this.getRootInActiveWindow(), strActionType, actionId, sViewId, nIndex, winClassName, sText, nNeedFocused, needScrollIfFailed, winDebug);
        }
    }
    
    public boolean performActionOnFoundNode(int actionId, String sText, int nIndex) {
    	// An empty sText acts on the node holding accessibility focus (findFocus(2) is
    	// FOCUS_ACCESSIBILITY) and speaks no_focus when there is none.
    	AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(instance);
    	AccessibilityNodeInfoCompat writebleNode = null;
    	boolean result = false;
        if(root != null) {
            if(TextUtils.isEmpty(sText)) {
            	writebleNode = root.findFocus(2);
            	if(writebleNode == null) {
            		SpeakServiceForApp.speakNow(getString(R.string.no_focus));
            	}
            }else {
                // The index is 1-based and at least 1: nIndex 0 and 1 both pick the first node
                // whose text or description contains sText.
                int index = Math.max(nIndex, 1);
                List<AccessibilityNodeInfoCompat> group = new ArrayList<AccessibilityNodeInfoCompat>();
                collectMatchingNodes(root, sText, index, group);
                // When nothing matches the speaker or hang-up label, the search repeats with the
                // hands-free or reject label.
                if(group.isEmpty() && (TextUtils.equals(getString(R.string.speaker), sText) || TextUtils.equals(getString(R.string.hang_up), sText))) {
                    collectMatchingNodes(root, TextUtils.equals(getString(R.string.speaker), sText) ? getString(R.string.hands_free) :
                                           getString(R.string.reject), index, group);
                }
                if (group.size() >= index) {
                	writebleNode = group.get(index-1);
                }
                // Only the chosen node is kept; the other matched copies are recycled.
                for(AccessibilityNodeInfoCompat c : group) {
                    if(writebleNode != c) {
                        d_2.a(new AccessibilityNodeInfoCompat[] { c });
                    }
                }
                    
            }
            if (writebleNode != null) {
            	// Clicks and long clicks use gestures from API 24 and always report true; other
            	// actions go to the node and, when refused, to its parent.
            	if(Build.VERSION.SDK_INT >= 24 && (actionId == AccessibilityNodeInfoCompat.ACTION_CLICK || actionId == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)) {
            		if(actionId == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            			GestureDispatcher.getInstance().clickNode(writebleNode);
            		} else {
            			GestureDispatcher.getInstance().longPressNode(writebleNode);
            		}
            		result = true;
            	} else {
                	result = writebleNode.performAction(actionId);
                	if (!result) {
	            		AccessibilityNodeInfoCompat parent = writebleNode.getParent();
	            		if(parent != null) {
		            		result = parent.performAction(actionId);
	            		}
	            	}
            	}
            }
        }
    	d_2.a(new AccessibilityNodeInfoCompat[] { root, writebleNode });
    	return result;
    }
    
    public boolean setNodeText(AccessibilityNodeInfoCompat node, String text) {
	    // Empty text or a null node gives false. Otherwise the node is focused, set-text is tried
	    // and replaceAllText is the fallback; after 200 ms back is pressed when an input-method
	    // window shows, else the input view is hidden. The method then returns true whichever path
	    // set the text.
	    if(TextUtils.isEmpty(text) || node == null) {
	        return false;
	    }
	    Bundle arguments = new Bundle();
	    arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
	    node.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
	    if(!node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)) {
	        InputServiceHelper.replaceAllText(this, text);
	    }
	    try {
	    	Thread.sleep(200);
	    } catch (InterruptedException e1) {
	    	e1.printStackTrace();
	    }
	    if (NotificationKeyHandler.getInstance().hasInputMethodWindow(this)) {
	    	instance.performGlobalAction(GLOBAL_ACTION_BACK);
	    } else {
	    	InputServiceHelper.setVisibility(this, false);
	    }
	    return true;
    }

	/**
	 * Builds node specs from the '|'-separated class, text and description lists; always reports no match.
	 */
	public boolean matchNodeSpecs(String type, String classes, String texts, String descs, int lastTriedDirection) {
		List<NodeSnapshot> nodeSpecList = new ArrayList<NodeSnapshot>();
		String[] classArray = classes.split("\\|");
		String[] textArray = texts.split("\\|");
		String[] descArray = descs.split("\\|");

		if (classArray.length == textArray.length && classArray.length == descArray.length) {
			for(int i = 0 ; i < classArray.length; i++){
				nodeSpecList.add(new NodeSnapshot(classArray[i], textArray[i], descArray[i]));
			}
		}

		return false;
	}

	private CountDownLatch countDownLatch = null;

	/**
	 * Runs a JSON task (a list of CmdNodes or a SingleTask) and returns its result as JSON.
	 */
	public String executeTaskJson2(String taskJson, ActionFinishedCallback callback) {
		// Both parses are tried and their errors ignored; a JSON array of commands takes
		// precedence over a single task.
		SingleTask task = null;
		try {
			task = JSON.parseObject(taskJson, SingleTask.class);
		} catch (Exception e) {
		}
		List<CmdNode> cmdNodes = null;
		try {
			if (JSON.parse(taskJson) instanceof List) cmdNodes = JSON.parseArray(taskJson, CmdNode.class);
		} catch (Exception e) {
		}
		if (cmdNodes != null && !cmdNodes.isEmpty()) {
			Map<AccessibilityNodeInfoCompat, CmdNode> allNodes = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
			List<String> result = new ArrayList<String>();
			AccessibilityNodeInfoCompat currentRoot = c.g.a.a.b.a_2.a(this);
			if (currentRoot != null) {
				// Each command is searched on the visible screen only, and the key node's text is
				// added for each one found, so the result lists the found commands' texts.
				for (CmdNode cmdNode : cmdNodes) {
					CmdNode keyCmdNode = cmdNode.keyNode();
					findNodeWithScroll(cmdNode, allNodes, false);
					if (!allNodes.isEmpty()) {
						result.add(keyCmdNode.getText());
					}
				}
			}
			return JSON.toJSONString(result);
		}
		if (task != null && task.getType() != null) {
			// Collects matches across scrolled pages and returns their descriptions or texts as a
			// JSON array, skipping empty values; the nodes are recycled afterwards.
			if (task.getType() == TaskType.scanDesWithNodes || task.getType() == TaskType.scanTextWithNodes) {
				CmdNode cmdNode = JSON.parseObject(task.getParameter(), CmdNode.class);
				List<AccessibilityNodeInfoCompat> collectedNodes = new ArrayList<AccessibilityNodeInfoCompat>();
				processScreens(cmdNode, collectedNodes, true);
				List<String> result = new ArrayList<String>();
				for (AccessibilityNodeInfoCompat n : collectedNodes) {
					CharSequence temp = null;
					if (task.getType() == TaskType.scanDesWithNodes) {
						temp = n.getContentDescription();
					} else {
						temp = n.getText();
					}
					if (!TextUtils.isEmpty(temp)) {
						result.add(temp.toString());
					}
				}
				d_2.a(collectedNodes);
				return JSON.toJSONString(result);
			}
			if (task.getType() == TaskType.searchMMContacts || task.getType() == TaskType.searchQQContacts) {
				List<String> fullResult = new ArrayList<String>();
				if (!TextUtils.isEmpty(task.getParameter())) {
					AccessibilityNodeInfoCompat rootNode1 = c.g.a.a.b.a_2.a(this);
					AccessibilityNodeInfoCompat rootNode = d_2.h(this, rootNode1, d_2.k_2);
					String parameter[] = task.getParameter().split(";");
					for (int i = 0; i < parameter.length; i++) {
						if (setNodeText(rootNode, parameter[i])) {
							int maxTime = (i == parameter.length - 1) ? 4 : 1;
							for (int n = 0; n < maxTime; n++) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!fullResult.isEmpty()) {
									break;
								}
							}
						}
						if (!fullResult.isEmpty()) {
							break;
						}
					}
					d_2.a(new AccessibilityNodeInfoCompat[]{rootNode1, rootNode});
				}
				return JSON.toJSONString(fullResult);
			}
			// Tries each ';' separated term in turn: types it, hides the input view, and up to two
			// times every 2000 ms focuses the Button with that text, then reads row names from the
			// second child of the fixed TextView's grandparent. It stops at the first term that
			// yields names; any exception moves on to the next try.
			if (task.getType() == TaskType.searchKakaoTalkContacts) {
				List<String> fullResult = new ArrayList<String>();
				if (!TextUtils.isEmpty(task.getParameter())) {
					String parameter[] = task.getParameter().split(";");
					for (int i = 0; i < parameter.length; i++) {
						String s = parameter[i];
						InputServiceHelper.replaceAllText(this, s);
						try {
							Thread.sleep(200);
						} catch (InterruptedException ex) {
						}
						InputServiceHelper.setVisibility(this, false);
						for(int nN = 0; nN < 2; nN++){
							try {
								Thread.sleep(2000);
								String findNodeString2 = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"" + s + "\",\"visibleToUser\":true}";
					            AccessibilityNodeInfoCompat tt = AccessibilityNodeHelper.findNodeFromRoot(findNodeString2, false);
								Log.e("Util_", "=========tt:"+tt);
								if(tt != null) {
									tt.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
								}
								String findNodeString = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"text\":\"친구\",\"visibleToUser\":true}";
								AccessibilityNodeInfoCompat baseNode = AccessibilityNodeHelper.findNodeFromRoot(findNodeString, true);
								Log.e("Util_", "============baseNode:"+baseNode);
								if(baseNode == null){
									NodeTextExtractor.dumpNodeAncestor(null, c.g.a.a.b.a_2.a(MyAccessibilityService.instance), 0);
								}
								AccessibilityNodeInfoCompat friendsNode = baseNode.getParent().getParent().getChild(1);
								Log.e("Util_", "============friendsNode:"+friendsNode);
								for (int nodeIndex = 0; nodeIndex < friendsNode.getChildCount(); nodeIndex++) {
									AccessibilityNodeInfoCompat child = friendsNode.getChild(nodeIndex);
									Log.e("Util_", "============child:"+child);
									// Each row's first child supplies the name; empty names are
									// skipped.
									CharSequence text = child.getChild(0).getText();
									Log.e("Util_", "============text:"+text);
									if (!TextUtils.isEmpty(text)) {
										fullResult.add(text.toString());
									}
								}
								break;
							} catch (Exception ignored) {
							}
						}
						if (!fullResult.isEmpty()) {
							break;
						}
					}
				}
				return JSON.toJSONString(fullResult);
			}
			if (task.getType() == TaskType.getLastSpeakText) {
				// Granted apps report the last text spoken through SpeakServiceForApp, other apps
				// the speech controller's last text.
				if (isCurrentPackageWhitelisted()) {
					return SpeakServiceForApp.getLastSpokenText();
				} else {
					return getSpeechController().getLastSpeakText();
				}
			}
		}
		return null;
	}

	public void scheduleRefresh() {
		// Cancels a scan that is waiting, then posts one to run as soon as the handler is free.
		handler.removeCallbacks(scanWindowsTask);
		handler.post(scanWindowsTask);
	}

	@Override
	public List<AccessibilityWindowInfo> getWindows() {
		try {
			// Returns an empty list instead of throwing, so callers can iterate without guarding
			// the call.
			return super.getWindows();
		} catch (Exception e) {
			return new ArrayList<AccessibilityWindowInfo>();
		}
	}

	/**
	 * While entering web content, drops or runs the pending delayed reading action.
	 */
	public void applyReadingDelayAction(boolean isPool) {
		if (fullScreenReadController != null) {
			// Acts only while the full-screen reader is entering web content: true drops the
			// delayed action, false runs it now.
			if (fullScreenReadController.getReadingState() == FullScreenReadController.AutomaticReadingState.ENTERING_WEB_CONTENT) {
				if (isPool) {
					fullScreenReadController.removeDelayAction();
				} else {
					fullScreenReadController.performDelayAction();
				}
			}
		}
	}

	public String dumpWindowHierarchy() {
		// Writes the active window hierarchy to dump.uix in the files directory, readable by
		// everyone, and returns its path; below API 16 or without a root it returns "".
		if (Build.VERSION.SDK_INT >= 16) {
			AccessibilityNodeInfo root = getRootInActiveWindow();
			if (root != null) {
				File outFile = new File(getFilesDir() + "/dump.uix");
				// noinspection ResultOfMethodCallIgnored
				outFile.delete();
				WindowDumper.dumpToFile(root, outFile);
				// noinspection ResultOfMethodCallIgnored
				outFile.setReadable(true, false);
				return outFile.getAbsolutePath();
			}
		}
		return "";
	}
	public void vibrate(int time) {
		// The vibrator is fetched on first use and reused.
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		vibrator.vibrate(time);
	}
	public void enableSpeech() {
		// Only brightens the screen through the dim controller; nothing else is enabled here.
		setScreenBright(true);
	}

	private boolean autoReadEnabled = false;

	public void setNotificationBarState(boolean state) {
		// On true, the first-time flag is cleared and, when auto reading was noted earlier, a
		// system UI node still holding accessibility focus loses it. On false, whether the current
		// app is granted is noted for the next true call.
		if (state) {
			clearFirstTimeUser();
			if (autoReadEnabled) {
				AccessibilityNodeInfoCompat node = ProcessorEventQueue.mLastFocusedNode;
				if (node != null && node.isAccessibilityFocused()
						&& TextUtils.equals(node.getPackageName(), "com.android.systemui")) {
					node.performAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
				}
			}
			autoReadEnabled = false;
		} else {
			autoReadEnabled = isCurrentPackageWhitelisted();

			OpenNotifycationBarHelper.finishHelper();
		}
	}

	public boolean handleGesture(int gestureId) {
		// Gives callers outside the class the same handling as a system gesture.
		return onGesture(gestureId);
	}

	public void launchMusicPlayer() {
		Intent intent = new Intent("com.elvator.music.quickstart");
		intent.setClassName("com.elvator.music.kc", "com.elvator.music.MusicPlayService");
		startServiceOrPrompt(intent, getString(R.string.light_up_the_music));
	}

	public void launchBookPlayer() {
		final String ACTION_START_BG = "com.elvator.book.quickstart";
		Intent intent = new Intent(ACTION_START_BG);
		intent.setClassName("com.elvator.book.kc", "com.elvator.book.MusicPlayService");
		startServiceOrPrompt(intent, getString(R.string.point_out_reading));
	}

	public void launchSpeechRecognition() {
		// While dm_has_locked is set, the user is asked to unlock; a missing recognizer leads to
		// the install warning.
		if (SettingsTable.getInstance().getBoolean("dm_has_locked", false)) {
			SpeakServiceForApp.speakNow(getString(R.string.please_unlock_and_t));
		} else {
			try {
				Intent in = new Intent("android.speech.action.RECOGNIZE_SPEECH");
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			} catch (Exception e) {
				SpeakServiceForApp.speakNow(getString(R.string.install_warnning, getString(R.string.identify_voice_assi)));
			}
		}
	}

	/**
	 * Launches the voice notepad (笔记).
	 */
	public void launchVoiceNotepad() {
		Intent intent = new Intent("com.elvator.dmvoice.voicenotepad");
		intent.setPackage("com.elvator.phoneapp.kc");
		startServiceOrPrompt(intent, getString(R.string.identify_voice));
	}

	public void sendTimekeeperBroadcast(int function) {
		// The function code travels as the function extra to this app's timekeeper receiver.
		Intent intent = new Intent("com.elvator.action.timekeeper");
		intent.setPackage("com.elvator.phoneapp.kc");
		intent.putExtra("function", function);
		sendBroadcast(intent);
	}

	public void sendRevertCounterBroadcast(int function) {
		Intent intent = new Intent("com.elvator.action.revertcounter");
		intent.setPackage("com.elvator.phoneapp.kc");
		intent.putExtra("function", function);
		sendBroadcast(intent);
	}

	public void launchRecorder() {
		// Nothing happens when PackageFinder finds no recorder package.
		String recorderPackage = PackageFinder.findPackage(this, "com.elvator.recorder", 1, true);
		if (recorderPackage == null) {
			return;
		}
		Intent intent = new Intent("com.elvator.action.quick_recording");
		intent.setClassName(recorderPackage, "com.elvator.recorder.RecordService");
		startServiceOrPrompt(intent, getString(R.string.accent_recording));
	}

	public void launchRecordingAction() {
		launchRecorder();
	}

	public void focusFirstNode() {
		AccessibilityNodeInfoCompat activeRoot = c.g.a.a.b.a_2.a(this);
		NodeTextExtractor.dumpNodeAt(activeRoot, 0);
	}

	public void promptCloseVoice() {
		// Runs once until the state is cleared. For the first ten uses it shows the
		// screen_reading_turn prompt and counts up, later the screen_reading_disa one: a count of
		// 9 becomes 10, and the next call uses the other prompt.
		if (!isVoiceClosed) {
			isVoiceClosed = true;			
			int count = Config.getInstance().GInt("closeVoicePromptCount", 0);
			String prompt = getString(R.string.screen_reading_disa);
			if(count < 10){
				Config.getInstance().PInt("closeVoicePromptCount", count + 1);
				prompt = getString(R.string.screen_reading_turn);	
			}
			MessageHelper.getInstance().speakWithCallback(0, prompt, new OnFinishedListener() {

				@Override
				public void onFinished(int type, int stopAction) {
					voiceClosedRunnable.run();
				}
				
			});
		}
	}
	private final Runnable voiceClosedRunnable = () -> {
		// Does nothing when exitVoiceClosedMode cleared the flag while the prompt was speaking, so
		// leaving during the prompt cancels the switch.
		if (isVoiceClosed) {
			isVoiceClosed = false;
			SettingsTable.getInstance().setBoolean("VoiceClosed", true);
			SpeakServiceForApp.stopSpeaking();
			enableSpeech();
			SpeakServiceForApp.notifyCallbackR();
		}
	};

	public void suspendService() {
		// Only an ACTIVE service is suspended; touch exploration goes off for the current package.
		if(isServiceActive()){
			setServiceState(ServiceState.SUSPEND);
			if (appController != null) {
				appController.setTouchExplorationForPackage(false, currentPackage);
			}
		}
	}

	public void collectFocusedNode(boolean click) {
		// click true taps the focused node from API 24 and, below it, shows its bounds in the
		// overlay, which receives the node unrecycled; click false long-presses it.
		AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
		if (node != null) {
			if (click) {
				if (Build.VERSION.SDK_INT >= 24) {
					GestureDispatcher.getInstance().clickNode(node);
					d_2.a(new AccessibilityNodeInfoCompat[]{node});
				} else {
					NavOverlay.showNodeBounds(c.g.a.a.b.a_2.a(MyAccessibilityService.instance), node);
				}
			} else {
				GestureDispatcher.getInstance().longPressNode(node);
				d_2.a(new AccessibilityNodeInfoCompat[]{node});
			}
		} else {
			SpeakServiceForApp.speakNow(getString(R.string.please_select_a_foc_1));
		}
	}

	public void toggleBluetooth() {
		// The toggle runs on a new thread; the spoken message names the state requested, right
		// after the call.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.isEnabled();
		new Thread() {
			@Override
			public void run() {
				if (adapter.isEnabled() != false) {
					adapter.disable();
					MessageHelper.getInstance().speak(getString(R.string.bluetooth_turned_of));
				} else {
					adapter.enable();
					MessageHelper.getInstance().speak(getString(R.string.bluetooth_enabled));
				}
			}
		}.start();
	}

	public void focusFirstEditable() {
		// The first node that d_2.h returns from the active root gets accessibility focus, and the
		// result is spoken; without an active window nothing happens.
		AccessibilityNodeInfo activeWindow = getRootInActiveWindow();

		if (activeWindow == null)
			return;
		AccessibilityNodeInfoCompat root = null;
		AccessibilityNodeInfoCompat nodeToFocus = null;
		try {
			root = new AccessibilityNodeInfoCompat(activeWindow);

			nodeToFocus = d_2.h(this, root, d_2.k_2);
			if (nodeToFocus != null) {
				nodeToFocus.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
				SpeakServiceForApp.speakNow(getString(R.string.focus_moved_to_firs));
			} else {
				SpeakServiceForApp.speakNow(getString(R.string.no_edit_controls_fo));
			}
		} catch (Exception e) {
			d_2.a(new AccessibilityNodeInfoCompat[]{root, nodeToFocus});
		}
	}

	public void focusLastEditable() {
		// The last entry of the list that d_2.g returns gets accessibility focus; the list is
		// recycled afterwards.
		AccessibilityNodeInfo activeWindow = getRootInActiveWindow();

		if (activeWindow == null)
			return;
		AccessibilityNodeInfoCompat root = null;
		try {
			root = new AccessibilityNodeInfoCompat(activeWindow);

			List<AccessibilityNodeInfoCompat> editables = d_2.g(this, root,
					d_2.k_2);
			if (!editables.isEmpty()) {
				editables.get(editables.size() - 1).performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
				SpeakServiceForApp.speakNow(getString(R.string.focus_moved_to_last));
			} else {
				SpeakServiceForApp.speakNow(getString(R.string.no_edit_controls_fo));
			}
			d_2.a(editables);
		} catch (Exception e) {
			e.printStackTrace();
			d_2.a(new AccessibilityNodeInfoCompat[]{root});
		}
	}

	public void takeScreenshot() {
		// Only stops a running OCR.
		ScreenShotter.getInstance().stopOcr();
	}

	public int requestSwallowEvents(boolean enabled) {
		// Returns -1 when there is no dim controller.
		if (dimScreenController != null) {
			return dimScreenController.requestSwallowEventEnabled(enabled);
		}
		return -1;
	}

	public int requestScreenDimState(int state) {
		// Returns -1 when there is no dim controller; handleShortcut passes state 6.
		if (dimScreenController != null) {
			return dimScreenController.requestScreenDimState(state);
		}
		return -1;
	}

	public void setScreenDimmed(boolean dim) {
		// Acts only when dimming is enabled on the controller.
		if (dimScreenController != null && dimScreenController.isDimmingEnabled()) {
			dimScreenController.makeScreenDim(dim);
		}
	}

	public void setInputMethodState(boolean visible) {
		// When the app's own input method is current and becomes visible, the app that was active
		// before it becomes current again before the controller updates for that package.
		if (appController != null && !TranslucentActivtiy.visible) {
			String lastPackage = null;
			if (visible && activePackage != null && "com.elvator.inputmethod.kc".equals(currentPackage)) {
				lastPackage = activePackage;
			}
			if (lastPackage != null) {
				MyAccessibilityService.setLastPackageName(lastPackage);
			}
			appController.updateForPackage(visible, currentPackage);
		}
	}

	public int setTalkbackMode(int mode) {
		// Mode 8 turns interactive-window retrieval on and any other mode turns it off; -1 without
		// a controller.
		if (appController != null) {
			boolean enabled = (mode == 8);
			appController.setRetrieveInteractiveWindows(enabled);
			return 0;
		}
		return -1;
	}


	public void setReadingEnabled(boolean enabled) {
		// The controller decides whether enabling is allowed for the current state.
		if (appController != null) {
			appController.setTouchExplorationIfAllowed(enabled);
		}
	}

	public void onScreenUnlocked() {
		// Suspends the service and then starts the voice-close prompt.
		instance.suspendService();
		promptCloseVoice();
	}


	public void setTouchPassthrough(boolean enabled) {
		// Needs API 30. With enabled true the first input-method window's bounds become the
		// passthrough region, with false an empty region clears it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return;
		}

		try {
			List<AccessibilityWindowInfo> windows = getWindows();
			for (AccessibilityWindowInfo window : windows) {
				if (window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
					Region unblockableScreenRegion = null;
					if (enabled) {
						Rect unblockableScreenRect = new Rect();
						window.getBoundsInScreen(unblockableScreenRect);
						unblockableScreenRegion = new Region(unblockableScreenRect.left, unblockableScreenRect.top,
								unblockableScreenRect.right, unblockableScreenRect.bottom);
					} else {
						unblockableScreenRegion = new Region();
					}
					displayId = window.getDisplayId();
					setTouchExplorationPassthroughRegion(displayId, unblockableScreenRegion);
					passthroughRegionSet = enabled;
					// Only the first input-method window is used. With none present, no region is
					// set and passthroughRegionSet keeps its old value.
					return;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public boolean stopIncomingCallReport() {
		// False without a call-state monitor.
		return callStateMonitor != null && callStateMonitor.stopReportInComingCall();
	}
	private CountDownLatch eventLatch = null;

	/**
	 * 手电筒开关
	 */
	public void toggleFlashlight() {
		// The new flashlight state is the opposite of the helper's ready state, and the helper is
		// created on first use. Turning on is refused on custom devices at 15% battery or less: at
		// 15 the low-battery prompt is shown.
		boolean isOpenFlashlightState = !checkHelperReady();
		if (isOpenFlashlightState && batteryMonitor.getBatteryLevel() <= 15
				&& CommonUtils.isCustomDevice()) {
			ConfigManager.getInstance()
					.prompt(getString(R.string.battery_low_can_t));
			return;
		}

		accessibilityHelper2.setEnabled(isOpenFlashlightState);

		ConfigManager.getInstance()
				.putBoolean("com.elvator.phoneapp.flashlight.enable",
						isOpenFlashlightState);
		if (isOpenFlashlightState)
			ConfigManager.getInstance().prompt(
					getString(R.string.flashlight_on));
		else
			ConfigManager.getInstance().prompt(
					getString(R.string.flashlight_turned_o));
	}


	/**
	 * 停止全屏朗读
	 */
	public void stopFullScreenRead() {
		// Interrupts only while the full-screen reader is active.
		if (isFullScreenReadActive()) {
			fullScreenReadController.interrupt();
		}
	}

	/**
	 * 控制触屏开关
	 */
	public void toggleTouchScreen() {
		// System devices read the touch setting (default 1), broadcast a toggle and announce based
		// on the old value. Custom devices read the first character of the sysfs file and write 1
		// minus it: "1" becomes "0".
		if (CommonUtils.isSystemDevice()) {
			int mode = Settings.Global.getInt(getContentResolver(),
					"settings_touch_function_state", 1);
			Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			intent.putExtra("so", "toggleTPState");
			getInstance().sendBroadcast(intent);

			ConfigManager.getInstance()
					.prompt(mode == 1 ? getString(R.string.touch_screen_turned)
							: getString(R.string.touch_screen_turned_1));
		} else if (CommonUtils.isCustomDevice()) {
			try {
				File file = new File(
						"/sys/devices/platform/touch/tpd_enable");
				BufferedReader br = new BufferedReader(new FileReader(file));
				int state = Integer.valueOf("" + br.readLine().charAt(0));
				br.close();

				BufferedWriter bw =
						new BufferedWriter(new FileWriter(file));
				bw.write(String.valueOf(1 - state));

				ConfigManager.getInstance()
						.prompt(state == 1 ? getString(R.string.touch_screen_turned)
								: getString(R.string.touch_screen_turned_1));

				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取光标控制器
	 */
	public CursorController getCursorController() {
		// Throws when called before initServices or below API 16.
		if (cursorController == null) {
			throw new RuntimeException("mCursorController has not been initialized");
		}
		return cursorController;
	}

	/**
	 * 切换 Wi-Fi 开关
	 */
	public void toggleWifi() {
		// From API 29 the Wi-Fi settings page is opened and its first CheckBox or Switch is
		// clicked; below it, setWifiEnabled toggles directly.
		final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		final boolean wasEnabled = wifiManager.isWifiEnabled();
		if (Build.VERSION.SDK_INT >= 29) {
			// 打开系统 WLAN 设置页，再点击其中的开关
			try {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				new Thread() {
					@Override
					public void run() {
						try {
							// After 1000 ms the switch is clicked; when that fails, non-important
							// nodes are included for a second try and a gesture tap from API 24,
							// then the include flag goes back to the SuperReading setting.
							Thread.sleep(1000);
							boolean enabledBefore = wifiManager.isWifiEnabled();
							String[] switchSpecs = {"{\"childCount\":0,\"className\":\"android.widget.CheckBox\",\"index\":-1}",
									"{\"childCount\":0,\"className\":\"android.widget.Switch\",\"index\":-1}"};
							if (!AccessibilityNodeHelper.clickFirstMatch(switchSpecs)) {
								MyAccessibilityService.getInstance().appController.setIncludeNotImportantViews(true);
								if (!AccessibilityNodeHelper.clickFirstMatch(switchSpecs) && Build.VERSION.SDK_INT >= 24) {
									AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findNodeByJsons(
											AccessibilityNodeHelper.getActiveWindowRoot(), switchSpecs);
									if (node != null) {
										GestureDispatcher.getInstance().clickNode(node);
									}
								}
								boolean superReading = Config.getInstance().GBool("SuperReading", false);
								MyAccessibilityService.getInstance().appController.setIncludeNotImportantViews(superReading);
							}

							// 等待开关状态改变
							for (int i = 0; i < 3; i++) {
								Thread.sleep(500);
								if (enabledBefore != wifiManager.isWifiEnabled()) {
									break;
								}
							}
							MyAccessibilityService.instance.performGlobalAction(GLOBAL_ACTION_BACK);
							SpeakServiceForApp.speakNowToEnd(wifiManager.isWifiEnabled()
									? MyAccessibilityService.this.getString(R.string.wireless_network_opened)
									: MyAccessibilityService.this.getString(R.string.wireless_network_closed));
						} catch (Exception e) {
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 状态未变时点击授权框中的“允许”
			handler.postDelayed(new Runnable() {
				public void run() {
					if (wifiManager.isWifiEnabled() == wasEnabled) {
						AccessibilityNodeHelper.clickNodeFromRoot("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":3,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"\u5141\u8bb8\"}",
								true, new int[0]);
					}
				}
			}, 500);
			new Thread() {
				@Override
				public void run() {
					// The result is spoken only when setWifiEnabled returns true.
					if (wifiManager.setWifiEnabled(!wasEnabled)) {
						SpeakServiceForApp.speakNowToEnd(MyAccessibilityService.this.getString(wasEnabled
								? R.string.wireless_network_closed
								: R.string.wireless_network_opened));
					}
				}
			}.start();
		}
	}

	/**
	 * 获取全屏朗读控制器
	 */
	public FullScreenReadController getFullScreenReadController() {
		return fullScreenReadController;
	}


	/**
	 * 获取当前节点
	 */
	public AccessibilityNodeInfoCompat getCurrentNode() {
		return currentNode;
	}

	/**
	 * 获取语音朗读控制器
	 */
	public SpeechController getSpeechController() {
		if (speechController == null) {
			// Throws when called before initServices.
			throw new RuntimeException("mSpeechController has not been initialized");
		}
		return speechController;
	}


	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		// Order matters: the full-screen reader, handleFocusEvent and shouldIgnoreEvent can each
		// end handling before any state update, and exceptions are caught at the end so one bad
		// event never leaves this method.
		try {
			//全屏朗读状态先交给控制器处理
			if (fullScreenReadController != null && fullScreenReadController.swallowAccessibilityEvent(event)) {
				return;
			}

			if (handleFocusEvent(event)) {
				return;
			}

			if (shouldIgnoreEvent(event)) {
				return;
			}

			int eventType = event.getEventType();

			// Events in the 36995 mask reach the focus processor and the queue here, before window
			// tracking, when they are also in 32896 or the app is not granted.
			if (com.googlecode.eyesfree.utils.b_2.a(event, 36995)) {
				if (com.googlecode.eyesfree.utils.b_2.a(event, 32896)
						|| !isCurrentPackageWhitelisted()) {

					if (focusAndSingleTapProcessor != null) {
						focusAndSingleTapProcessor.onAccessibilityEvent(event);
					}

					eventQueue.onAccessibilityEvent(event);
				}
			}


			// The call-answer helper sees every event that passed the filters.
			CallAnswerHelper.instance.onAccessibilityEvent(event);


			if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
				pendingFocusCount++;
			} else if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_END) {
				pendingFocusCount = 0;
				hasPendingClick = false;
			} else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				replaceLastContentEvent(event);
			}

			// A thread waiting on latch is released either by an event whose type equals
			// lastGestureId or by a window change whose class equals lastSpokenText.
			if (latch != null && lastGestureId == eventType) {
				latch.countDown();
			}

			if (isLocked && eventType == AccessibilityEvent.TYPE_VIEW_SELECTED) {
				return;
			}

			if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				if (latch != null && TextUtils.equals(event.getClassName(), lastSpokenText)) {
					latch.countDown();
				}

				// While the navigation overlay shows without its list, a window change from
				// another app, another class and not system UI hides it; the event then ends here
				// without tracking.
				if (NavOverlay.isNavShowing() && !NavOverlay.isListShown()) {
					if (!TextUtils.equals("com.elvator.phoneapp.kc", event.getPackageName())
							&& !TextUtils.equals(event.getClassName(), currentClassName)
							&& !TextUtils.equals("com.android.systemui", event.getPackageName())) {
						NavOverlay.hideNav(false);
					}
					return;
				}
				if (!TextUtils.isEmpty(event.getPackageName()) &&
						!TextUtils.isEmpty(event.getClassName())) {

					String newPackageName = event.getPackageName().toString();
					String newCategory = event.getClassName().toString();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							&& "android.widget.LinearLayout".equals(newCategory)
							&& "com.android.systemui".equals(newPackageName)) {
						return;
					}

					// System UI or MIUI plugin events are ignored for volume dialogs, and every
					// such event while the app's lock screen is current.
					if ((("com.android.systemui".equals(newPackageName)
							|| "miui.systemui.plugin".equals(newPackageName))
							&& (("android.app.Dialog".equals(newCategory)
							&& event.getText() != null
							&& event.getText().toString().contains(
							getString(R.string.volume_control)))
							|| "com.elvator.lockscreen.kc".equals(currentPackage)))) {
						return;
					}

					if ("com.elvator.phoneapp.TranslucentActivtiy".equals(newCategory)) {
						return;
					}

					//过滤同一dialog内部事件
					if (Build.VERSION.SDK_INT >= 24) {
						// A repeat of the same package and class within 300 ms whose value from
						// b_2.b equals the last event's only replaces the stored event: at 1000
						// and 1250 ms the second is ignored.
						if (lastEvent != null && TextUtils.equals(newPackageName, this.currentPackage)
								&& TextUtils.equals(newCategory, this.currentClassName)
								&& TextUtils.equals(com.googlecode.eyesfree.utils.b_2.b(event),
								com.googlecode.eyesfree.utils.b_2.b(lastEvent))
								&& Math.abs(event.getEventTime() - lastEvent.getEventTime()) < 300) {
							replaceLastWindowEvent(event);
							return;
						}
					}
					replaceLastWindowEvent(event);

					// Holds the package from before this event, since setLastPackageName below
					// replaces it.
					final String packageName = currentPackage;

					// The lock screen queues a window scan; leaving the sound picker for another
					// package relaunches the app 200 ms later.
					if ("com.elvator.lockscreen.kc".equals(packageName)
							|| TextUtils.equals(newCategory,
							"com.elvator.lockscreen.LockScreenHiddenActivity")) {
						scheduleRefresh();
					} else if (TextUtils.equals("com.android.soundpicker",
							this.currentPackage)) {
						if (!TextUtils.equals(this.currentPackage, newPackageName)) {
							handler.postDelayed(new Runnable() {
								public void run() {
									LaunchHelper.launch(MyAccessibilityService.this);
								}
							}, 200);
						}
					}

					setLastPackageName(newPackageName);

					boolean isSameWindow = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// 判断事件的窗口id是否为活动窗口
						for (AccessibilityWindowInfo window : getWindows()) {
							if (window.getId() == event.getWindowId()) {
								isSameWindow = window.isActive();
								break;
							}
						}
					}

					// The class is recorded as the screen only for the active window and only when
					// it is new and not a layout, dialog or input window; leaving the voice
					// overlay activity ends handling here.
					if (isSameWindow && !newCategory.equals(this.currentClassName)
							&& !"android.widget.FrameLayout".equals(newCategory)
							&& !"android.inputmethodservice.SoftInputWindow".equals(newCategory)
							&& !"android.app.Dialog".equals(newCategory)
							&& !"android.app.SoftInputWindow".equals(newCategory)
							&& !"com.elvator.lockscreen.Desktop".equals(newCategory)
							&& !newCategory.endsWith("Layout")
							) {
						String oldCategory = this.currentClassName;
						setLastScreenName(newCategory);

						if (TextUtils.equals(oldCategory,
								"com.elvator.dmvoice.OverlayActivity")) {
							return;
						}
					}

					if (DEBUG) {
						setEnhancedWebAccessibility(true);
					}

					// 屏幕调暗状态的控制
					if (dimScreenController != null) {
						if ("com.android.packageinstaller.PackageInstallerActivity".equals(this.currentClassName)) {
							dimScreenController.makeTemporaryStateNone();
						} else if (!dimScreenController.isTemporaryState()
								|| !"android.app.AlertDialog".equals(this.currentClassName)) {
							dimScreenController.restoreFromTemporaryStateNone();
						}
					}
				}
			} else if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
				// Text changes from an editable source, or while an editable is focused, stop here
				// and reach no listener.
				boolean isEditable = sEditableFocused;

				if (!isEditable && event.getSource() != null) {
					AccessibilityNodeInfoCompat src = new AccessibilityNodeInfoCompat(event.getSource());
					isEditable = com.googlecode.eyesfree.utils.o.b(src);
					com.googlecode.eyesfree.utils.d_2.a(new AccessibilityNodeInfoCompat[]{src});
				}

				if (isEditable) {
					return;
				}
			} else if (eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
				// A change in the window list queues an immediate scan.
				scheduleRefresh();
			}

			// When no package is known yet, the first event with package and class sets it and
			// informs the controller.
			if (TextUtils.isEmpty(currentPackage) && eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
				CharSequence className = event.getClassName();
				CharSequence packageName = event.getPackageName();
				if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className) && null != appController) {
					setLastPackageName(packageName.toString());
					appController.onPackageChanged(packageName.toString(), className.toString());
				}
			}


			// In compat mode 0, the first source with a view id sets mode 2, and the eleventh
			// source without one sets mode 1.
			if (AccessibilityNodeHelper.compatMode == 0) {
				AccessibilityNodeInfo src = event.getSource();
				if (src != null) {
					if (!TextUtils.isEmpty(src.getViewIdResourceName())) {
						AccessibilityNodeHelper.setCompatMode(2);
					} else if (++eventCount > 10) {
						AccessibilityNodeHelper.setCompatMode(1);
					}
				}
			}

			if (this.isBusy) {
				this.dispatchEvent(event);
				return;
			}

			//当当前服务未打开或闲置状态
			if (!isServiceActive()) {
				return;
			}

			if (accessibilityHelper != null) {
				accessibilityHelper.onAccessibilityEvent(event);
			}

			// Only events that dispatchAccessibilityEvent does not hold back reach the listeners.
			if (!dispatchAccessibilityEvent(event)) {
				if (Build.VERSION.SDK_INT < 14) {
					updateLastEvent(event);
				}
				if (filterWalletEvent(event)) {
					this.dispatchEvent(event);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);

		// Orientation changes are passed on only while ACTIVE.
		if (isServiceActive()) {
			if (orientationMonitor != null)
				orientationMonitor.onConfigurationChanged(configuration);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published before anything else so static helpers and monitors can reach the service
		// during setup.
		MyAccessibilityService.instance = this;
		VoiceService.getInstance().init(this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Stays INACTIVE until onServiceConnected calls registerReceivers.
		setServiceState(ServiceState.INACTIVE);
		this.interceptMode = this.getResources().getConfiguration().touchscreen;
		PromptSpeaker.getInstance().initAccessibility(this);
		preferences = com.googlecode.eyesfree.utils.l.a(this);
		// onDestroy writes 2 to the same key.
		SettingsTable.getInstance().put("TouchExplorationState", Integer.valueOf(1));
		this.appId = AppUtil.getAppId(this, this.getPackageName());
		// The previous handler is kept and called from uncaughtException, so crashes still reach
		// it.
		previousUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		gestureConfig = new GestureMapper();

		CallAnswerHelper.init();
		ToastMsgProvider.ensureInit(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		SettingsTable.getInstance().put("TouchExplorationState", Integer.valueOf(2));
		SettingsTable.getInstance().put("isAccessibilityVolumeEnable",
				Boolean.valueOf(false));
		try {
			this.unregisterReceivers();
		} catch (Exception ignored) {
		}
		SpeakServiceForApp.speakNowToEnd(getString(R.string.note_that_android_i));
		this.setServiceState(ServiceState.INACTIVE);
		SpeakServiceForApp.notifyCallbackR();
		MyAccessibilityService.instance = null;

		ScreenShotter.getInstance().release();
	}
    /**
     * Created on first use by checkHelperReady and used by toggleFlashlight; it is never built in
     * initServices.
     */
    private AccessibilityHelper accessibilityHelper2;

    // 第二个手势未在时限内出现时，按第一个手势单独执行
    private Runnable clearPendingRunnable = () -> {
        // Posted by onGesture with the combined-gesture delay; a second gesture before then
        // removes it.
        int gestureId = pendingIndex;
        if (gestureId != -1) {
            performGesture(gestureId);
            pendingIndex = -1;
        }
    };

    @SuppressLint("NewApi")
	@Override
    protected boolean onGesture(int gestureId) {
      // Handlers run in order, and each one that acts ends the call: swallowed events, granularity
      // menu, full-screen text mode, a pending combined gesture, call keys, slider adjustment, OCR
      // cancel, character browsing, then the configured shortcut.
      if (Build.VERSION.SDK_INT <= 16)
    	  stopFeedback();
      // Gesture ids above 4 play the gesture sound; the four basic swipes do not.
      if(gestureId > 4)
    	  feedbackController.playAuditory(R.id.sounds_gestured);
      if (isSwallowingEvents()) {
        return true;
      }
      
      if (GranularityMenuManager.getInstance().adjustGranularity(this, gestureId)) {
          return true;
      }
      if (isFullScreenTextMode()) {
          fullScreenReadController.onGesture(gestureId);
          return true;
      }
      ShortcutMenuManager.getInstance().closeMenu(instance);

      NavOverlay.hideNav(false);
      
      if (pendingIndex != -1) {
        handler.removeCallbacks(clearPendingRunnable);
        SpeakServiceForApp.speakNow("");

        // The shortcut key is built from the pair (second gesture, first gesture), so each
        // combination has its own setting.
        String settingsKey = gestureConfig.gestureKeyById(gestureId, pendingIndex);
            String shortcut = Config.getInstance().GString(settingsKey, null);
            GestureListItem gestureItem = gestureConfig.createItemWithContext(this, gestureId, shortcut);
            ShortcutHandler.getInstance().executeShortcutWithParam(this, gestureItem.getmFuntions(), gestureItem.getData());
        pendingIndex = -1;
        return true;
      }
      
      // Left and right swipes are offered first to the phone-call handlers.
      if (gestureId == 3 || gestureId == 4) {
    	  if (PhoneCallController.handleCallKeyEvent(instance, gestureId)) {
              return true;
          }
    	  if (NotificationKeyHandler.getInstance().clickCallAnswerOrDecline(this, gestureId == 4)) {
    		  return true;
    	  }
      }
      
      // Mode 0 adjusts sliders with gestures 3 and 4, where 4 means up; other modes use 1 and 2,
      // where 2 means up. Only a cursor of role 10 is adjusted, and it is recycled afterwards.
      if (ModeManager.getInstance().getMode() == 0
    		  ? gestureId == 3 || gestureId == 4 : gestureId == 1 || gestureId == 2) {
    	  AccessibilityNodeInfoCompat cursor = cursorController.getCursor();
    	  try {
    		  if (Role.getRole(cursor) == 10) {
    			  adjustRangeValue((ModeManager.getInstance().getMode() == 0 ? gestureId == 4 : gestureId == 2)
    					  ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN, cursor);
    			  return true;
    		  }
    	  } finally {
    		  d_2.a(new AccessibilityNodeInfoCompat[]{cursor});
    	  }
      }

      ScreenShotter ss = ScreenShotter.getInstance();
      // A left swipe first cancels a running OCR or word recognition.
      if (gestureId == 3 && (ss != null && ss.cancelOcr(true) || ScreenWordsClicker.cancelRecognition())) {
        return true;
      }
      
      //对可编辑组件翻页查看字符
      if (gestureId == 3 || gestureId == 4) {
        // Only a focused, editable, non-empty node that the event queue last focused, with an
        // input-method window showing, is browsed by character.
        AccessibilityNodeInfoCompat editableNode = ProcessorEventQueue.mLastFocusedNode;
        if (editableNode != null && editableNode.isEditable() && !SettingsProvider.isEditCharBrowseDisabled() 
        		&& d_2.r(editableNode) 
        		&& editableNode.isFocused() && !TextUtils.isEmpty(editableNode.getText())
        		&& getWindows().stream().anyMatch(info -> info.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD)) {           
          CharSequence text = editableNode.getText();
          // For "abc" with the selection at 2, a left swipe moves to 1 and speaks the character at
          // index 0; a right swipe moves to 3 and speaks the one at index 2.
          int index = editableNode.getTextSelectionStart();
          index += gestureId == 3 ? -1 : 1;

          if (!TextUtils.isEmpty(text) && index >= 0 && index <= text.length()) {
            Bundle args = new Bundle();
            args.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT,
                AccessibilityNodeInfoCompat.MOVEMENT_GRANULARITY_CHARACTER);
            args.putBoolean(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN, false);
            int action = gestureId == 3 ? AccessibilityNodeInfoCompat.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY
                : AccessibilityNodeInfoCompat.ACTION_NEXT_AT_MOVEMENT_GRANULARITY;
            boolean success = editableNode.performAction(action, args);
            if (success) {
              ignoreEventMask = AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED
                  | AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY;
              handler.postDelayed(() -> ignoreEventMask = 0, 200);
              // A move landing on index 0, a failed move or an out-of-range index all end with the
              // error sound.
              if (index != 0) {
                SpeakServiceForApp.speakNow(PromptSpeaker.getPromptForChar(text.charAt(index - 1)));
                return true;
              }
            }
     
          }
          AppUtils.playEffect(this, AppUtils.EffectType.EFFECT_TYPE_ERROR);
          return true;
        }
      }

      if (Build.VERSION.SDK_INT >= 16) {
        if (Build.VERSION.SDK_INT >= 16 && fullScreenReadController != null) {
            fullScreenReadController.interrupt();
        }
        // A combined gesture parks this id and waits for a second one; the delay is in seconds, so
        // 1.5 gives 1500 ms.
        if (GestureSettings.isCombinedGestureEnabledById(gestureId)) {
        	SpeakServiceForApp.speakNow(getString(R.string.make_the_second_ges));
        	handler.postDelayed(clearPendingRunnable,(long) (GestureSettings.getCombinedGestureDelay() * 1000));
        	pendingIndex = gestureId;
        } else {
          performGesture(gestureId);
        }
      }
      
      return true;
    }
    
    public void openTranslationInput() {
        // Without build info the user is asked to select something; otherwise the translation
        // input screen opens with it.
        TranslationDbHelper.AppInfo info = 
        		AccessibilityNodeHelper.buildResultInfo();
        if (info == null) {
        	SpeakServiceForApp.speakNow(getString(R.string.please_select_the_g_1));
        	return;
        }
        Intent intent = new Intent(MyAccessibilityService.instance, 
                com.elvator.phoneapp.TranslationInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        b.putSerializable("TranslationDBItem", info);
        intent.putExtras(b);
        LaunchHelper.launchIntent(this, intent);
    }

	@Override
	public void onInterrupt() {}
	private long keyPressStartTime = -1;

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Handlers run in a fixed order, and true consumes the key. The finally block runs after
        // every return.
        int keyCode = event.getKeyCode();
        hasPendingClick = false;
        // In the factory test package no key is handled at all.
        if (TextUtils.equals("com.qti.factory", currentPackage)) {
            return false;
        }
        // Key names are spoken on key down but the key is not consumed, so later handlers still
        // see it.
        if ((keyCode == KeyEvent.KEYCODE_F3 || keyCode == KeyEvent.KEYCODE_F2 || keyCode == KeyEvent.KEYCODE_F1
                || keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN
                && Config.getInstance().GBool("FunKeyDownPromptEnable", true)
                && !TextUtils.equals(currentPackage, "com.elvator.lockscreen.kc")) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                SpeakServiceForApp.speakNow(getString(R.string.key_del_name));
                break;
            case KeyEvent.KEYCODE_F1:
                SpeakServiceForApp.speakNow(getString(R.string.key_f1_name));
                break;
            case KeyEvent.KEYCODE_F2:
                SpeakServiceForApp.speakNow(getString(R.string.key_f2_name));
                break;
            case KeyEvent.KEYCODE_F3:
                SpeakServiceForApp.speakNow(getString(R.string.key_f3_name));
                break;
            default:
                break;
            }
        }
        if ((keyCode == KeyEvent.KEYCODE_ENDCALL || keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_CALL)
                && CommonUtils.supportsCallKeys()) {
            // Releasing CALL in under 1000 ms while the call state is 2 sends the verification
            // broadcast; NotificationKeyHandler may then consume the key.
            if (KeyEvent.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_CALL
                    && PhoneCallController.getCallState() == 2
                    && event.getEventTime() - event.getDownTime() < 1000) {
                Intent intent = new Intent("com.elvator.phonepackage.send.incall.vcode");
                intent.setPackage("com.elvator.phonepackage.kc");
                sendBroadcast(intent);
            }
            if (NotificationKeyHandler.getInstance().handleCallKey(this, event)) {
                return true;
            }
        }
        // F2 is never consumed here: down in WeChat posts the hold-to-talk task 1000 ms later, and
        // up releases a held center key.
        if (keyCode == KeyEvent.KEYCODE_F2 && CommonUtils.supportsF2Key()) {
            handler.removeCallbacks(talkbackButtonTask);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (TextUtils.equals("com.tencent.mm", getLastPackageName())) {
                    handler.postDelayed(talkbackButtonTask, 1000);
                }
            } else if (cursorController.isKeyPressed()) {
                cursorController.onCenterKeyRelease();
            }
        }
        // 闹钟界面中音量键用于停止闹铃
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && (TextUtils.equals(currentClassName, "com.elvator.clock.TimeScheduleAlarmActivity")
                || TextUtils.equals(currentClassName, "com.elvator.clock.AlarmActivity"))) {
            // Down stops the alarm media and up sends the other clock action; both are consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent intent = new Intent("com.elvator.clock.media.stop");
                intent.setPackage("com.elvator.phoneapp.kc");
                sendBroadcast(intent);
            } else {
                sendBroadcastAction("com.elvator.clock.a");
            }
            return true;
        }
        // During a call the dialer's key handler goes first; elsewhere CALL released in call state
        // 1 dismisses the call notification and answers, and CALL up is consumed in any non-idle
        // state.
        if (PhoneCallController.getCallState() != 0) {
            if (TextUtils.equals(currentPackage, "com.android.dialer")) {
                if (DialerKeyHandler.getInstance(this).onKeyEvent(keyCode, event)) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_CALL && event.getAction() == KeyEvent.ACTION_UP) {
                if (PhoneCallController.getCallState() == 1) {
                    DMNotificationListenerService.dismissCallNotification();
                    currentPackage = "com.android.dialer";
                    CallAnswerHelper.instance.answerCall(this);
                }
                return true;
            }
        }
        // While the keyboard guide setting is 1, every later key passes to the system.
        if (Settings.System.getInt(getContentResolver(), "dm.keyboard.guide", 0) == 1) {
            return false;
        }
        if (ShortcutMenuManager.getInstance().isShowing()) {
            return ShortcutMenuManager.getInstance().onKeyEvent(this, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && DMVoiceService.isBusy()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                DMVoiceService.cancelOngoing();
            }
            return true;
        }
        // With an input method showing, the up event presses back once, or twice unless single
        // back is set; the down event is consumed too so the pair stays together.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_APP_SWITCH)
                && NotificationKeyHandler.getInstance().isInputMethodShowing(this)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                instance.performGlobalAction(GLOBAL_ACTION_BACK);
                if (!SettingsProvider.isSingleBackEnabled()) {
                    instance.performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }
            return true;
        }
        // 丢弃短时间内重复的按键
        if (CommonUtils.needsKeyDebounce() && !CommonUtils.isDedicatedDevice()) {
            // A key whose down time is within 200 ms of the last released same key is dropped:
            // after a release with down time 1000, down time 1150 is dropped and 1250 handled.
            if (keyCode == lastKeyCode && event.getDownTime() - lastKeyDownTime < 200) {
                return true;
            }
            if (KeyEvent.ACTION_UP == event.getAction()) {
                lastKeyDownTime = event.getDownTime();
                lastKeyCode = keyCode;
            }
        }
        try {
            // With a Bluetooth headset connected, media keys go to the music app on key up: next
            // and previous use playnext with isNext 0 for next and 1 for previous, and play or
            // pause uses quickstart.
            if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
                    && BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)
                    == BluetoothProfile.STATE_CONNECTED) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    Intent intent = new Intent();
                    intent.setPackage("com.elvator.music.kc");
                    if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
                            && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        intent.setAction("com.elvator.dmvoice.playnext");
                        intent.putExtra("isNext", keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ? 0 : 1);
                    } else {
                        intent.setAction("com.elvator.music.quickstart");
                    }
                    startService(intent);
                }
                return true;
            }
            // On devices without a keyboard, only volume keys go further; other keys are not
            // consumed.
            if (!CommonUtils.isKeyboardDevice() && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                AccessibilityNodeInfoCompat cursor = cursorController.getCursor();
                try {
                    if (Role.getRole(cursor) == 10) {
                        // 短按音量键调节滑块
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyPressState = new KeyPressState();
                            keyPressState.startTime = event.getEventTime();
                            keyPressState.endTime = event.getEventTime();
                            keyPressState.active = true;
                        } else {
                            if (keyPressState != null) {
                                keyPressState.active = false;
                                keyPressState.endTime = event.getEventTime();
                                if (keyPressState != null && !keyPressState.active
                                        && keyPressState.endTime - keyPressState.startTime < 1000) {
                                    adjustRangeValue(keyCode, cursor);
                                }
                            }
                            keyPressState = null;
                        }
                        return true;
                    }
                } finally {
                    d_2.a(new AccessibilityNodeInfoCompat[]{cursor});
                }
            }
            if (VolumeKeyHandler.getInstance().onKeyEvent(event, audioManager)) {
                return true;
            }
            // CALL and F3 start a 5000 ms window in which D-pad directions pass to the app.
            if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_F3) {
                isFocusLocked = true;
                keyPressStartTime = System.currentTimeMillis();
            }
            if (!isNavigationKey(keyCode)) {
                return super.onKeyEvent(event);
            }
            // Key up of center or enter releases the center key through the cursor controller
            // while focus navigation is on; other key ups go to the superclass.
            if (KeyEvent.ACTION_UP == event.getAction()) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                        && isFocusNavigationEnabled()) {
                    cursorController.onCenterKeyReleaseInternal(event);
                    return true;
                }
                return super.onKeyEvent(event);
            }
            if (instance == null || !isFocusNavigationEnabled()) {
                return super.onKeyEvent(event);
            }
            // Up and down move focus; left and right send swipes to the daemon, left from (160,
            // 160) to (160, 320) and right the reverse.
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                boolean consume;
                if (isFocusLocked && System.currentTimeMillis() - keyPressStartTime < 5000) {
                    consume = false;
                } else {
                    consume = true;
                }
                if (consume) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        moveFocus(1);
                        return consume;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        moveFocus(2);
                        return consume;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        CursorController.sendSwipeToDeamon(160, 160, 160, 320);
                        return consume;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        CursorController.sendSwipeToDeamon(160, 320, 160, 160);
                    }
                }
                return consume;
            }
            // Center key down presses at once and starts the repeater, which repeats presses from
            // about 2000 ms while held.
            cursorController.onCenterKeyPressedInternal();
            centerKeyRepeatCount = 0;
            handler.postDelayed(centerKeyRepeater, centerKeyDelay);
            return true;
        } finally {
            // Runs for every key: non-volume keys drop the press record, and any key up stops the
            // repeater and focusParentTask, resets the pressed state, and ends the focus lock
            // unless CALL or F3 itself was released.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                keyPressState = null;
            }
            if (KeyEvent.ACTION_UP == event.getAction()) {
                centerKeyCount = 0;
                handler.removeCallbacks(centerKeyRepeater);
                handler.removeCallbacks(focusParentTask);
                if (keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_F3) {
                    isFocusLocked = false;
                }
                cursorController.resetKeyPressed();
            }
        }
    }

    /**
     * Sends a broadcast with only this action to this app, as the key handling above does for its
     * other actions.
     */
    private void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        // Restricted to this app's own package.
        intent.setPackage("com.elvator.phoneapp.kc");
        sendBroadcast(intent);
    }

    /**
     * D-pad keys move and click the screen reader's focus only while touch exploration is on;
     * otherwise they go to the app, which then handles them itself.
     */
    private boolean isFocusNavigationEnabled() {
        // Focus navigation follows the touch exploration state through isTouchExplorationEnabled.
        return isTouchExplorationEnabled();
    }

    /**
     * Moves the screen reader's focus for the D-pad: 1 (up) to the previous item and 2 (down) to
     * the next, the same codes as the swipe up and down gestures.
     */
    private void moveFocus(int direction) {
        // Any value other than 1 moves to the next item.
        if (direction == 1) {
            cursorController.previous(true, true);
        } else {
            cursorController.next(true, true);
        }
    }

    @Override
    protected void onServiceConnected() {
        // Dedicated devices skip the connect notice during the first 300000 ms after boot;
        // initServices runs before registerReceivers because registration needs the monitors it
        // creates.
        if (NavOverlay.isNavShowing()) {
            SpeakServiceForApp.speakNowMinor(getString(R.string.congratulations_no));
        } else if (!CommonUtils.isDedicatedDevice() || SystemClock.elapsedRealtime() > 300000) {
            SpeakServiceForApp.speakNowMinor(getString(R.string.note_that_android_i_1));
        }
        startService(IntentFactory.createServiceIntent());
        initServices();
        registerReceivers();
    }
	
    public void stopFeedback() {
    	// Also stops full-screen reading, then interrupts speech and mapped feedback when they
    	// exist.
    	if (cursorController != null) {
    		AccessibilityNodeInfoCompat cursor = cursorController.getCursor();
            if (cursor != null && o.b(cursor))
            	o.a(cursor, -3);
        }
        stopFullScreenRead();
        if (speechController != null) {
            speechController.interrupt();
        }
        if (feedbackController != null) {
            feedbackController.interrupt();
        }
    }

    public boolean isKeyHandled() {
        // Reports hasPendingClick, which key events and touch ends clear.
        return hasPendingClick;
    }

    public boolean isFullScreenReadActive() {
		return fullScreenReadController != null && fullScreenReadController.isActive();
	}
    
    public boolean isFullScreenTextMode() {
   	 // True while the full-screen reader is in collection text or keyword search mode; onGesture
   	 // then sends every gesture to it.
   	 return fullScreenReadController != null && (fullScreenReadController.isInCollectionTextMode() || 
                fullScreenReadController.isSearchKeyword());
    }
    
    public boolean isDimEnabled() {
        return dimScreenController != null && dimScreenController.isDimmingEnabled();
    }
    
    @Override
    @SuppressLint("SdCardPath")
	public void uncaughtException(Thread t, Throwable e) {
        // Appends a timestamp, the version label with appId and the stack trace to a file on
        // external storage, shuts down the dim controller, then passes the crash on to the
        // previous handler.
        try {
            PrintWriter pw = new PrintWriter(new FileWriter("/sdcard/触摸浏览丢失.txt", true));
            pw.println(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new java.util.Date()));
            pw.println(getString(R.string.version_number) + appId);
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (dimScreenController != null) {
            dimScreenController.shutdown();
        }
        if (previousUncaughtHandler != null) {
            previousUncaughtHandler.uncaughtException(t, e);
        }
    }
    
    private Thread.UncaughtExceptionHandler previousUncaughtHandler;

    public boolean checkHelperReady() { 
    	// Creates the helper on first use and returns its ready state.
    	if (accessibilityHelper2 == null) {
    		accessibilityHelper2 = new AccessibilityHelper(this);
    	}
        return accessibilityHelper2.isReady(); 
    }
	
	public boolean isCurrentPackageWhitelisted() {
		// Uses appController without a check, so it needs initServices to have run.
		return appController.isGrantedApp(currentPackage);
	}
	
	public boolean isMobileDataEnabled() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// 不建议使用@hide方法，需改进
			Method method = TelephonyManager.class.getMethod("getDataEnabled");
			// Any failure of the reflective call, including a missing method, reports false.
			return (Boolean) method.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean isBluetoothEnabled() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Uses the default adapter directly; devices without Bluetooth have none.
		return mBluetoothAdapter.isEnabled();
	}
	
	public boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network provider is enabled.
		return gps || network;
	}


}
