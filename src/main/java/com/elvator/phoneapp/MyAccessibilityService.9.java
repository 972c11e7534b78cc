package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityWindowInfo;
import com.elvator.common.CommonUtils;
import com.elvator.common.IntentFactory;
import com.elvator.common.ModeManager;
import com.elvator.dmvoice.DMVoiceService;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import com.elvator.phoneapp.helper.AccessibilityHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.screenshott.NavOverlay;
import com.elvator.screenshott.ScreenShotter;
import com.elvator.screenshott.ScreenWordsClicker;
import com.elvator.settings.subsettings.GestureSettings;
import com.elvator.shortcut.bean.GestureListItem;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorLongHover;
import com.google.android.marvin.talkback.ProcessorPhoneticLetters;
import com.google.android.marvin.talkback.RingerModeAndScreenMonitor;
import com.google.android.marvin.talkback.SpeechController;
import com.google.android.marvin.talkback.VolumeMonitor;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.google.android.marvin.utils.Role;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.o;
import app.gesture.shortcut.GestureMapper;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * Accessibility service that turns gestures and hardware keys into navigation, feedback and
 * shortcuts. Every gesture is consumed here, and most keys are checked in a fixed order in which
 * earlier handlers shadow later ones.
 */
@SuppressLint({ "NewApi" })
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler
{
  
	// Holds the class name, text and description of one node. toString joins them into one line
	// for logging.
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

    int interceptMode;

    public static MyAccessibilityService instance;
    AudioManager audioManager;
    private EventNodeCache accessibilityHelper;
    private Vibrator vibrator;
    
    private static String currentPackage;
    private static String currentClassName;
    
    public CursorController cursorController;
    private DimScreenAndTouchSwitchControllerApp dimScreenController;
    private SpeechController speechController;
    private MappedFeedbackController feedbackController;
    private FullScreenReadController fullScreenReadController;
    public ProcessorPhoneticLetters phoneticProcessor;
    public ProcessorLongHover longHoverProcessor;
    
    private int appId;
    private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();
    private RingerModeAndScreenMonitor ringerModeMonitor;
    private VolumeMonitor volumeMonitor;
    private HomeKeyMonitor homeKeyMonitor;
    private AccessibilityEvent lastEvent;
    private AccessibilityHelper accessibilityHelper2;
    private long lastKeyDownTime;
    private int lastKeyCode;
    private GestureMapper gestureConfig;

    public static interface AccessibilityEventListener {
      void onAccessibilityEvent(AccessibilityEvent event);
    }
    
    public enum ServiceState {
      INACTIVE, ACTIVE, SUSPEND;
    }
    
    private int ignoreEventMask = 0;
    public interface Marker {
    }

    private int pendingIndex = -1;
    private boolean hasPendingClick = false;
    private int lastIndex = -1;

    // 第二个手势未在时限内出现时，按第一个手势单独执行
    private Runnable clearPendingRunnable = () -> {
        int gestureId = pendingIndex;
        // This only fires when no second gesture arrived in time. onGesture removes this callback
        // before handling the second gesture, so the first gesture never runs twice.
        if (gestureId != -1) {
            performGesture(gestureId);
            pendingIndex = -1;
        }
    };

    @SuppressLint("HandlerLeak")
	public final Handler handler = new Handler();

    @SuppressLint("NewApi")
	@Override
    protected boolean onGesture(int gestureId) {
      if (Build.VERSION.SDK_INT <= 16)
    	  stopFeedback();
      // Only gesture ids above 4 play the gesture sound. Ids 1 to 4 stay silent here.
      if(gestureId > 4)
    	  feedbackController.playAuditory(R.id.sounds_gestured);
      if (isSwallowingEvents()) {
        return true;
      }
      
      if (GranularityMenuManager.getInstance().onGesture(this, gestureId)) {
          return true;
      }
      if (isFullScreenTextMode()) {
          fullScreenReadController.onGesture(gestureId);
          return true;
      }
      ShortcutMenuManager.getInstance().closeMenu(instance);

      NavOverlay.hideNav(false);
      
      // A gesture is already pending, so this is the second half of a combination. The shortcut is
      // looked up from the current gesture and the pending one. pendingIndex is cleared so the
      // next gesture starts a new combination.
      if (pendingIndex != -1) {
        handler.removeCallbacks(clearPendingRunnable);
        SpeakServiceForApp.speakNow("");

        String settingsKey = gestureConfig.gestureKeyById(gestureId, pendingIndex);
            String shortcut = Config.getInstance().GString(settingsKey, null);
            GestureListItem gestureItem = gestureConfig.createItemWithContext(this, gestureId, shortcut);
            ShortcutHandler.getInstance().executeShortcutWithParam(this, gestureItem.getmFuntions(), gestureItem.getData());
        pendingIndex = -1;
        return true;
      }
      
      // Gestures 3 and 4 go to call handling and to notification answer or decline first. Gesture
      // 4 passes true to clickCallAnswerOrDecline.
      if (gestureId == 3 || gestureId == 4) {
    	  if (PhoneCallController.handleCallKeyEvent(instance, gestureId)) {
              return true;
          }
    	  if (NotificationKeyHandler.getInstance().clickCallAnswerOrDecline(this, gestureId == 4)) {
    		  return true;
    	  }
      }
      
      // Mode 0 uses gestures 3 and 4 for this check, and any other mode uses 1 and 2. In each pair
      // the higher id (4 or 2) maps to volume up and the lower one to volume down. The cursor
      // reaches d_2.a on every path, including the early return.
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
      // Because of short-circuiting, cancelRecognition is not tried once cancelOcr returns true.
      if (gestureId == 3 && (ss != null && ss.cancelOcr(true) || ScreenWordsClicker.cancelRecognition())) {
        return true;
      }
      
      //对可编辑组件翻页查看字符
      if (gestureId == 3 || gestureId == 4) {
        AccessibilityNodeInfoCompat editableNode = ProcessorEventQueue.mLastFocusedNode;
        // Character browsing needs an editable node that is focused and has text, with browsing
        // not disabled and an input-method window on screen. Otherwise gestures 3 and 4 fall
        // through to the normal handling.
        if (editableNode != null && editableNode.isEditable() && !SettingsProvider.isEditCharBrowseDisabled() 
        		&& d_2.r(editableNode) 
        		&& editableNode.isFocused() && !TextUtils.isEmpty(editableNode.getText())
        		&& getWindows().stream().anyMatch(info -> info.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD)) {           
          CharSequence text = editableNode.getText();
          int index = editableNode.getTextSelectionStart();
          // Example: selection start 5 gives 4 for gesture 3 and 6 for gesture 4. If the new index
          // leaves the range 0 to text length, the move is skipped and the error effect plays.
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
              // The mask is set for 200 ms after a successful move. Each move posts its own reset,
              // so an earlier reset can clear the mask set by a later move inside that window.
              ignoreEventMask = AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED
                  | AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY;
              handler.postDelayed(() -> ignoreEventMask = 0, 200);
              if (index != 0) {
                // Speaks the character just before the new caret. Index 6 reads charAt(5).
                SpeakServiceForApp.speakNow(PromptSpeaker.getPromptForChar(text.charAt(index - 1)));
                return true;
              }
            }
     
          }
          // Reached when the move fails or is out of range, and also when it succeeds but lands at
          // index 0, since then no preceding character exists. The gesture is consumed either way.
          AppUtils.playEffect(this, AppUtils.EffectType.EFFECT_TYPE_ERROR);
          return true;
        }
      }

      // Below API 16 nothing after this point runs, but the gesture is still reported as handled.
      if (Build.VERSION.SDK_INT >= 16) {
        if (Build.VERSION.SDK_INT >= 16 && fullScreenReadController != null) {
            fullScreenReadController.interrupt();
        }
        if (GestureSettings.isCombinedGestureEnabled(gestureId)) {
        	SpeakServiceForApp.speakNow(getString(R.string.make_the_second_ges));
        	// The delay setting is in seconds. For example, 0.8 becomes 800 ms, and the cast
        	// truncates, so 0.9999 becomes 999 ms.
        	handler.postDelayed(clearPendingRunnable,(long) (GestureSettings.getCombinedGestureDelay() * 1000));
        	pendingIndex = gestureId;
        } else {
          performGesture(gestureId);
        }
      }
      
      return true;
    }
    
    // If there is no result info, a prompt is spoken and nothing is launched.
    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context
    // rather than an activity.
    public void openTranslationInput() {
        TranslationDbHelper.AppInfo info = 
        		TranslationHelper.buildResultInfo();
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
	
	// centerKeyDelay is the time in ms before centerKeyRepeater first runs after a center or enter
	// press.
	private int centerKeyCount = 0;
	private int centerKeyDelay = 500;
	private long keyPressStartTime = -1;
	// Set by CALL or F3. For 5000 ms after that key, D-pad movement keys are passed through
	// instead of moving focus.
	private boolean isFocusLocked = false;
	
    // Tracks one volume key press while the cursor has role 10. Only a press shorter than 1000 ms
    // adjusts the value.
    private class KeyPressState {

        public long startTime;
        public long endTime;
        public boolean active;
    }
    
    private KeyPressState keyPressState;

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        hasPendingClick = false;
        if (TextUtils.equals("com.qti.factory", currentPackage)) {
            return false;
        }
        // These prompts speak on key down only and do not consume the key, so it still goes
        // through the rest of the handling.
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
            // A call key release within 1000 ms of its press, while the call state is 2, sends the
            // in-call broadcast.
            if (KeyEvent.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_CALL
                    && PhoneCallController.getCallState() == 2
                    && event.getEventTime() - event.getDownTime() < 1000) {
                Intent intent = new Intent("com.elvator.phonepackage.send.incall.vcode");
                intent.setPackage("com.elvator.phonepackage.kc");
                sendBroadcast(intent);
            }
            if (NotificationKeyHandler.getInstance().handleKeyEvent(this, event)) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_F2 && CommonUtils.supportsF2Key()) {
            // Any pending task is cancelled on every F2 event, and key down re-posts it for one
            // package only. So the task runs only if F2 is held for at least 1000 ms.
            handler.removeCallbacks(talkbackButtonTask);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (TextUtils.equals("com.tencent.mm", getForegroundPackage())) {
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
            // Both down and up are consumed, so the volume does not change on these alarm screens.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent intent = new Intent("com.elvator.clock.media.stop");
                intent.setPackage("com.elvator.phoneapp.kc");
                sendBroadcast(intent);
            } else {
                sendBroadcastAction("com.elvator.clock.a");
            }
            return true;
        }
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
        // When this system setting is 1, all remaining keys pass through untouched.
        if (Settings.System.getInt(getContentResolver(), "dm.keyboard.guide", 0) == 1) {
            return false;
        }
        if (ShortcutMenuManager.getInstance().isMenuShowing()) {
            return ShortcutMenuManager.getInstance().handleKeyEvent(this, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && DMVoiceService.isListening()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                DMVoiceService.stopListening();
            }
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_APP_SWITCH)
                && NotificationKeyHandler.getInstance().consumesBackKey(this)) {
            // Key down is consumed too, so the system never receives half a press. One release
            // triggers two back actions unless single back is enabled.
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
            // Drops a repeat of the same key pressed within 200 ms of the last recorded press, on
            // both down and up. Only releases record a press. Example: a release whose press was
            // at 1000 ms means a new press at 1150 ms is dropped, while one at 1250 ms passes.
            if (keyCode == lastKeyCode && event.getDownTime() - lastKeyDownTime < 200) {
                return true;
            }
            if (KeyEvent.ACTION_UP == event.getAction()) {
                lastKeyDownTime = event.getDownTime();
                lastKeyCode = keyCode;
            }
        }
        try {
            // Media keys are taken over only while a headset profile is connected. The action
            // fires on release, and the press is consumed as well.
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
                        // isNext is 0 for next and 1 for previous.
                        intent.putExtra("isNext", keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ? 0 : 1);
                    } else {
                        intent.setAction("com.elvator.music.quickstart");
                    }
                    startService(intent);
                }
                return true;
            }
            // With key navigation off, only the volume keys go on to be handled.
            if (!PhoneApp.isKeyNavigationEnabled() && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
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
            if (VolumeKeyHandler.getInstance().handleKeyEvent(event, audioManager)) {
                return true;
            }
            // Starts the 5000 ms window checked below. The release of CALL or F3 itself does not
            // end the window.
            if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_F3) {
                isFocusLocked = true;
                keyPressStartTime = System.currentTimeMillis();
            }
            if (!isNavigationKey(keyCode)) {
                return super.onKeyEvent(event);
            }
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
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                boolean consume;
                // Within 5000 ms of CALL or F3, D-pad movement keys are returned unconsumed.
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
                        // Left and right send the same coordinates with start and end swapped.
                        CursorController.sendSwipeToDeamon(160, 160, 160, 320);
                        return consume;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        CursorController.sendSwipeToDeamon(160, 320, 160, 160);
                    }
                }
                return consume;
            }
            // Center or enter down starts a press and schedules the repeater. Any key release
            // cancels the repeater in the finally block.
            cursorController.onCenterKeyPressedInternal();
            handler.postDelayed(centerKeyRepeater, centerKeyDelay);
            return true;
        } finally {
            // Runs after every return in the try block, including the early ones.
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

    @Override
    protected void onServiceConnected() {
        // The general note is skipped only on a dedicated device within 300000 ms (5 minutes) of
        // boot.
        if (NavOverlay.isActivated()) {
            SpeakServiceForApp.speakQueued(getString(R.string.congratulations_no));
        } else if (!CommonUtils.isDedicatedDevice() || SystemClock.elapsedRealtime() > 300000) {
            SpeakServiceForApp.speakQueued(getString(R.string.note_that_android_i_1));
        }
        // The companion service is started before components and listeners are set up.
        startService(IntentFactory.createServiceIntent());
        setupComponents();
        setupListeners();
    }
	
    // Each controller is null-checked, so this also works before the controllers exist.
    public void stopFeedback() {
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
        return hasPendingClick;
    }

    public boolean isFullScreenReadActive() {
		return fullScreenReadController != null && fullScreenReadController.isActive();
	}
    
    public boolean isFullScreenTextMode() {
   	 return fullScreenReadController != null && (fullScreenReadController.isInCollectionTextMode() || 
                fullScreenReadController.isSearchKeyword());
    }
    
    public boolean isDimEnabled() {
        return dimScreenController != null && dimScreenController.isDimmingEnabled();
    }
    
    @Override
    @SuppressLint("SdCardPath")
	public void uncaughtException(Thread t, Throwable e) {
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
    }
    
    // The helper is created on the first call and reused afterwards.
    public boolean checkHelperReady() { 
    	if (accessibilityHelper2 == null) {
    		accessibilityHelper2 = new AccessibilityHelper(this);
    	}
        return accessibilityHelper2.isReady(); 
    }
	
	public boolean isCurrentPackageWhitelisted() {
		return TouchExplorationManager.isWhitelisted(currentPackage);
	}
	
	public boolean isMobileDataEnabled() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The method is looked up by reflection, so any failure returns false, including a missing
		// method or a failed call.
		try {
			// 不建议使用@hide方法，需改进
			Method method = TelephonyManager.class.getMethod("getDataEnabled");
			return (Boolean) method.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean isBluetoothEnabled() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter.isEnabled();
	}
	
	public boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True if either the GPS or the network provider is enabled.
		return gps || network;
	}
}
