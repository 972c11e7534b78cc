/*
 * Turns hardware volume-key and voice-key presses into volume steps, page navigation, and single,
 * double and long-press commands, with every delay run as a Runnable on one Handler. onKeyEvent
 * has to run before anything else, because it stores the AudioManager that the step and mode
 * helpers read. On key down, a ticker counts the hold every 75 ms (100 ms for the voice key). Past
 * its limit, startLongPress records a code and type, and the next release sends them through
 * dispatchKeyToService. On release, a second press within 300 ms is a double press; otherwise a
 * volume step is posted 300 ms later and is cancelled if that second press comes. A camera
 * availability callback and a set of activity names decide when keys are left to the system.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telvemex.soundrecorder.http.HttpMethods;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.speakmanager.VoiceManager;
import com.elvator.shortcut.bean.STFuntions;
import com.google.android.marvin.talkback.MappedFeedbackController;

import java.util.HashSet;
import java.util.Set;

public class VolumeKeyHandler
{
    /**
     * Created when the class loads, so the constructor runs once, registering the camera callback
     * and reading the long-press prompt flag.
     */
    private static VolumeKeyHandler instance = new VolumeKeyHandler();
    /**
     * Action of the broadcast sent when volume down is double-pressed during an active call.
     */
    public static String volumeDownDbclickAction = "com.elvator.action.volumedown_dbclick";

    /**
     * Not set by the constructor; onKeyEvent stores it on every call, and adjustVolumeStep and
     * isCallOrRingMode read it, so they rely on onKeyEvent having run first.
     */
    private AudioManager audioManager;
    /**
     * Wall-clock time of the last volume step, used to keep the chosen stream for 3 s and by
     * isRecentVolumeAdjust.
     */
    private long lastVolumeKeyTime; // 上次音量键事件时间
    /**
     * new Handler() binds to the looper of the thread that first loads this class; every posted
     * delay and the camera callback run on it.
     */
    private Handler handler = new Handler();
    /**
     * -1 until the first step, which always picks a stream because lastVolumeKeyTime starts at 0
     * and the gap is then far over 3 s.
     */
    private int streamType = -1;

    // 正在使用中的摄像头（非锁屏状态下）
    private final Set<String> camerasInUse = new HashSet<>();
    // 这些界面中音量键交由系统处理
    private final Set<String> excludedActivities = new HashSet<>();
    /**
     * The step Runnables are posted 300 ms after a release and removed when another release of the
     * same key comes sooner, so one single press gives one step.
     */
    private Runnable volumeUpStepRunnable = new Runnable() {
        public void run() {
            adjustVolumeStep(AudioManager.ADJUST_RAISE);
        }
    };
    private Runnable volumeDownStepRunnable = new Runnable() {
        public void run() {
            adjustVolumeStep(AudioManager.ADJUST_LOWER);
        }
    };
    /**
     * Reposts itself every 75 ms while its tick returns true; the first tick runs at once with
     * count 1, so count 11 at about 750 ms fires the long press and stops the loop.
     */
    private Runnable volumeUpRepeatRunnable = new Runnable() {
        public void run() {
            if (tickVolumeUpHold()) {
                handler.postDelayed(this, 75);
            }
        }
    };
    /**
     * Same 75 ms loop for the down-hold counter, which onKeyEvent starts for the volume up key.
     */
    private Runnable volumeDownRepeatRunnable = new Runnable() {
        public void run() {
            if (tickVolumeDownHold()) {
                handler.postDelayed(this, 75);
            }
        }
    };
    /**
     * Voice-key loop at 100 ms per tick; count 21 is reached about 2 s after key down.
     */
    private Runnable voiceRepeatRunnable = new Runnable() {
        public void run() {
            if (tickVoiceHold()) {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Event times of the last single release for each key; -1 means no first press is waiting, so
     * the next release can't form a double press.
     */
    private long lastVolumeUpTime = -1L;
    private long lastVolumeDownTime = -1L;
    /**
     * volumeDownHoldCount and volumeDownLongFired are driven by the ticker posted for the volume
     * up key, and the up counters by the one posted for volume down.
     */
    private int volumeDownHoldCount = 0;
    private int volumeUpHoldCount = 0;
    private int voiceHoldCount = 0;
    private boolean volumeDownLongFired = false;
    private boolean volumeUpLongFired = false;
    private boolean voiceLongFired = false;
    /**
     * Written only by isRapidRepeat, and only when it returns true.
     */
    private long lastKeyEventTime = 0L;
    /**
     * Code and type stored by startLongPress and sent once by dispatchKeyToService on the next
     * release while longPressActive is true.
     */
    private int longPressCode = -1;
    private int longPressType = -1;
    private boolean longPressActive = false;
    /**
     * Starts from the stored setting and is stored as false after the first long press, so the
     * spoken hint is given only once, even across restarts.
     */
    private boolean showLongPressPrompt;

    @SuppressLint("NewApi")
    private VolumeKeyHandler() {
        showLongPressPrompt = Config.getInstance().GBool("LONG_PRESSED_PROMPT", true);
        // Camera tracking is registered only on API levels above 21; on older versions
        // camerasInUse stays empty.
        if (Build.VERSION.SDK_INT > 21) {
            final CameraManager cm = (CameraManager) PhoneApp.instance.getSystemService(Context.CAMERA_SERVICE);
            final KeyguardManager km = (KeyguardManager) PhoneApp.instance.getSystemService(Context.KEYGUARD_SERVICE);
            cm.registerAvailabilityCallback(new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    VolumeKeyHandler.this.camerasInUse.remove(cameraId);
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    // A camera taken while the keyguard restricts input is not recorded, but
                    // becoming available removes its id either way.
                    if (!km.inKeyguardRestrictedInputMode()) {
                        VolumeKeyHandler.this.camerasInUse.add(cameraId);
                    }
                }
            }, handler);
        }
        excludedActivities.add("com.elvator.rmbread.CaptureActivity");
        excludedActivities.add("com.elvator.rmbread.ocr.fragment.OCRCameraActivity");
        excludedActivities.add("com.elvator.rmbread.face.FaceDetectActivity");
        excludedActivities.add("com.elvator.editor.TeleprompterActivity");
    }

    public static VolumeKeyHandler getInstance() {
        return instance;
    }

    @SuppressLint("InlinedApi")
    private void adjustVolumeStep(int direction) {
        // Outside an active call, MODE_IN_COMMUNICATION also sends the step to the voice-call
        // stream; otherwise the key either pages the full-screen reader or steps a chosen stream.
        if (!PhoneCallController.isCallActive()) {
            int mode = audioManager.getMode();
            if (mode != AudioManager.MODE_IN_COMMUNICATION) {
                MyAccessibilityService mas = MyAccessibilityService.instance;
                if (mas != null && mas.isSwallowingEvents()) { // 全屏朗读时，音量键用于翻页
                    // Reading stops before navigating; volume up moves backward and volume down
                    // moves forward.
                    mas.stopFullScreenRead();
                    if (direction == AudioManager.ADJUST_RAISE) {
                        ShortcutHandler.getInstance().executeShortcut(mas, STFuntions.NAVIGATE_BACKWARD);
                    } else {
                        ShortcutHandler.getInstance().executeShortcut(mas, STFuntions.NAVIGATE_FORWARD);
                    }
                } else { // 非全屏朗读下，使用系统音量调整
                    long curr = System.currentTimeMillis();
                    // Within 3 s of the previous step the earlier stream is reused, so a run of
                    // presses keeps stepping the same stream even if speech ends in between.
                    if (Math.abs(lastVolumeKeyTime - curr) > 3000L) {//如果上次按音量键与此次按超过三秒
                        // 默认调整媒体音量，可在配置中改为铃声音量
                        streamType = Config.getInstance().GBool("adjust_stream_ring_with_key", false) ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC;
                        // When the stream is chosen, active music always selects STREAM_MUSIC.
                        // Otherwise, speech playing now or ended less than 2 s ago selects the
                        // accessibility stream or music, by isServiceVolumeEnabled; with no recent
                        // speech the configured ring or music stream stays.
                        if (!audioManager.isMusicActive()) {
                            boolean isNotificationOrVoicePlay = SpeakServiceForApp.isAnySpeaking() ||
                                    (SystemClock.elapsedRealtime() - VoiceManager.getLastSpeakEndTime()) < 2000;
                            if (isNotificationOrVoicePlay) {
                                if (MyAccessibilityService.isServiceVolumeEnabled()) {
                                    streamType = AudioManager.STREAM_ACCESSIBILITY;
                                } else {
                                    streamType = AudioManager.STREAM_MUSIC;
                                }
                            }
                        } else {
                            streamType = AudioManager.STREAM_MUSIC;
                        }
                    }
                    adjustStreamVolume(direction, streamType);
                    // The time is saved after every step, so the 3 s window counts from the latest
                    // press, not from the first of a run.
                    lastVolumeKeyTime = curr;
                }
            } else {
                adjustStreamVolume(direction, AudioManager.STREAM_VOICE_CALL);
            }
        } else {//通话状态时
            adjustStreamVolume(direction, AudioManager.STREAM_VOICE_CALL);
        }
    }

    private boolean isCallOrRingMode() {
        // An active call gives false even while the audio mode is ringtone or communication.
        if (PhoneCallController.isCallActive()) {
            return false;
        }
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * Example: a step 1500 ms ago gives true, one 2500 ms ago gives false; Math.abs also accepts a
     * clock set back.
     */
    public boolean isRecentVolumeAdjust() {
        return Math.abs(System.currentTimeMillis() - lastVolumeKeyTime) < 2000L;
    }

    private void adjustStreamVolume(int direction, int stream) {
        boolean showUI = Config.getInstance().GBool("AdjustVolumeShowUI", true);
        // With AdjustVolumeShowUI on, its default, the system volume panel and a feedback sound
        // are requested; otherwise the flags are 0.
        audioManager.adjustStreamVolume(stream, direction, showUI ? AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND : 0);
    }

    private boolean isRapidRepeat(int keyCode, KeyEvent keyEvent) {
        // A true result blocks long-press timing in onKeyEvent; lastKeyEventTime is written only
        // on a true result, so the 5 s window runs from the last press that returned true, not
        // from the previous press.
        if (PhoneCallController.getCallState() == TelephonyManager.CALL_STATE_RINGING
                || keyEvent.getEventTime() - lastKeyEventTime < 5000L) {// 响铃中或距上次按键不足 5 秒
            lastKeyEventTime = keyEvent.getEventTime();
            return true;
        } else {
            return false;
        }
    }

    // 记录长按的按键与类型
    private void startLongPress(int code, int type) {
        longPressCode = code;
        // With both hold counters positive, both fired flags are set so neither ticker fires
        // again, and the combined code replaces the single key code.
        if ((volumeUpHoldCount > 0) && (volumeDownHoldCount > 0)) {// 两个键均已被长按
            volumeDownLongFired = true;
            volumeUpLongFired = true;
            longPressCode = 0x19000000;
        }
        longPressType = type;
        longPressActive = true;
        // The effect plays on every long press; the spoken hint below plays only while
        // showLongPressPrompt is still true.
        AppUtils.speakEffect("CustomLongClickEffectKey", -1);// 长按效果提示
        if (showLongPressPrompt) {// 长按提示只在第一次长按时播报
            showLongPressPrompt = false;
            ConfigManager.getInstance().speak(PhoneApp.instance.getString(R.string.please_release_the));
            Config.getInstance().PBool("LONG_PRESSED_PROMPT", false);
        }
    }

    private boolean tickVolumeUpHold() {
        // A counter of 0 marks a new hold, so the fired flag left from the previous hold is
        // cleared first.
        if (volumeUpHoldCount == 0) {
            volumeUpLongFired = false;
        }
        ++volumeUpHoldCount;
        // Fires once per hold at count 11 with code 25, KeyEvent.KEYCODE_VOLUME_DOWN, and type 3;
        // returning false from count 11 on stops the 75 ms loop.
        if (volumeUpHoldCount > 10 && !volumeUpLongFired) {
            volumeUpLongFired = true;
            startLongPress(25, 3);
        }
        return volumeUpHoldCount <= 10;
    }

    private boolean tickVolumeDownHold() {
        if (volumeDownHoldCount == 0) {
            volumeDownLongFired = false;
        }
        ++volumeDownHoldCount;
        // Fires once at count 11 with code 24, KeyEvent.KEYCODE_VOLUME_UP, which matches the key
        // whose press posts this ticker.
        if (volumeDownHoldCount > 10 && !volumeDownLongFired) {
            volumeDownLongFired = true;
            startLongPress(24, 3);
        }
        return volumeDownHoldCount <= 10;
    }

    private boolean tickVoiceHold() {
        if (voiceHoldCount == 0) {
            voiceLongFired = false;
        }
        ++voiceHoldCount;
        // At count 21, about 2 s of holding, an off-hook call toggles mute where supported; an
        // idle phone starts full-screen OCR; a ringing phone gets nothing.
        if (voiceHoldCount > 20 && !voiceLongFired) {
            voiceLongFired = true;
            if (PhoneCallController.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK && CommonUtils.supportsMuteToggle()) {
                // Read before the toggle broadcast, so originMuted true means mute is being turned
                // off, and the spoken message reflects that.
                boolean originMuted = audioManager.isMicrophoneMute();
                final Intent intentMute = new Intent("toggleMuteV2");
                intentMute.setPackage("com.android.dialer");
                MyAccessibilityService instance = MyAccessibilityService.instance;
                instance.sendBroadcast(intentMute);
                SpeakServiceForApp.speakNow(originMuted ? PhoneApp.instance.getString(R.string.mute_turned_off) : PhoneApp.instance.getString(R.string.mute_on));
            } else if (PhoneCallController.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                ShortcutHandler.getInstance().executeShortcut(MyAccessibilityService.instance, STFuntions.FULL_SCREEN_OCR);
            }
        }
        return voiceHoldCount <= 20;
    }

    private void dispatchKeyToService(int code, int type) {
        MyAccessibilityService mas = MyAccessibilityService.instance;
        if (mas != null) {
            // While events are swallowed only long presses act: code 25 continues reading from the
            // cursor, and code 24 turns swallowing off and plays a sound; clicks and double
            // presses are dropped.
            if (mas.isSwallowingEvents()) {
                if (type == 3) {// 全屏朗读时长按音量键
                    if (code == 25) {// 音量-：从光标处继续全屏朗读
                        ShortcutHandler.getInstance().executeShortcut(mas, STFuntions.FULL_SCREEN_READ_FROM_CURSOR);
                    } else if (code == 24) {// 音量+：关闭全屏朗读
                        mas.requestSwallowEvents(false);
                        MappedFeedbackController.getInstance().playAuditory(R.id.sounds_swallow_event_disable, 1.0f, 1.0f, 0.0f, false);
                    }
                }
            } else {
                // An empty setting always forwards the key; otherwise it is forwarded only when
                // the current class name is not a substring of the setting.
                final String dispatchKeyEventClassName = SettingsTable.getInstance().getString("dispatchKeyEventClassName", "");
                if (TextUtils.isEmpty(dispatchKeyEventClassName) || !dispatchKeyEventClassName.contains(MyAccessibilityService.getCurrentClassName())) {
                    Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
                    intent.setPackage("com.elvator.phoneapp.kc");
                    intent.putExtra("ExtraCommand", "IMKey");
                    intent.putExtra("IMKeyCode", code);
                    intent.putExtra("IMKeyType", type);
                    mas.startService(intent);
                }
            }
        }
    }

    public boolean onKeyEvent(KeyEvent keyEvent, AudioManager am) {
        // Stored first because adjustVolumeStep and isCallOrRingMode read it later, including from
        // posted Runnables.
        this.audioManager = am;
        int keyCode = keyEvent.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            // KEYCODE_A counts as the voice key only when CommonUtils.hasVoiceKey() is true;
            // otherwise it reaches the final return false.
            if (keyCode == KeyEvent.KEYCODE_A && CommonUtils.hasVoiceKey()) {
                if (TextUtils.equals("com.elvator.dm2019useguidance.GuidanceActivity", MyAccessibilityService.getCurrentClassName())) {
                    return false;
                }
                // Except on the guidance activity, both the press and the release of the voice key
                // are consumed.
                final int action = keyEvent.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    // 开始计时长按
                    handler.post(voiceRepeatRunnable);
                } else if (KeyEvent.ACTION_UP == action) {
                    // Counts 3 to 19, about 200 ms to just under 2 s of holding, count as a short
                    // press that starts the voice assistant when idle; a release at 150 ms, count
                    // 2, does nothing, and an active recording starts it whatever the count. The
                    // counter and flag are then reset for the next press.
                    handler.removeCallbacks(voiceRepeatRunnable);
                    // 短按（或正在录音时）启动语音助手
                    if ((voiceHoldCount >= 3 && voiceHoldCount < 20) || HttpMethods.getInstance().isRecording()) {
                        if (PhoneCallController.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            ShortcutHandler.getInstance().executeShortcut(MyAccessibilityService.instance, STFuntions.LAUNCH_DMVOICE);
                        }
                    }
                    voiceLongFired = false;
                    voiceHoldCount = 0;
                }
                return true;
            }
            // 信息应用中焦点在 GridView 内时，左右键滚动外层列表
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    && TextUtils.equals("com.android.mms", MyAccessibilityService.getLastPackageName())) {
                // Both press and release are consumed only when the focused node's parent is a
                // GridView; the scroll itself happens on key down.
                AccessibilityNodeInfoCompat focusNode = AccessibilityNodeHelper.findFocusedNode();
                if (focusNode != null) {
                    AccessibilityNodeInfoCompat parentNode = focusNode.getParent();
                    if (parentNode != null && TextUtils.equals(parentNode.getClassName(), "android.widget.GridView")) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            AccessibilityNodeInfoCompat listView = parentNode.getParent();
                            // The GridView's parent gets the scroll: left scrolls backward, right
                            // scrolls forward.
                            if (listView.performAction(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD : AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)) {
                                // 滚动后刷新列表，并把辅助焦点移到相邻条目
                                handler.postDelayed(() -> {
                                    // After 250 ms the list is refreshed and the node returned by
                                    // navigateFrom with direction 1 gets action 64; any exception
                                    // is ignored.
                                    try {
                                        if (listView.refresh()) {
                                            AccessibilityNodeInfoCompat lastItem = MyAccessibilityService.getInstance().cursorController.navigateFrom(listView, 1);
                                            if (lastItem != null) {
                                                lastItem.performAction(64);
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }, 250);
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        // && binds tighter than ||. The key is left to the system when a camera is in use outside
        // call or ring mode, when an excluded activity is current, or in call or ring mode with
        // the Elvator input method set.
        if (!camerasInUse.isEmpty() && !isCallOrRingMode()
                || excludedActivities.contains(MyAccessibilityService.getCurrentClassName())
                || isCallOrRingMode() && SettingsProvider.isElvatorInputMethodSet()) {
            return false;//系统调节音量
        }
        int action = keyEvent.getAction();
        // A volume up press while volumeDownHoldCount is positive removes that ticker and resets
        // its count and flag; volume down does the same for the up counters.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volumeDownHoldCount > 0) {
                handler.removeCallbacks(volumeDownRepeatRunnable);
                volumeDownHoldCount = 0;
                volumeDownLongFired = false;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeUpHoldCount > 0) {
                handler.removeCallbacks(volumeUpRepeatRunnable);
                volumeUpHoldCount = 0;
                volumeUpLongFired = false;
            }
            // Volume up posts the down ticker and volume down the up ticker; each ticker runs its
            // first tick at once.
            if (!isRapidRepeat(keyCode, keyEvent)) {
                // 非响铃且距上次按键超过 5 秒时才开始长按计时
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    handler.post(volumeDownRepeatRunnable);
                }
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    handler.post(volumeUpRepeatRunnable);
                }
            }
        } else if (action == KeyEvent.ACTION_UP) {
            // Every release stops both tickers, so a hold shorter than about 750 ms never reaches
            // the long press.
            handler.removeCallbacks(volumeUpRepeatRunnable);
            handler.removeCallbacks(volumeDownRepeatRunnable);
            // A recorded long press is sent once, on the first release after it fired, with the
            // code and type startLongPress stored.
            if (longPressActive) {
                longPressActive = false;
                dispatchKeyToService(longPressCode, longPressType);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量+ 单击和双击处理
                handler.removeCallbacks(volumeUpStepRunnable);
                long eventTime = keyEvent.getEventTime();
                // Example: releases at 1000 and 1250 ms form a double press, type 2 goes to the
                // service, and the time resets to -1; a release at 1400 ms instead posts a step
                // for 300 ms later, which a further release before then cancels.
                if (lastVolumeUpTime != -1L && eventTime - lastVolumeUpTime < 300) {// 双击
                    lastVolumeUpTime = -1L;
                    volumeDownLongFired = false;
                    dispatchKeyToService(keyCode, 2);
                } else {// 单击/等待第二击
                    lastVolumeUpTime = eventTime;
                    // After a long press of this key its fired flag is still true here, so no step
                    // follows the long-press release; the flag is cleared just below.
                    if (!volumeDownLongFired) {
                        handler.postDelayed(volumeUpStepRunnable, 300);
                    }
                }
                volumeDownHoldCount = 0;
                volumeDownLongFired = false;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量- 单击和双击处理
                handler.removeCallbacks(volumeDownStepRunnable);
                long eventTime = keyEvent.getEventTime();
                if (lastVolumeDownTime != -1L && eventTime - lastVolumeDownTime < 300) { // 双击
                    lastVolumeDownTime = -1L;
                    // During an active call with the phone package checked here installed, the
                    // double press is broadcast as volumeDownDbclickAction instead of reaching the
                    // service.
                    if (PhoneCallController.isCallActive() && CommonUtils.isPackageInstalled(MyAccessibilityService.instance, "com.elvator.phonepackage.kc")) {
                        // 通话中双击音量-：发送广播
                        final Intent tdclickIntent = new Intent(volumeDownDbclickAction);
                        MyAccessibilityService instance = MyAccessibilityService.instance;
                        instance.sendBroadcast(tdclickIntent);
                    } else {
                        dispatchKeyToService(keyCode, 2);
                    }
                } else {// 单击/等待第二击
                    lastVolumeDownTime = eventTime;
                    // Same rule as volume up: a long press that fired suppresses the delayed step.
                    if (!volumeUpLongFired) {
                        handler.postDelayed(volumeDownStepRunnable, 300);
                    }
                }
                volumeUpHoldCount = 0;
                volumeUpLongFired = false;
            }
        }
        // Every volume event that reaches this point is consumed, including releases that only
        // cancel tickers.
        return true;//禁止系统调节音量
    }
}
