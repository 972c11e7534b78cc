package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.TextReader;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.shortcut.bean.STFuntions;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;
import core.accessibility.node.focus.util.InputFocusFinder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService
        implements Thread.UncaughtExceptionHandler {

    private static final boolean DEBUG;

    /** 单例服务实例 */
    public static MyAccessibilityService instance;

    /** 活动窗口的包名 */
    private static String currentPackage;

    private AccessibilityEvent lastEvent2;

    public long lastEventTime;

    private int lastState;

    private EventNodeCache accessibilityHelper;

    public TouchExplorationManager appController;

    public CursorController cursorController;

    private BatteryMonitor batteryMonitor;

    private DimScreenAndTouchSwitchControllerApp dimScreenController;

    private MappedFeedbackController feedbackController;

    private FullScreenReadController fullScreenReadController;

    public ProcessorEventQueue eventQueue;

    private HomeKeyMonitor homeKeyMonitor;

    /** 辅助服务监听的事件列表 */
    private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();

    private int pendingIndex = -1;
    private int eventCount = 0;
    private int pendingFocusCount = 0;

    private boolean isLocked = false;

    private CountDownLatch latch = null;

    private String lastSpokenText = null;

    private int lastGestureId = -1;

    private boolean hasSpokenHint = false;

    /**
     * Runs a deferred gesture at most once, then resets pendingIndex to -1, its "none" value.
     */
    private Runnable clearPendingRunnable = () -> {
        if (pendingIndex != -1) {
            performGesture(pendingIndex);
            pendingIndex = -1;
        }
    };
    private long lastClickTime = 0;
    private long lastClickTime2 = -1;

    private long lastFocusNodeId = -1;
    private int lastAction = -1;
    private long lastActionTime = -1;
    private int pressCount = 0;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler();

    private boolean pendingFlag = false;

    /**
     * 服务的三种状态：未激活、已激活、已挂起。
     */
    public enum ServiceState {
        INACTIVE, ACTIVE, SUSPEND
    }

    /** 查找挂断或拒接按钮并点击 */
    public boolean hangUpOrReject() {
        AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(instance);
        // Returns the first match in depth-first order for either keyword. The copy is recycled
        // together with root at the end.
        AccessibilityNodeInfoCompat target = findNodeContaining(root,
                getString(R.string.hang_up), getString(R.string.reject));
        boolean performed;
        if (target != null) {
            if (TextUtils.equals(target.getClassName(), "android.widget.Button")
                    || TextUtils.equals(target.getClassName(), "android.widget.ImageButton")) {
                // Below API 29 the node's own click is used. From 29 on, a dispatched click on the
                // node is reported as success without waiting for it.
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
                    // The bounds are copied into a Rect now because target is recycled at the end
                    // of this method, before the delayed tap runs 300 ms later.
                    Rect rect = new Rect();
                    target.getBoundsInScreen(rect);
                    handler.postDelayed(
                            () -> GestureDispatcher.getInstance().tap(rect.centerX(), rect.centerY()), 300L);
                    performed = true;
                }
            } else if (TextUtils.equals(target.getClassName(),
                    "com.android.incallui.widget.multiwaveview.TargetDrawable")
                    && Build.VERSION.SDK_INT >= 24) {
                // 从控件中心滑向挂断目标
                AccessibilityNodeInfoCompat parent = target.getParent();
                // Both rects are read before posting. The parent is recycled immediately and
                // target at the end, so the swipe uses only the copied coordinates. It starts
                // after 500 ms and lasts 200 ms.
                Rect from = new Rect();
                parent.getBoundsInScreen(from);
                AccessibilityNodeInfoUtils.recycleNodes(parent);
                Rect to = new Rect();
                target.getBoundsInScreen(to);
                handler.postDelayed(() -> GestureDispatcher.getInstance().swipe(from.centerX(), from.centerY(),
                        to.centerX(), to.centerY(), 200L), 500L);
                performed = true;
            } else {
                // The package name is captured so the delayed check can tell whether the click
                // changed the foreground window.
                performed = target.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                String before = getLastPackageName();
                if (TextUtils.equals(target.getClassName(), "android.widget.ImageView")
                        && Build.VERSION.SDK_INT >= 24) {
                    Rect rect = new Rect();
                    target.getBoundsInScreen(rect);
                    // 界面未变化时向上滑动
                    handler.postDelayed(() -> {
                        if (TextUtils.equals(before, getLastPackageName())) {
                            // The swipe ends at half the centre's screen y, not at the top of the
                            // view. A centre at (540, 1800) swipes to (540, 900) over 500 ms. For
                            // ImageView targets, performed becomes true even if the click failed.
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
        AccessibilityNodeInfoUtils.recycleNodes(root, target);
        return performed;
    }

    public void dimScreen() {
        setScreenDimmed(true);
    }

    public void resumeService() {
        // Acts only on the transition from a non-active state. Calling it again while active does
        // nothing.
        if (!isServiceActive()) {
            setServiceState(ServiceState.ACTIVE);
            if (appController != null) {
                try {
                    AccessibilityNodeInfo root = getRootInActiveWindow();
                    if (root != null) {
                        // If there is no root, no package name, or the lookup throws,
                        // currentPackage keeps its previous value, which may still be null on
                        // first use.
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
        // At most two passes. The first searches for a send button; if nothing was clicked, the
        // input field is targeted and the search runs once more.
        for (int attempt = 0; attempt < 2; attempt++) {
            List<AccessibilityNodeInfoCompat> buttons = new LinkedList<>();
            collectSendButtons(null, buttons);
            boolean clicked;
            if (!buttons.isEmpty()) {
                // The last matching button in collection order is taken.
                AccessibilityNodeInfoCompat button = buttons.get(buttons.size() - 1);
                if (button != null) {
                    if (TextUtils.equals("android.widget.TextView", button.getClassName())) {
                        AccessibilityNodeInfoCompat parent = button.getParent();
                        // A TextView that is its parent's only child is clicked through the
                        // parent. Otherwise the text view itself is clicked.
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
            // All collected nodes are recycled on every pass, whether or not a click happened.
            AccessibilityNodeInfoUtils.recycleNodes(buttons);
            if (clicked) {
                EffectPlayer.playEffect(this, EffectPlayer.EffectType.EFFECT_SEND);
                break;
            }
            // This descriptor targets an EditText from the root. If acting on it fails, a second
            // search would find the same state, so the loop ends.
            String wndInfoJson = "{\"childCount\":0,\"className\":\"android.widget.EditText\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,}";
            if (!AccessibilityNodeHelper.performActionOnRoot(wndInfoJson, true)) {
                break;
            }
        }
    }

    public void performGestureOnFocus() {
        // The found node is recycled after the gesture. When nothing has focus, a spoken prompt
        // asks for a focus to be chosen.
        AccessibilityNodeInfoCompat focused = AccessibilityNodeHelper.findAccessibilityFocus();
        if (focused != null) {
            GestureDispatcher.getInstance().performGestureOnNode(focused);
            AccessibilityNodeInfoUtils.recycleNodes(focused);
        } else {
            SpeakServiceForApp.speak(getString(R.string.please_select_a_foc_1));
        }
    }

    /** 执行单个任务，成功返回0，失败返回-1 */
    public int executeTask(SingleTask task) {
        // A null task also yields -1.
        int result = -1;
        if (task != null) {
            boolean success;
            try {
                // The switch is on the ordinal of TaskType, so each case number depends on the
                // order in which its constants are declared. Inserting or reordering constants
                // silently maps tasks to different cases. Ordinals not listed here fall to default
                // and report failure.
                switch (task.getType().ordinal()) {
                    case 0:
                        performDefaultTask();
                        success = true;
                        break;
                    case 1:
                        success = performGlobalAction(GLOBAL_ACTION_BACK);
                        break;
                    case 2:
                        success = runCmdNode(JSON.parseObject(task.getParameter(), CmdNode.class));
                        break;
                    case 4:
                        success = performGlobalAction(GLOBAL_ACTION_RECENTS);
                        break;
                    case 7:
                        success = checkAllNodesMatch(JSON.parseObject(task.getParameter(), CmdNode.class));
                        break;
                    // This polls until a match or until the budget runs out, and it sleeps before
                    // every check. At least one check therefore runs even with a zero timeout.
                    // With msTimeout 1200 the budget goes 700, 200, -300, which gives three checks
                    // over about 1.5 s. The calling thread is blocked the whole time.
                    case 10: {
                        CmdNode node = JSON.parseObject(task.getParameter(), CmdNode.class);
                        long timeout = node.getMsTimeout();
                        success = false;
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
                    // Same polling scheme as above, with clickIfChecked as the test.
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
                    // Only one wait may be pending. While latch is non-null, a second wait task
                    // fails at once instead of replacing it. Success means the latch was counted
                    // down before getDelayAfterRun() milliseconds passed; a timeout or an
                    // interrupt gives false.
                    case 12:
                    case 24:
                        if (latch == null) {
                            long delay = task.getDelayAfterRun();
                            // For waitingForActivityUntilTimeout the parameter is kept as text;
                            // for the other type it is parsed as a gesture id. A non-numeric
                            // parameter there throws, and the outer catch turns that into failure.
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
                            // These are reset on every outcome, so the next wait starts clean and
                            // lastGestureId is back at its -1 "none" value.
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
                            success = runCmdNodes(nodes);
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
                        // A missing root or focus throws inside the try and becomes false. The
                        // finally block recycles whatever was obtained.
                        try {
                            root = InputFocusFinder.getRootNode(instance);
                            focused = root.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
                            int action = Integer.valueOf(task.getParameter());
                            // For a long-click on a TextView in the package named here that
                            // advertises long-click, a dispatched gesture is used instead of the
                            // node action.
                            if (action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK
                                    && Build.VERSION.SDK_INT >= 24
                                    && TextUtils.equals(focused.getPackageName(), "com.tencent.mm")
                                    && TextUtils.equals(focused.getClassName(), "android.widget.TextView")
                                    && AccessibilityNodeInfoUtils.supportsAnyAction(focused,
                                    AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)) {
                                GestureDispatcher.getInstance().longClickNode(focused);
                                success = true;
                            } else {
                                success = focused.performAction(action);
                            }
                            // Gestures need API 24. When the node action fails, click and
                            // long-click fall back to a gesture on the node. They count as success
                            // without confirming that the gesture landed.
                            if (!success && Build.VERSION.SDK_INT >= 24) {
                                if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
                                    GestureDispatcher.getInstance().clickNode(focused);
                                    success = true;
                                } else if (action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK) {
                                    GestureDispatcher.getInstance().longClickNode(focused);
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
                        OpenNotifycationBarHelper.open(instance);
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

    public int executeTask(String json, CommandCallback callback) {
        return executeTask(JSON.parseObject(json, SingleTask.class));
    }

    public int requestTouchExploration(boolean enable, CommandCallback callback) {
        TouchExplorationManager controller = appController;
        // -1 signals that no touch-exploration controller exists yet.
        if (controller != null) {
            return controller.requestTouchExploration(enable, callback);
        }
        return -1;
    }

    /** 递归查找文本或描述包含任一关键字的节点 */
    AccessibilityNodeInfoCompat findNodeContaining(AccessibilityNodeInfoCompat node, String... keywords) {
        // The search is depth-first pre-order: a node is tested before its children, so an
        // ancestor whose text contains a keyword wins over its descendants. It returns an obtained
        // copy that the caller must recycle, or null when nothing matches or the keyword list is
        // empty.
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
                    // Each child is recycled after its subtree is searched. A match survives
                    // because it is a separate copy.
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

    /**
     * Each call cancels the pending scan and restarts the 100 ms delay. A burst of calls therefore
     * yields one scan, 100 ms after the last call.
     */
    public void scheduleWindowScan() {
        handler.removeCallbacks(scanWindowsTask);
        handler.postDelayed(scanWindowsTask, 100L);
    }

    /** 处理快捷键 */
    public void handleShortcut(int code) {
        // Leaving voice-closed mode consumes the key, so no shortcut runs on that press.
        if (exitVoiceClosedMode()) {
            return;
        }
        // With this setting on (the default is true), the granularity menu gets the first chance
        // to consume any key.
        if (Config.getInstance().GBool("DisableGranularityAnyKey", true)
                && GranularityMenuManager.getInstance().consumeAnyKey(true)) {
            return;
        }
        switch (code) {
            case 1:
                sendRevertCounterBroadcast(0);
                return;
            case 3:
                runShortcut3();
                return;
            case 4:
                runShortcut4();
                return;
            case 5:
                runShortcut5();
                return;
            case 6:
                runShortcut6();
                return;
            case 7:
                runShortcut7();
                return;
            case 8:
                runShortcut8();
                return;
            case 9:
                runShortcut9();
                return;
            case 10:
                requestScreenDimState(6);
                return;
            case 11:
                OpenNotifycationBarHelper.open(this);
                return;
            case 15:
                runShortcut15();
                return;
            case 16:
                runShortcut16();
                return;
            case 17:
                runShortcut17();
                return;
            case 18:
                ShortcutHandler.getInstance().execute(this, STFuntions.SHOW_RECENTS);
                return;
            case 19:
                ShortcutHandler.getInstance().execute(this, STFuntions.IMAGE_REMARKS);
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
                // In whitelisted packages, the extracted screen text is read by TextReader instead
                // of the full-screen read controller.
                if (isCurrentPackageWhitelisted()) {
                    String text = ScreenTextExtractor.extract(this);
                    TextReader.getInstance().read(text);
                    return;
                }
                getFullScreenReadController().startReading(true);
                return;
            case 25:
            case 35:
                // In whitelisted packages this shortcut does nothing.
                if (!isCurrentPackageWhitelisted()) {
                    getFullScreenReadController().startReading(false);
                }
                return;
            case 26:
                ShortcutHandler.getInstance().execute(this, STFuntions.SCREENSHOTS_AND_SHARE);
                return;
            case 31:
                switchFunction(STFuntions.SWITCH_ONOFF_DATA_NETWORK);
                return;
            case 32:
                runShortcut32();
                return;
            case 33:
                runShortcut33();
                return;
            case 36:
                runShortcut36();
                return;
            case 37:
                runShortcut37();
                return;
            case 40:
                runShortcut40();
                return;
            case 43:
                runShortcut43();
                return;
            case 44:
                runShortcut44();
                return;
            case 45:
                runShortcut45();
                return;
            case 46:
                switchFunction(STFuntions.SWITCH_ONOFF_LOCATION_SERVICE);
                return;
            case 49:
                runShortcut49();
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
                    // The key code is forwarded to the radio service as the "shortcut" extra. If
                    // starting the service fails, the error is only logged.
                    Intent intent = new Intent("com.elvator.fmradio.action.shortcut");
                    intent.setClassName("com.elvator.fmradio", "com.caf.fmradio.FMRadioService");
                    intent.putExtra("shortcut", code);
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 55:
                runShortcut55(false);
                return;
            case 57:
                runShortcut57();
                return;
            case 58:
                runShortcut58();
                return;
            case 61:
                ShortcutMenuManager.getInstance().show(this);
                return;
            case 62:
                ShortcutHandler.getInstance().toggleSetting("ThirdAppHandUpActivation", false,
                        getString(R.string.raise_hand_activati));
                return;
            case 63:
                ShortcutHandler.getInstance().toggleSetting("ContentChangedPromptEnable", true,
                        getString(R.string.read_aloud_with_cha));
                return;
            case 66:
                ShortcutHandler.getInstance().execute(this, STFuntions.SWITCH_ONOFF_SUPER_READING);
                return;
            // Unknown codes are ignored.
            default:
                return;
        }
    }
}
