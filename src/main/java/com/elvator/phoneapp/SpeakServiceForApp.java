/*
 * Runs as a long-lived Android service that owns the app's speech pipeline and exposes it over a
 * binder, along with accessibility actions and config and settings access. Text from the static
 * speak helpers or the binder passes through speak(), which cleans control tags, applies reading
 * revisions and emoji names, then hands it to the static FinalSpeakManager on the main channel or
 * on an independent channel. onCreate builds the shared static managers and sets mContext first,
 * then delays startSpeakTask, which sets speakEnabled; most entry points do nothing until that
 * flag is true. The service also gathers device identifiers and watches SMS, screen, Bluetooth and
 * package broadcasts. onStartCommand turns key and gesture intents into shortcuts through
 * MyAccessibilityService.instance.
 */
package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.lib.permission.PermissionUtil;
import app.imei.ImeiProvider;
import app.gesture.shortcut.KeyStore;
import app.gesture.shortcut.ShortcutMenuConfig;
import app.stats.log.StatReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.account.CloudAccount;
import com.elvator.account.enums.MemberLevel;
import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.MessageHelper;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.common2.DeviceUtil;
import com.elvator.common2.KeyFunctionTable;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.phoneapp.bean.ReadingRevision;
import com.elvator.phoneapp.bean.ScenceInVoicePreference;
import com.elvator.phoneapp.granularity.GranularityMenuManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.NotificationFilter;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.phoneapp.shortcut.ShortcutDispatcher;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.phoneapp.speakmanager.ADmSpeechItem;
import com.elvator.phoneapp.speakmanager.FinalSpeakManager;
import com.elvator.phoneapp.speakmanager.TranslateManager;
import com.elvator.phoneapp.speakmanager.TtsManager;
import com.elvator.screenshott.NavOverlay;
import com.elvator.screenshott.OcrTask;
import com.elvator.settings.options.VibrateAmplitude;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.elvator.settings.subsettings.KeyShortcutSettings;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.RingerModeAndScreenMonitor;
import com.google.android.marvin.utils.ProximitySensor;
import com.iflytek.tts.TtsService.Tts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers reach the running instance by casting mContext, which onCreate sets to the
 * service itself, so before onCreate they return null, false or -1.
 */
@SuppressLint("NewApi")
public class SpeakServiceForApp extends Service implements ProximitySensor.ProximityChangeListener {

	/**
	 * Holds the fully prepared text from the last speak() call whose result differed from the
	 * translator's last result; getLastSpokenText strips its tags before handing it out.
	 */
	private static String lastSpokenText;
	public static TtsManager ttsManager;
	public static ScenceInVoiceManager sceneManager;
	public static FinalSpeakManager speakManager;
	/**
	 * False until startSpeakTask's prepareSpeak succeeds, and false again after onDestroy; binder
	 * speak calls, runOnMain, runOnBackground, prepareText and onStartCommand all check it.
	 */
	private static boolean speakEnabled;
	/**
	 * Plain source-to-replacement pairs parsed from config key "ReadingRevisions";
	 * loadReadingRevisions rebuilds the list on create and after every binder string config write.
	 */
	private static final List<ReadingRevision> readingRevisions;
	/**
	 * All three voice preferences read the same Config shared preferences and differ only in the
	 * key names assigned in the static block.
	 */
	public static final InVoicePreference mainVoicePreference;
	public static final InVoicePreference qqVoicePreference;
	public static final InVoicePreference ocrVoicePreference;
	/**
	 * Matches a one-letter, one-digit tag whose letter is not n, e.g. "[p5]" but not "[n1]" or
	 * "[p2000]"; used by stripBracketTags.
	 */
	static final Pattern bracketTagPattern;
	/**
	 * Matches a pair of regional-indicator characters, a single symbol in the listed
	 * surrogate-pair blocks, or a BMP symbol from U+2600 to U+27FF; applyEmoji replaces each hit
	 * it can name.
	 */
	private static final Pattern emojiPattern;
	/**
	 * Emoji-to-name table, loaded lazily from a raw resource by loadEmojiTable the first time
	 * applyEmoji finds a match.
	 */
	private static JSONObject emojiJson;
	/**
	 * Created during class initialisation, so it posts to the looper of the thread that loads the
	 * class; startup, networkCheckTask, the radio reset runnables and the SMS observer all run on
	 * it.
	 */
	private static final Handler mainHandler;
	/**
	 * When true, onCreate runs warm-up and startSpeakTask at once instead of after 3000 ms.
	 */
	public static boolean skipStartDelay;
	public static Context mContext;
	/**
	 * File name looked up in the files directory by hasKeyFile, getKeyFilePath and
	 * isDeviceProtected.
	 */
	public static String keyFileName;
	/**
	 * -1 means no close time is recorded; otherwise wall-clock millis when the binder set
	 * VoiceClosed true, which speak() uses for its 3-second window.
	 */
	public static long voiceClosedTime;
	/**
	 * True while the A2DP or headset profile is connected; refreshBluetoothState recomputes it and
	 * bluetoothReceiver clears it when the adapter turns off.
	 */
	public static boolean bluetoothProfileConnected;

	private ProximitySensor proximitySensor;
	/**
	 * Read once in onCreate; when non-empty, each screen-off subtracts the screen-on period from
	 * the stored offline remaining time.
	 */
	private String vipToken;
	private boolean screenOn;
	private String mBtAddress;
	private String mDeviceId;
	private String mImei0;
	private String mImei1;
	private String mMacAddress;
	private String mMeid;
	private String language;
	/**
	 * Non-null once registered, which turns later registerSmsObserver calls into no-ops.
	 */
	private ContentObserver smsObserver;
	/**
	 * Date of the newest unread SMS already seen; only messages with a later date are announced.
	 */
	private long lastSmsDate;
	/**
	 * elapsedRealtime at the last screen-on, or at construction; the screen-off branch measures
	 * the on period from it.
	 */
	private long screenOnTime = SystemClock.elapsedRealtime();
	/**
	 * Single background thread for the delayed connectivity account check; shut down in onDestroy.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Handles the four actions onCreate registers; anything that is not screen on, screen off or
	 * user present is treated as the connectivity change.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent i) {
			String action = i.getAction();
			// Called on every broadcast so the SMS observer gets registered once READ_SMS is
			// granted after startup; it returns early once registered.
			registerSmsObserver();
			if("android.intent.action.SCREEN_ON".equals(action)) {
				screenOnTime = SystemClock.elapsedRealtime();
				screenOn = true;
			} else if("android.intent.action.SCREEN_OFF".equals(action)) {
				screenOn = false;
				if(hasVipToken()) {
					// Example: with the default 600000 ms left and the screen on for 120000 ms,
					// 480000 is written back.
					long remain = Config.getInstance().GLong("vip_offline_remain_time", 600000L)
							- (SystemClock.elapsedRealtime() - screenOnTime);
					Config.getInstance().PLong("vip_offline_remain_time", remain);
				}
			} else if("android.intent.action.USER_PRESENT".equals(action)) {
				ttsManager.onUserPresent();
			} else if(Config.getInstance().GBool("vip_check_when_network_valid", false) && CloudAccount.isLoggedIn()) {
				scheduler.schedule(() -> {
					if(!CommonUtils.isNetworkAvailable(context)) {
						return;
					}
					if(getVipMode() != MemberLevel.EVAL) {
						Config.getInstance().PBool("vip_check_when_network_valid", false);
						return;
					}
					if(CloudAccount.autoLogin(mContext)) {
						Config.getInstance().PBool("vip_check_when_network_valid", false);
					}
				}, 1000L, TimeUnit.MILLISECONDS);
			}
		}
	};
	/**
	 * Retry and reset state for networkCheckTask and resetNetworkToggles; the need flags record
	 * that a radio was off before this task switched it on.
	 */
	private int wifiRetryCount = 0;
	private boolean needWifiReset = false;
	private boolean needBluetoothReset = false;
	private int wifiResetCount = 0;
	private int bluetoothResetCount = 0;
	/**
	 * Collects the device id, Wi-Fi MAC and Bluetooth address, switching on any radio whose
	 * address is not yet valid so the address can be read. Reposts itself every 2000 ms until
	 * hasAllIds holds or five retries pass, then hands over to resetNetworkToggles.
	 */
	private Runnable networkCheckTask = new Runnable() {
		public void run() {
			final PhoneApp app = PhoneApp.instance;
			final WifiManager wifiMgr = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			mDeviceId = DeviceUtil.getDeviceId(app);
			// A device id that is the literal text "null" counts as missing.
			if (mDeviceId != null && mDeviceId.equalsIgnoreCase("null")) {
				mDeviceId = null;
			}

			// From API 29 a missing device id falls back to the first IMEI loaded by loadImeis.
			if(mDeviceId == null && Build.VERSION.SDK_INT >= 29) {
				mDeviceId = mImei0;
			}

			mMacAddress = getWifiMacAddress();
			if (!isValidMac(mMacAddress) && wifiMgr != null) {
				if(isWifiOff()) {
					needWifiReset = true;
				}
				wifiMgr.setWifiEnabled(true);
			}

			if (adapter != null) {
				mBtAddress = adapter.getAddress();
				if (!isValidMac(mBtAddress)) {
					if(isBluetoothOff()) {
						needBluetoothReset = true;
					}
					adapter.enable();
				}
			}

			// Trace with an address that never appears: runs with counts 0 to 4 repost, the sixth
			// run sees 5 and stops. Missing ids then become the text "null" and the count resets,
			// so a later run posted by getHardwareAddress starts a fresh five retries.
			if(! hasAllIds() && wifiRetryCount < 5) {
				wifiRetryCount++;
				mainHandler.postDelayed(this, 2000);
			} else {
				if(wifiRetryCount >= 5) {
					if(mDeviceId == null || mDeviceId.isEmpty()) {
						mDeviceId = "null";
					}
					if(mMacAddress == null || mMacAddress.isEmpty()) {
						mMacAddress = "null";
					}
					if(mBtAddress == null || mBtAddress.isEmpty()) {
						mBtAddress = "null";
					}
					wifiRetryCount = 0;
				}
				// Also reached on the first run when every id is already valid, so radios switched
				// on are turned back off either way.
				resetNetworkToggles();
			}
		}
	};
	/**
	 * Only when prepareSpeak returns true: enables speech, publishes 1 or 0 from Tts.Dm_c() as the
	 * evaluation setting, registers the binder with MessageHelper and applies the proximity
	 * setting. On false nothing here retries, so speakEnabled stays false.
	 */
	private Runnable startSpeakTask = () -> {
		if(Tts.getTtsService().prepareSpeak(this)) {
			setSpeakEnabled(true);
			int evaluation = Tts.Dm_c() ? 1 : 0;
			PermissionHelper.putSetting(mContext, "com.elvator.setting.EvaluationVersion", Integer.valueOf(evaluation));
			MessageHelper.getInstance().register(this.binder, this, null);
			updateProximitySensor();
		}
	};
	private BroadcastReceiver accessibilityStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(!PhoneCallController.isCallActive()) {
				int sdkInt = Build.VERSION.SDK_INT;
			}
		}
	};
	/**
	 * Remote listeners added through registerCallback; notifyCallbacks calls onSpeakCompleted on
	 * each of them.
	 */
	private RemoteCallbackList<ISpeakServiceCallback> callbacks = new RemoteCallbackList<>();

	/**
	 * Returned from onBind; its methods answer -1, false or null when the speak manager or the
	 * accessibility service instance they need is absent.
	 */
	PhoneServiceInterface.ToolboxServiceStub binder = new PhoneServiceInterface.ToolboxServiceStub() {

		// Maps event codes to actions: 1 and 2 request touch exploration on or off, 3 answers a
		// call, 4 to 6 set a screen dim state, 7 ends a call, 8 and 9 set a talkback mode, 12 and
		// 13 send call key down and up; anything else returns -1.
		@Override
		public int performAction(int event, ActionFinishedCallback cb) {
			switch(event) {
			case 1:
			case 2: {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					return as.requestTouchExploration(event == 1, cb);
				}
				return -1;
			}
			// On API 29+ with accessibility running and one listed model key, the call is answered
			// through CallAnswerHelper; otherwise success means Tts.Dm_s(context) returned 1.
			case 3: {
				if(Build.VERSION.SDK_INT >= 29 && MyAccessibilityService.instance != null
						&& TextUtils.equals("samsung_SM-G8850_astarqltezc", CommonUtils.getModelKey())) {
					CallAnswerHelper.instance.answerCall(MyAccessibilityService.instance);
					return 0;
				}
				Context context = mContext;
				if(context != null && Tts.Dm_s(context) == 1) {
					return 0;
				}
				return -1;
			}
			// The event number itself is passed as the requested dim state; without the
			// accessibility service the user hears a prompt spoken to the end.
			case 4:
			case 5:
			case 6: {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					return as.requestScreenDimState(event);
				}
				SpeakServiceForApp.speakNowToEnd(getString(R.string.please_turn_on_before_change_dim));
				return -1;
			}
			case 7: {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					PhoneCallController.endCall(as);
					return 0;
				}
				return -1;
			}
			case 8:
			case 9: {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					return as.setTalkbackMode(event);
				}
				return -1;
			}
			// Both key cases return -1 even when the event was delivered, so callers cannot tell
			// delivery from absence.
			case 12: {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					as.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
				}
				return -1;
			}
			case 13: {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					as.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
				}
				return -1;
			}
			default:
				return -1;
			}
		}

		@Override
		public int speakWithType(int type, String text, int mode, ISpeakCallback cb) {
			return SpeakServiceForApp.speakWithVoice(type, text, mode, cb);
		}

		@Override
		public int getConfigInt(String key, int defValue) {
			return Config.getInstance().GInt(key, defValue);
		}

		// The prefix is reloaded before every call so a changed main voice setting applies
		// immediately; its CN prefix is passed as the key.
		@Override
		public int speakIndependentMain(String text, int mode, ISpeakCallback cb) {
			if(speakManager == null) {
				return -1;
			}
			InVoicePreference preference = mainVoicePreference;
			preference.reloadPrefix();
			return speakManager.speakIndependent(preference.getCNPrefix(), null, text, mode, cb);
		}

		@Override
		public int speakIndependentN(String key, String text, int mode, ISpeakCallback cb) {
			FinalSpeakManager manager = speakManager;
			if(manager == null) {
				return -1;
			}
			return manager.speakIndependentN(key, text, mode, cb);
		}

		// name must equal an STFuntions constant; an unknown name throws in valueOf and, like a
		// missing service, yields -1.
		@Override
		public int handleFunction(String name, String data, ActionFinishedCallback cb) {
			if(MyAccessibilityService.instance != null) {
				try {
					STFuntions funtion = STFuntions.valueOf(name);
					ShortcutHandler.getInstance().executeShortcutWithParam(MyAccessibilityService.instance, funtion, data);
					return 0;
				} catch(Exception e) {
				}
			}
			return -1;
		}

		@Override
		public int speakIndependent(String key, String text, String context, int mode, ISpeakCallback cb) {
			FinalSpeakManager manager = speakManager;
			if(manager == null) {
				return -1;
			}
			return manager.speakIndependent(key, text, context, mode, cb);
		}

		@Override
		public String executeTaskForResult(String task, ActionFinishedCallback cb) {
			MyAccessibilityService as = MyAccessibilityService.instance;
			if(as != null) {
				return as.executeTaskJson2(task, cb);
			}
			return null;
		}

		@Override
		public void playSoundAt(int sound, float leftVolume, float rightVolume, boolean systemVol) {
			AppUtils.playSoundAt(SpeakServiceForApp.this, sound, leftVolume, rightVolume, systemVol);
		}

		// Channel 0 is ignored here; the main channel is stopped through stopMain or stopSpeaking.
		@Override
		public void stop(int channel, int mode) {
			if(channel == 0) {
				return;
			}
			speakManager.stop(channel, mode);
		}

		// type is not used: the test always goes to channel 1 with mode 2, speaking prefix
		// followed by the test string.
		@Override
		public void speakTest(int type, String prefix) {
			speakWithType(1, prefix + getString(R.string.speek_test_text), 2, null);
		}

		@Override
		public void playSound(int sound, boolean systemVol) {
			AppUtils.playSoundById(SpeakServiceForApp.this, sound, systemVol);
		}

		// Keeps a single IIme, replacing any earlier one; notifyCallbackR, notifyCallbackT,
		// isCallbackActive, isVoiceInputActive, isImeSpeechEnabled and isRemoteSpeaking all read
		// it.
		@Override
		public void registerIme(IIme callback) {
			speakCallback = callback;
		}

		@Override
		public void registerCallback(ISpeakServiceCallback callback) {
			if(callback != null) {
				callbacks.register(callback);
			}
		}

		@Override
		public void speakNowMinor(String text) {
			if(! speakEnabled) {
				return;
			}
			SpeakServiceForApp.speakNowMinor(text);
		}

		@Override
		public void requestItemData(String key, ISpeakItemDataCallback cb) {

		}

		// With speech disabled the callback still gets onSpeakCompleted at once, so a caller
		// waiting on it is released; otherwise it fires after MessageHelper runs the task.
		@Override
		public void runOnMain(String text, final ISpeakServiceCallback speakServiceCallback) {
			if(! speakEnabled) {
				if(speakServiceCallback != null) {
					try {
						speakServiceCallback.onSpeakCompleted();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			SpeakServiceForApp.runTaskOnMain(text, new Runnable() {
				public void run() {
					if(speakServiceCallback != null) {
						try {
							speakServiceCallback.onSpeakCompleted();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		@Override
		public void setSettingString(String key, String value) {
			SettingsTable.getInstance().setString(key, value);
		}

		@Override
		public void setTouchPassthrough(boolean start) {
			MyAccessibilityService as = MyAccessibilityService.instance;
			if(as != null) {
				as.setTouchPassthrough(start);
			}
		}

		@Override
		public boolean findWindowNode(String type, int waitToFind, String opt, int executeType, String param, String winTitle, int winType1, int winType2) {
			MyAccessibilityService as = MyAccessibilityService.instance;
			if(as != null) {
				return as.findWindowNode(type, waitToFind, opt, executeType, param, winTitle, winType1, winType2);
			}
			return false;
		}

		@Override
		public boolean queryItemData(String a, String b, ISpeakItemDataCallback cb) {
			return false;
		}

		@Override
		public boolean queryItemDataEx(String a, String b, String c, ISpeakItemDataCallback cb) {
			return false;
		}

		@Override
		public boolean performNodeAction(String a, String b, String c, String d, int action) {
			MyAccessibilityService as = MyAccessibilityService.instance;
			if(as != null) {
				return as.matchNodeSpecs(a, b, c, d, action);
			}
			return false;
		}

		@Override
		public boolean getSettingBoolean(String type, boolean defaultValue) {
			if(TextUtils.equals(type, "DMKankanVideoPlaying")) {
				return ShortcutHandler.getInstance().isKankanVideoPlaying(SpeakServiceForApp.this);
			}
			return SettingsTable.getInstance().getBoolean(type, defaultValue);
		}

		@Override
		public AccessibilityNodeInfo[] findNodeInfos(String[] queries) {
			return AccessibilityNodeHelper.findNodeInfos(queries);
		}

		// type is an ordinal into ScenceInVoiceType.values(); a value outside the array throws
		// ArrayIndexOutOfBoundsException to the caller.
		@Override
		public int speakForScene(int type, String text, int mode, ISpeakCallback cb) {
			return SpeakServiceForApp.speakForScene(ScenceInVoiceType.values()[type], text, mode, cb);
		}

		@Override
		public int executeTask(String op, ActionFinishedCallback cb) {
			MyAccessibilityService as = MyAccessibilityService.instance;
			if(as != null) {
				return as.executeTask(op, cb);
			}
			return -1;
		}

		@Override
		public int speakWithThirdTts(String key, String text, int mode, ISpeakCallback cb) {
			FinalSpeakManager manager = speakManager;
			if(manager == null) {
				return -1;
			}
			return manager.speakWithThirdTts(key, text, mode, cb);
		}

		@Override
		public String getConfigString(String key, String defValue) {
			return Config.getInstance().GString(key, defValue);
		}

		// The effect id is used only on the linear-motor path of API 29+; otherwise the duration
		// is 50 divided by the current amplitude value, e.g. 2 gives 25 ms. Any exception is
		// logged.
		@Override
		public void vibrate(int effect, boolean checkEnabled) {
			if(checkEnabled && !VibrateAmplitude.isVibrateEnabled()) {
				return;
			}
			try {
				Vibrator vibrator = (Vibrator) SpeakServiceForApp.this.getSystemService(Context.VIBRATOR_SERVICE);
				if(Build.VERSION.SDK_INT >= 29 && VibrateAmplitude.isLinearMotor()) {
					vibrator.vibrate(VibrationEffect.createPredefined(effect));
					return;
				}
				vibrator.vibrate(50 / VibrateAmplitude.current().getValue());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void speakNow(String text) {
			if(! speakEnabled) {
				return;
			}
			SpeakServiceForApp.speakNow(text);
		}

		// Screen-on is only timestamped for the ringer monitor; every other key is passed with its
		// value to AppUtils.speakEffect.
		@Override
		public void onSystemEvent(String key, int value) {
			if(TextUtils.equals(key, Intent.ACTION_SCREEN_ON)) {
				RingerModeAndScreenMonitor.reportCurrentTimeWhenScreenOn(SpeakServiceForApp.this);
				return;
			}
			AppUtils.speakEffect(key, value);
		}

		@Override
		public void runOnBackground(String command, final ISpeakServiceCallback speakServiceCallback) {
			if(! speakEnabled) {
				if(speakServiceCallback != null) {
					try {
						speakServiceCallback.onSpeakCompleted();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			SpeakServiceForApp.runTaskOnBackground(command, new Runnable() {
				public void run() {
					if(speakServiceCallback != null) {
						try {
							speakServiceCallback.onSpeakCompleted();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		// Three keys are computed rather than read: the evaluation flag, the old-device check, and
		// call answering, which needs both the stored preference and a network.
		@Override
		public boolean getConfigBoolean(String type, boolean defaultValue) {
			if("PhoneAppIsEvaluation".equals(type)) {
				return Tts.Dm_c();
			}
			if("needDmSpecialHandleForQQChat".equals(type)) {
				return PhoneApp.isOldDevice();
			}
			if("dmvoice_call_answer".equals(type)) {
				try {
					return SpeakServiceForApp.this.getSharedPreferences("dmvoice", MODE_PRIVATE).getBoolean("call_answer", false)
							&& CommonUtils.isNetworkAvailable(SpeakServiceForApp.this);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					return false;
				}
			}
			return Config.getInstance().GBool(type, defaultValue);
		}

		@Override
		public int speakIndependentK(String key, String text, int mode, ISpeakCallback cb) {
			FinalSpeakManager manager = speakManager;
			if(manager == null) {
				return -1;
			}
			return manager.speakIndependentK(key, text, mode, cb);
		}

		@Override
		public int setSpeakMode(boolean dark) {
			ADmSpeechItem.setSpeakMode(dark);
			return 0;
		}

		// Type 1 returns a valid cached Wi-Fi MAC, or else a freshly read one; type 2 returns a
		// valid Bluetooth address, or else "". Both fallbacks also post networkCheckTask at once;
		// any other type returns "" without a check.
		@Override
		public String getHardwareAddress(int type) {
			String r = "";
			switch (type) {
			case 1:
				if (isValidMac(mMacAddress)) {
					return mMacAddress;
				}
				r = getWifiMacAddress();
				break;
			case 2:
				if (isValidMac(mBtAddress)) {
					return mBtAddress;
				}
				break;
			default:
				return r;
			}
			mainHandler.postDelayed(networkCheckTask, 0);
			return r;
		}

		@Override
		public void stopMain() {
			speakManager.stop(0, 1);
		}

		@Override
		public void setSettingInt(String key, int value) {
			SettingsTable.getInstance().setInteger(key, value);
		}

		// "{{[effect]}}" carries "id,flag", e.g. "3,1" plays sound 3 with systemVol true; it is
		// never stored and is ignored while speech is off. Any other key is stored, reported to
		// NotificationFilter and triggers a reload of the reading revisions.
		@Override
		public void putConfigString(String key, String value) {
			if(key.equals("{{[effect]}}") && speakEnabled) {
				String[] pars = value.split(",");
				if(pars.length == 2) {
					int id = Integer.parseInt(pars[0]);
					boolean status = Integer.parseInt(pars[1]) == 1;
					AppUtils.playSoundById(SpeakServiceForApp.this, id, status);
				}
				return;
			}
			Config.getInstance().PString(key, value);
			NotificationFilter.getInstance().onConfigChanged(key);
			loadReadingRevisions();
		}

		// The first time the accessibility volume key is written, the accessibility stream is set
		// to 60% of its maximum, e.g. max 15 gives 9; later writes leave the volume alone.
		@Override
		public void putConfigBoolean(String key, boolean value) {
			if(TextUtils.equals("ENABLE_ACCESSIBILITY_VOLUME", key)) {
				if(! Config.getInstance().contains(key)) {
					AudioManager manager = (AudioManager) SpeakServiceForApp.this.getSystemService(AUDIO_SERVICE);
					int max = manager.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY);
					manager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, (int)(max * 0.6), 0);
				}
				Config.getInstance().PBool(key, value);
				MyAccessibilityService.enableAccessibilityVolumeIfSupported();
			} else {
				Config.getInstance().PBool(key, value);
				if(key.equals("pref_single_tap")) {
					MyAccessibilityService as = MyAccessibilityService.instance;
					if(as != null) {
						as.updateSingleTapSetting();
					}
				} else if(key.equals("SuperReading")) {
					Config.getInstance().PBool("open_SuperReading_firstTime", false);
					final MyAccessibilityService as = MyAccessibilityService.instance;
					if(as != null) {
						final TouchExplorationManager appController = as.appController;
						if(appController != null) {
							appController.setIncludeNotImportantViews(value);
						}
					}
				} else if(key.equals("StopSpeakWhenProximityClose")) {
					updateProximitySensor();
				}
			}
		}

		@Override
		public int getStatus() {
			return -1;
		}

		@Override
		public int queryTts(int engine) {
			return Tts.Dm_j(engine);
		}

		@Override
		public int getSettingInt(String key, int defValue) {
			return SettingsTable.getInstance().getInteger(key, defValue);
		}

		@Override
		public String getSettingString(String key, String defValue) {
			return SettingsTable.getInstance().getString(key, defValue);
		}

		@Override
		public void stopSpeaking() {
			SpeakServiceForApp.stopSpeaking();
		}

		@Override
		public void speakNowToEnd(String text) {
			if(! speakEnabled) {
				return;
			}
			SpeakServiceForApp.speakNowToEnd(text);
		}

		// A QQNotificationReport change stops channel 1 with mode 2; gesture key changes are
		// reported as statistics events.
		@Override
		public void putConfigInt(String key, int value) {
			Config.getInstance().PInt(key, value);
			if(key.equals("QQNotificationReport")) {
				speakManager.stop(1, 2);
			} else if(TextUtils.equals(key, "GestureLeft") || TextUtils.equals(key, "GestureRight")) {
				StatReporter.reportEvent(SpeakServiceForApp.this, key, Integer.valueOf(value));
			}
		}

		// TouchExplorationClosed suspends or reactivates the service and is then stored;
		// UseThirdPartyTTS goes to Config instead of SettingsTable; VoiceClosed only records the
		// time, or -1, and is never stored here.
		@Override
		public void setSettingBoolean(String key, boolean value) {
			if("TouchExplorationClosed".equals(key)) {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null) {
					if(value) {
						as.suspendService();
					} else {
						as.onActiveWindowChanged();
					}
				}
			} else if("UseThirdPartyTTS".equals(key)) {
				Config.getInstance().PBool("UseThirdPartyTTS", value);
				return;
			} else if("VoiceClosed".equals(key)) {
				voiceClosedTime = value ? System.currentTimeMillis() : -1;
				return;
			}
			SettingsTable.getInstance().setBoolean(key, value);
		}

		// Every mode except 1 then tells remote listeners they are done and clears MessageHelper's
		// queue.
		@Override
		public void performBackupAction(int mode) {
			ConfigBackupManager.getInstance().performAction(mode);
			if(mode != 1) {
				notifyCallbacks();
				MessageHelper.getInstance().clear();
			}
		}

		@Override
		public int isSpeaking() {
			return speakManager.isSpeaking(0) ? 1 : 0;
		}

		@Override
		public int getVersionCode() {
			Service service = SpeakServiceForApp.this;
			return AppUtil.getVersionCode(service, service.getPackageName());
		}

		// Uses Tts.Dm_c() once speech is enabled, otherwise the absence of the key file; isReady
		// and onStartCommand's prompt flag use the same test.
		@Override
		public boolean isEvaluation() {
			return isSpeakEnabled() ? Tts.Dm_c() : ! hasKeyFile(SpeakServiceForApp.this);
		}

		@Override
		public void refresh() {

		}

		@Override
		public String getClientInfo() {
			return CommonUtils.getClientInfo(SpeakServiceForApp.this);
		}

		@Override
		public String getExtraInfo() {
			return "";
		}

		@Override
		public String dumpWindowHierarchy() {
			return MyAccessibilityService.instance.dumpWindowHierarchy();
		}

		@Override
		public void keepAlive() {

		}

		@Override
		public String getExtraData() {
			return "";
		}

		@Override
		public boolean isReady() {
			return isEvaluation();
		}
	};
	private IIme speakCallback = null;
	private boolean smsCallPending = false;
	/**
	 * Keeps bluetoothProfileConnected current from A2DP connection changes and adapter state
	 * changes.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
					int a2dpState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
					// disconnected or connected
					if(a2dpState == 0 || a2dpState == 2) {
						refreshBluetoothState();
					}
					break;
				case "android.bluetooth.adapter.action.STATE_CHANGED":
					// 10: adapter turned off
					if(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == 10) {
						bluetoothProfileConnected = false;
					}
					break;
			}
		}
	};
	/**
	 * Registered only on API 34+; rewrites the action to the app's own added or removed action and
	 * relays the same intent, data and extras included, to the single listed package.
	 */
	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean added = TextUtils.equals(intent.getAction(), "android.intent.action.PACKAGE_ADDED");
			intent.setAction(added ? "com.elvator.action.PACKAGE_ADDED" : "com.elvator.action.PACKAGE_REMOVED");
			intent.setPackage("com.elvator.desktop.kc");
			context.sendBroadcast(intent);
		}
	};

	static {
		Pattern.compile("(\\[[c-z]\\d+\\])+");
		speakEnabled = false;
		readingRevisions = new ArrayList<>();
		// Each preference names its engine, package and voice keys for single, Chinese and English
		// voices; the QQ and OCR ones add NaverClova keys, and OCR also lists an extra volume key
		// in each set and uses the one-argument constructor.
		SharedPreferences sharedPreferences = Config.getInstance().getSharedPreferences();
		mainVoicePreference = new InVoicePreference(sharedPreferences, false);
		mainVoicePreference.setPRE_INVOICE_ORDINAL("MAIN_TTS_ENGINE");
		mainVoicePreference.setSingleVoiceKeys("IvTTSROLEValue", "IvTTSSPEEDValue", "IvTTSVOLUMEValue", "IvTTSPITCHValue",
				"IvTTSREADDIGIT", "IvTTSREADWORD", "IvTTSSPEAKSTYLE", "IvTTSVEMODE");
		mainVoicePreference.setDoubleCNVoiceKeys("CNIvTTSROLEValue", "CNIvTTSSPEEDValue", "CNIvTTSVOLUMEValue", "CNIvTTSPITCHValue",
				"CNIvTTSREADDIGIT", "CNIvTTSREADWORD", "CNIvTTSSPEAKSTYLE", "CNIvTTSVEMODE");
		mainVoicePreference.setDoubleENVoiceKeys("ENIvTTSROLEValue", "ENIvTTSSPEEDValue", "ENIvTTSVOLUMEValue", "ENIvTTSPITCHValue",
				"ENIvTTSREADDIGIT", "ENIvTTSREADWORD", "ENIvTTSSPEAKSTYLE", "ENIvTTSVEMODE");
		mainVoicePreference.setPRE_PACKAGE("MAIN_TTS_PACKAGE");
		qqVoicePreference = new InVoicePreference(sharedPreferences, false);
		qqVoicePreference.setPRE_INVOICE_ORDINAL("QQMM_TTS_ENGINE");
		qqVoicePreference.setSingleVoiceKeys("QQIvTTSROLEValue", "QQIvTTSSPEEDValue", "QQIvTTSVOLUMEValue", "QQIvTTSPITCHValue",
				"QQIvTTSREADDIGIT", "QQIvTTSREADWORD", "QQIvTTSSPEAKSTYLE", "QQIvTTSVEMODE");
		qqVoicePreference.setDoubleCNVoiceKeys("QQCNIvTTSROLEValue", "QQCNIvTTSSPEEDValue", "QQCNIvTTSVOLUMEValue",
				"QQCNIvTTSPITCHValue", "QQCNIvTTSREADDIGIT", "QQCNIvTTSREADWORD", "QQCNIvTTSSPEAKSTYLE",
				"QQCNIvTTSVEMODE");
		qqVoicePreference.setDoubleENVoiceKeys("QQENIvTTSROLEValue", "QQENIvTTSSPEEDValue", "QQENIvTTSVOLUMEValue",
				"QQENIvTTSPITCHValue", "QQENIvTTSREADDIGIT", "QQENIvTTSREADWORD", "QQENIvTTSSPEAKSTYLE",
				"QQENIvTTSVEMODE");
		qqVoicePreference.setNaverClovaVoiceKeys("QQ_nv_engine_role", "QQ_nv_engine_speed", "QQ_nv_engine_volume", "QQ_nv_engine_pitch",
				"QQ_nv_engine_emotion", "QQ_nv_engine_emotionstrength");
		qqVoicePreference.setPRE_PACKAGE("QQMM_TTS_PACKAGE");
		ocrVoicePreference = new InVoicePreference(sharedPreferences);
		ocrVoicePreference.setPRE_INVOICE_ORDINAL("OCR_TTS_ENGINE");
		ocrVoicePreference.setSingleVoiceKeys("OCRIvTTSROLEValue", "OCRIvTTSSPEEDValue", "OCRIvTTSVOLUMEValue", "OCRphoneoffhook_volume",
				"OCRIvTTSPITCHValue", "OCRIvTTSREADDIGIT", "OCRIvTTSREADWORD", "OCRIvTTSSPEAKSTYLE", "OCRIvTTSVEMODE");
		ocrVoicePreference.setDoubleCNVoiceKeys("OCRCNIvTTSROLEValue", "OCRCNIvTTSSPEEDValue", "OCRCNIvTTSVOLUMEValue",
				"OCRCNphoneoffhook_volume", "OCRCNIvTTSPITCHValue", "OCRCNIvTTSREADDIGIT", "OCRCNIvTTSREADWORD",
				"OCRCNIvTTSSPEAKSTYLE", "OCRCNIvTTSVEMODE");
		ocrVoicePreference.setDoubleENVoiceKeys("OCRENIvTTSROLEValue", "OCRENIvTTSSPEEDValue", "OCRENIvTTSVOLUMEValue",
				"OCRENphoneoffhook_volume", "OCRENIvTTSPITCHValue", "OCRENIvTTSREADDIGIT", "OCRENIvTTSREADWORD",
				"OCRENIvTTSSPEAKSTYLE", "OCRENIvTTSVEMODE");
		ocrVoicePreference.setNaverClovaVoiceKeys("OCR_nv_engine_role", "OCR_nv_engine_speed", "OCR_nv_engine_volume",
				"OCR_nv_engine_pitch", "OCR_nv_engine_emotion", "OCR_nv_engine_emotionstrength");
		ocrVoicePreference.setPRE_PACKAGE("OCR_TTS_PACKAGE");
		bracketTagPattern = Pattern.compile("\\[[a-mo-z][0-9]\\]");
		emojiPattern = Pattern.compile("[\ud83c\udde6-\ud83c\uddff]{2}|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]");
		emojiJson = null;
		mainHandler = new Handler();
		skipStartDelay = false;
		mContext = null;
		keyFileName = "user.key";
		voiceClosedTime = -1L;
		bluetoothProfileConnected = false;
	}

	/**
	 * Reads the bluetooth_on setting, from Secure before API 17 and Global after; a missing
	 * setting counts as off, which sets needBluetoothReset.
	 */
	private boolean isBluetoothOff() {
		int bluetoothSetting;
		try {
			if(Build.VERSION.SDK_INT < 17) {
				bluetoothSetting = Settings.Secure.getInt(getContentResolver(), "bluetooth_on");
			} else {
				bluetoothSetting = Settings.Global.getInt(getContentResolver(), "bluetooth_on");
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			bluetoothSetting = 0;
		}
		return bluetoothSetting == 0;
	}

	/**
	 * Same as isBluetoothOff for wifi_on; a missing setting counts as off.
	 */
	private boolean isWifiOff() {
		int wifiSetting;
		try {
			if(Build.VERSION.SDK_INT < 17) {
				wifiSetting = Settings.Secure.getInt(getContentResolver(), "wifi_on");
			} else {
				wifiSetting = Settings.Global.getInt(getContentResolver(), "wifi_on");
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			wifiSetting = 0;
		}
		return wifiSetting == 0;
	}

	public static boolean isSpeakEnabled() {
		return speakEnabled;
	}

	/**
	 * Registers at most once and only with READ_SMS; without it the method returns and is tried
	 * again on the next screen receiver broadcast.
	 */
	private void registerSmsObserver() {
		if(smsObserver != null) {
			return;
		}
		if(PermissionUtil.hasPermission(this, "android.permission.READ_SMS")) {
			try {
				// Seeds lastSmsDate with the newest unread message so messages present at
				// registration are not announced.
				Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
						new String[]{"body", "date"}, "read=0", null, "date desc");
				if(cursor.moveToFirst()) {
					lastSmsDate = cursor.getLong(1);
				}
				cursor.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			// On each change it re-reads the newest unread message, stores any verification code
			// it finds and announces the message if it is newer than lastSmsDate.
			smsObserver = new ContentObserver(mainHandler) {

				@Override
				public void onChange(boolean selfChange) {
					try {
						Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
								new String[]{"body", "date", "address"}, "read=0", null, "date desc");
						if(cursor.moveToFirst()) {
							String body = cursor.getString(0);
							long date = cursor.getLong(1);
							String code = null;
							// Group 1 is an optional keyword from the listed set, group 2 a run of
							// at least four digits. A keyword match is taken at once; otherwise
							// only 4- or 6-digit runs count and the last one kept wins, e.g.
							// "order 12345 code 6789" yields 6789.
							Matcher m = Pattern.compile("(验证码|校验码|识别码|交易码|密码)?+[:： 为是】]?+(\\d{4,})").matcher(body);
							while(m.find()) {
								String codeType = m.group(1);
								String codeValue = m.group(2);
								if(codeType != null) {
									code = codeValue;
									break;
								}
								if(codeValue.length() != 4 && codeValue.length() != 6) {
									continue;
								}
								if(body.contains("微信验证码")) {
									code = codeValue;
									break;
								}
								Matcher matcher;
								// When the number follows the listed tail-number word, it is a
								// card tail, so a six-digit number before the listed payment-code
								// phrase is taken instead.
								if(body.contains("尾号" + codeValue)
										&& (matcher = Pattern.compile("(\\d{6})支付验证码").matcher(body)).find()) {
									code = matcher.group(1);
									break;
								}
								// keep searching for a better match
								code = codeValue;
							}
							// The code and the message date go into SettingsTable, replacing the
							// previous pair.
							if(! TextUtils.isEmpty(code)) {
								SettingsTable.getInstance().setString("dm_verification_code", code);
								SettingsTable.getInstance().setString("dm_verification_time", String.valueOf(date));
							}
							// The sender shows as the contact name, or the raw address when none
							// is found. SmspromptEnabled 2 always speaks, 1 only outside call
							// state, other values stay silent. smsCallPending stays true until
							// speech finishes so stopAllOutput can cut it.
							if(date > lastSmsDate) {
								lastSmsDate = date;
								String address = cursor.getString(2);
								String name = CommonUtils.getContactName(mContext, address);
								if(name == null || name.trim().length() == 0) {
									name = address;
								}
								String msg = "[n1]" + getString(R.string.income_sms, name, body);
								int smsPrompt = Config.getInstance().GInt("SmspromptEnabled", -1);
								if(smsPrompt == 2 || (smsPrompt == 1 && !DeviceUtil.isCallState(mContext))) {
									smsCallPending = true;
									speakForScene(ScenceInVoiceType.InCall, msg, 3, new ISpeakCallback() {
										@Override
										public IBinder asBinder() {
											return null;
										}

										@Override
										public void onFinished(int reqcode, int rescode) {
											smsCallPending = false;
										}
									});
								}
							}
						}
						cursor.close();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		}
	}

	/**
	 * beginBroadcast and finishBroadcast are paired through finally, as RemoteCallbackList
	 * requires; a remote failure on one listener is logged and the others still run.
	 */
	public static void notifyCallbacks() {
		if(mContext == null || ! (mContext instanceof SpeakServiceForApp)) {
			return;
		}
		SpeakServiceForApp service = (SpeakServiceForApp) mContext;
		try {
			int cbCount = service.callbacks.beginBroadcast();
			try {
				for(int i = 0; i < cbCount; ++i) {
					try {
						service.callbacks.getBroadcastItem(i).onSpeakCompleted();
					} catch(RemoteException e) {
						e.printStackTrace();
					}
				}
			} finally {
				service.callbacks.finishBroadcast();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks the registered IIme to hide; every failure, including a missing service, is swallowed.
	 */
	public static void notifyCallbackR() {
		try {
			SpeakServiceForApp service = (SpeakServiceForApp) mContext;
			if(service != null && service.speakCallback != null) {
				service.speakCallback.hide();
			}
		} catch(Exception ex) {

		}
	}

	/**
	 * Refreshes first so the flag is correct before the first broadcast arrives; registers on
	 * mContext, which onCreate sets before calling this.
	 */
	private void registerBluetoothReceiver() {
		refreshBluetoothState();
		IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
		intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		mContext.registerReceiver(bluetoothReceiver, intentFilter);
	}

	/**
	 * Asks the registered IIme to show and returns true only when one was registered and the call
	 * did not throw.
	 */
	public static boolean notifyCallbackT() {
		try {
			SpeakServiceForApp service = (SpeakServiceForApp) mContext;
			if(service != null && service.speakCallback != null) {
				service.speakCallback.show();
				return true;
			}
		} catch(Exception ex) {

		}
		return false;
	}

	private void refreshBluetoothState() {
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		// A2DP (2) or headset (1) profile connected
		bluetoothProfileConnected = defaultAdapter != null && (defaultAdapter.getProfileConnectionState(2) == 2
				|| defaultAdapter.getProfileConnectionState(1) == 2);
	}

	/**
	 * Returns the registered IIme's isShown answer, or false when none is registered or the call
	 * fails.
	 */
	public static boolean isCallbackActive() {
		try {
			SpeakServiceForApp service = (SpeakServiceForApp) mContext;
			if(service != null && service.speakCallback != null) {
				return service.speakCallback.isShown();
			}
		} catch(Exception ex) {

		}
		return false;
	}

	/**
	 * Starts the listed external speech activity in a new task; if it is missing or cannot start,
	 * the exception is dropped.
	 */
	private void launchSpeechDialog() {
		try {
			ComponentName name = new ComponentName("com.iflytek.viafly",
					"com.iflytek.viafly.ui.model.activity.SpeechDialog");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(name);
			startActivity(intent);
		} catch(Exception ex) {
		}
	}

	/**
	 * Stops one thing in priority order and reports whether it did: an incoming-call report, a
	 * pending SMS announcement, the QQ third-party engine, and finally channel 1.
	 */
	public static boolean stopAllOutput() {
		if (speakManager == null) {
			return false;
		}
		MyAccessibilityService as = MyAccessibilityService.instance;
		if(as != null && as.stopIncomingCallReport()) {
			return true;
		}
		if (mContext != null && ((SpeakServiceForApp) mContext).consumeCallState()) {
			return true;
		}
		boolean flag = false;
		TextToSpeech tts = getQqTts();
		if (tts != null && speakManager.isSpeaking(1)) {
			flag = true;
		}
		// The QQ engine is stopped when it is speaking and either the MyAccessibilityService
		// browser check holds or channel 1 was speaking, in which case channel 1 is stopped as
		// well.
		if (tts != null && tts.isSpeaking() && (MyAccessibilityService.isTencentBrowser() || flag)) {
			tts.stop();
			if(flag) {
				speakManager.stop(1, 1);
			}
			return true;
		}
		return speakManager.stop(1, 1);
	}

	/**
	 * Clears the SMS flag and stops the main voice, so one stop press ends the announcement.
	 */
	private boolean consumeCallState() {
		if (smsCallPending) {
			smsCallPending = false;
			stopSpeaking();
			return true;
		}
		return false;
	}

	private void unregisterBluetoothReceiver() {
		mContext.unregisterReceiver(bluetoothReceiver);
	}

	/**
	 * Central speak path for every channel. Returns -1 when nothing is queued, otherwise the speak
	 * manager's result. Channel 0 also handles interruption, the VoiceClosed window and
	 * third-party engine text preparation; other channels pass the prepared text straight through.
	 */
	public static int speak(int channel, InVoicePreference preference, String text, int mode, ISpeakCallback cb, boolean force) {
		SettingsProvider.triggerVersionReport();
		if(speakManager == null) {
			return -1;
		}
		// Mode 2 requests are dropped just after a launch from the lock screen.
		if(mode == 2 && LaunchHelper.isRecentlyLaunchedFromLockScreen()) {
			return -1;
		}
		String input;
		if(TextUtils.isEmpty(text)) {
			input = " ";
		} else {
			input = text;
		}
		// The prefix is read before normalizeTags removes it; a malformed one (-2) drops the
		// request.
		int prefix = parseDmPrefix(input);
		if(prefix == -2) {
			return -1;
		}
		// Order matters: tags are removed first so revisions and emoji names never see them.
		// Example: "[dm3][c1]Hi" gives prefix 3 and prepared text "Hi".
		String prepared = applyEmoji(applyReadingRevisions(normalizeTags(input)));
		// A text that is not the translator's own output is remembered and offered to the
		// translator; if translation starts, this call returns -1.
		if(! TextUtils.equals(prepared, TranslateManager.getInstance().getmLastTranslateResult())) {
			lastSpokenText = prepared;
			if(TranslateManager.getInstance().startTranslate(true, true)) {
				return -1;
			}
		}
		if(channel == 0) {
			// Any mode except 1 interrupts current main speech before the new text is queued.
			if(mode != 1) {
				speakManager.interruptSpeaking();
			}
			// When VoiceClosed is set and force is false: no recorded time or a close within 3000
			// ms rejects the text; later, e.g. 5000 ms after closing, the flag is cleared and
			// speech resumes.
			if(! force && SettingsTable.getInstance().getBoolean("VoiceClosed", false)) {
				if(voiceClosedTime == -1L || System.currentTimeMillis() - voiceClosedTime <= 3000L) {
					return -1;
				}
				voiceClosedTime = -1L;
				SettingsTable.getInstance().setBoolean("VoiceClosed", false);
			}
			// Bracket tags are removed only when a third-party engine speaks; an empty result,
			// including every text while speech is disabled, returns -1.
			TextToSpeech tts = getThirdTts(preference);
			String finalText = prepareText(prepared, tts != null);
			if(TextUtils.isEmpty(finalText)) {
				return -1;
			}
			return speakManager.speakMain(prefix, preference, finalText, mode, cb, tts);
		}
		return speakManager.speakIndependent(preference, channel, prefix, prepared, mode, cb);
	}

	/**
	 * Speaks through the main voice preference without forcing past VoiceClosed.
	 */
	public static int speakWithVoice(int type, String text, int mode, ISpeakCallback cb) {
		return speakText(type, text, mode, cb, false);
	}

	public static int speakText(int type, String text, int mode, ISpeakCallback cb, boolean force) {
		return speak(type, mainVoicePreference, text, mode, cb, force);
	}

	public static int speakForScene(ScenceInVoiceType scene, String text, int mode, ISpeakCallback cb) {
		return speakForSceneKey(scene, null, text, mode, cb);
	}

	/**
	 * Uses the scene's own preference only when the scene manager is enabled and that preference's
	 * engine is not Off; otherwise falls back to the main voice on channel 0.
	 */
	public static int speakForSceneKey(ScenceInVoiceType scene, String key, String text, int mode, ISpeakCallback cb) {
		if(sceneManager.isEnabled()) {
			ScenceInVoicePreference preference = sceneManager.getPreference(scene, key);
			if(preference != null && preference.getInVoiceEngine() != InVoiceEngine.Off) {
				return speak(0, preference, text, mode, cb, false);
			}
		}
		return speakText(0, text, mode, cb, false);
	}

	/**
	 * Engine Off speaks on the main channel with the main voice; FollowDMVoice uses the
	 * independent call with no key; any other engine speaks on channel 1 with the OCR preference,
	 * adding a third-party engine only when Tts.Dm_c() is false and the engine is ThirdVoice.
	 */
	public static int speakWithOcrVoice(String text, int mode) {
		if(speakManager != null && ! TextUtils.isEmpty(text)) {
			String revised = applyReadingRevisions(text);
			InVoiceEngine engine = ocrVoicePreference.getInVoiceEngine();
			int channel;
			if(engine == InVoiceEngine.Off) {
				channel = 0;
			} else {
				channel = 1;
			}
			if(engine == InVoiceEngine.Off) {
				return speakText(channel, revised, mode, null, false);
			}
			if(engine == InVoiceEngine.FollowDMVoice) {
				return speakManager.speakIndependent(null, null, revised, mode, null);
			}
			TextToSpeech voice = ! Tts.Dm_c() && engine == InVoiceEngine.ThirdVoice
					? ttsManager.getTTS(ocrVoicePreference.getThirdTtsName()) : null;
			return speakManager.speakIndependent(channel, ocrVoicePreference, 3, revised, mode, null, voice);
		}
		return -1;
	}

	/**
	 * Chooses device-protected storage when the key file already exists there, otherwise the given
	 * context, so key file lookups check one place.
	 */
	private static Context getStorageContext(Context context) {
		return isDeviceProtected(context) ? context.createDeviceProtectedStorageContext() : context;
	}

	/**
	 * Returns the named third-party engine only when Tts.Dm_c() is false and the preference
	 * selects ThirdVoice; otherwise null.
	 */
	public static TextToSpeech getThirdTts(InVoicePreference preference) {
		if(! Tts.Dm_c() && preference.getInVoiceEngine() == InVoiceEngine.ThirdVoice) {
			return ttsManager.getTTS(preference.getThirdTtsName());
		}
		return null;
	}

	/**
	 * Reads in 4096-char chunks until read returns -1; the caller closes the reader.
	 */
	private String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int count;
		while((count = reader.read(buf)) >= 0) {
			sb.append(buf, 0, count);
		}
		return sb.toString();
	}

	/**
	 * Removes sound tags such as "[s3]" or "［e12］", letters s, v, t, e, m, f, g, h with one or two
	 * digits; e.g. "[s3]Hello" gives "Hello". Null and empty text return unchanged.
	 */
	public static String removeSoundTags(String text) {
		if(TextUtils.isEmpty(text)) {
			return text;
		}
		return text.replaceAll("(\uff3b|\\[)[svtemfgh]\\d{1,2}(\\]|\uff3d)+", "");
	}

	/**
	 * Removes every tag matched by bracketTagPattern, rescanning the shortened text from where the
	 * removed tag started. Example: "a[p5]b[e2]c[n1]" gives "abc[n1]". Without interruptSpeak the
	 * text is returned unchanged.
	 */
	private static String stripBracketTags(String text, boolean interruptSpeak) {
		if(interruptSpeak && text.length() > 0) {
			Matcher matcher = bracketTagPattern.matcher(text);
			while (matcher.find()) {
				int restored = matcher.end() - matcher.group().length();
				String replaced = matcher.replaceFirst("");
				if (restored >= replaced.length()) {
					return replaced;
				}
				matcher = bracketTagPattern.matcher(replaced);
				matcher.region(restored, replaced.length());
				text = replaced;
			}
			return text;
		}
		return text;
	}

	/**
	 * Looks up the key name for a shortcut index with KeyFunctionTable and runs it through
	 * performKeyAction.
	 */
	private void performShortcut(int index, MyAccessibilityService service) {
		performKeyAction(new KeyFunctionTable(service).getKeyName(index), service);
	}

	public static void speakSceneOnly(ScenceInVoiceType scene, String text) {
		speakForScene(scene, text, 2, null);
	}

	/**
	 * The function for a key comes from Config under the key name, defaulting to
	 * KeyFunctionTable's code; 0 does nothing.
	 */
	private void performKeyAction(String key, MyAccessibilityService service) {
		if(! TextUtils.isEmpty(key)) {
			KeyFunctionTable table = new KeyFunctionTable(service);
			int defaultFunction = table.getKeyCode(key);
			int function = Config.getInstance().GInt(key, defaultFunction);
			// Functions 12 and 13 launch the app stored under key plus "App", defaulting to the
			// table's activity for that key.
			if(function != 12 && function != 13) {
				// Function 54 reads "slot#number" under key plus "CallSomeOne" and sends it to the
				// phone package; when nothing is stored, the contact selector opens to save one
				// for this key. Start failures are logged.
				if(function == 54) {
					String callKey = key + "CallSomeOne";
					String callData = Config.getInstance().GString(callKey, "");
					boolean empty = TextUtils.isEmpty(callData);
					try {
						if(! empty) {
							String[] parts = callData.split("#");
							Intent intent = new Intent("com.elvator.phonepackage.forvoicecall");
							intent.putExtra("PhoneNumber", parts[1]);
							intent.putExtra("slot", Integer.valueOf(parts[0]));
							intent.setPackage("com.elvator.phonepackage.kc");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClassName(getPackageName(), "com.elvator.settings.contactmanager.ContactSelector");
							intent.putExtra("key_short_cut_save", key);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(function != 0) {
					service.handleShortcut(function);
				}
			} else {
				String defaultApp = table.getKeyActivity(key);
				String appKey = key + "App";
				String app = Config.getInstance().GString(appKey, defaultApp);
				if(! TextUtils.isEmpty(app)) {
					LaunchHelper.launchAppWithData(this, app);
				}
			}
		}
	}

	public static void runTaskOnMain(final String text, Runnable runnable) {
		MessageHelper.getInstance().runOnMain(text, runnable);
	}

	/**
	 * The parameter is not used; stops channel 0 with mode 2 and then the main third-party engine,
	 * if one is active.
	 */
	public static void stopMainVoice(boolean unused) {
		speakManager.stop(0, 2);
		TextToSpeech tts = getMainTts();
		if(tts != null) {
			tts.stop();
		}
	}

	/**
	 * False when the speak manager does not exist yet.
	 */
	public static boolean isSpeaking(int channel) {
		FinalSpeakManager manager = speakManager;
		return manager != null && manager.isSpeaking(channel);
	}

	/**
	 * Adds only ids that are non-empty, not the text "null" and not starting with six zeros;
	 * returns whether the set changed.
	 */
	public static boolean addUniqueId(HashSet<String> uniqueIds, String id) {
		if (! TextUtils.isEmpty(id) && ! id.equalsIgnoreCase("null") && ! id.startsWith("000000")) {
			return uniqueIds.add(id);
		}
		return false;
	}

	// Reads the number of a leading "[dm<n>]" tag: -1 when absent, -2 when malformed.
	private static int parseDmPrefix(String text) {
		// Examples: "[dm5]Hi" gives 5; "[dmx]Hi" gives -2; "[dm" with no "]" throws in substring
		// and gives -2; "[dm-1]Hi" gives -1, the same as no prefix.
		int value;
		if(text.startsWith("[dm")) {
			int end = text.indexOf("]");
			value = -2;
			try {
				value = Integer.parseInt(text.substring(3, end));
			} catch(Exception e) {
			}
		} else {
			value = -1;
		}
		return value;
	}

	/**
	 * Returns null when speech is disabled or the text is null or empty, which makes speak()
	 * return -1.
	 */
	private static String prepareText(String text, boolean interruptSpeak) {
		if(speakEnabled && text != null && text.length() != 0) {
			return stripBracketTags(text, interruptSpeak);
		}
		return null;
	}

	public static void runTaskOnBackground(final String text, Runnable runnable) {
		MessageHelper.getInstance().runInBackground(text, runnable);
	}

	/**
	 * Forwards to the running instance; does nothing before onCreate has set mContext.
	 */
	public static void storeImeis(String meid, String imei0, String imei1) {
		Context context = mContext;
		if(context == null) {
			return;
		}
		((SpeakServiceForApp) context).saveImeis(meid, imei0, imei1);
	}

	/**
	 * Set true by startSpeakTask and false by onDestroy.
	 */
	public static void setSpeakEnabled(boolean enabled) {
		speakEnabled = enabled;
	}

	/**
	 * Only API 24+ has device-protected storage; earlier versions always report false.
	 */
	private static boolean isDeviceProtected(Context context) {
		if(Build.VERSION.SDK_INT >= 24) {
			return new File(context.createDeviceProtectedStorageContext().getFilesDir(), keyFileName).exists();
		}
		return false;
	}

	public static void runTaskDelayed(final String text, Runnable runnable) {
		MessageHelper.getInstance().runDelayed(text, runnable);
	}

	/**
	 * From API 29 keeps the ids in memory and writes "imei0#imei1", plus "#meid" when present,
	 * through Tts.Dm_v to the device-protected "imeis" file that loadImeis reads back. Write
	 * failures are logged.
	 */
	private void saveImeis(String meid, String imei0, String imei1) {
		if(Build.VERSION.SDK_INT >= 29) {
			mImei0 = imei0;
			mImei1 = imei1;
			mMeid = meid;
			String imeis = imei0 + "#" + imei1;
			String encoded = Tts.Dm_v(this, ! TextUtils.isEmpty(meid) ? imeis + "#" + meid : imeis);
			try {
				FileOutputStream output = createDeviceProtectedStorageContext().openFileOutput("imeis", Context.MODE_PRIVATE);
				output.write(encoded.getBytes());
				output.flush();
				output.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Checks the storage chosen by getStorageContext for the key file.
	 */
	public static boolean hasKeyFile(Context context) {
		return new File(getStorageContext(context).getFilesDir(), keyFileName).exists();
	}

	/**
	 * Checks only the length of at least 17 and the all-zero form, e.g. "00:11:22:33:44:55" passes
	 * while "" and null fail.
	 */
	public static boolean isValidMac(String mac) {
		return mac != null && mac.length() >= 17 && ! mac.equals("00:00:00:00:00:00");
	}

	/**
	 * Rejects null, empty and the fifteen-zero IMEI.
	 */
	public static boolean isValidImei(String imei) {
		return imei != null && ! imei.isEmpty() && ! imei.equals("000000000000000");
	}

	/**
	 * Reads the whole file as text, closing the reader after a successful read.
	 */
	private String readFileText(String filePath) throws IOException {
		FileReader fileReader = new FileReader(filePath);
		String fileText = readAll(fileReader);
		fileReader.close();
		return fileText;
	}

	/**
	 * With no revisions the text is returned untouched; a text carrying "[irr]" skips revisions
	 * and only loses the marker. Replacements are plain text, applied in list order, so a later
	 * pair can act on an earlier pair's output.
	 */
	public static String applyReadingRevisions(String text) {
		if(readingRevisions.isEmpty()) {
			return text;
		}
		if(text != null && text.contains("[irr]")) {
			return text.replace("[irr]", "");
		}
		for(ReadingRevision revision : readingRevisions) {
			text = text.replace(revision.getSource(), revision.getRevision());
		}
		return text;
	}

	// Converts full-width brackets and removes control tags that are not spoken.
	private static String normalizeTags(String text) {
		// Example: "［c1］Hi[dm12]" gives "Hi"; tags such as "[n1]" and "[p2000]" are not in the
		// list and stay.
		return text.replaceAll("\uff3b", "[").replaceAll("\uff3d", "]")
				.replaceAll("\\[[cdijkorxyz]\\d*\\]|\\[dm[\\-0-9]+\\]+", "");
	}

	public static String getDeviceId0() {
		return DeviceUtil.getDeviceId(PhoneApp.instance);
	}

	/**
	 * Calls TelephonyManager.getImei(int) by reflection for the given slot; any failure, including
	 * missing permission, returns null.
	 */
	public static String getImei(int index) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) PhoneApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
			java.lang.reflect.Method getImeiMethod = TelephonyManager.class.getDeclaredMethod("getImei", int.class);
			return (String) getImeiMethod.invoke(telephonyManager, index);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces each emoji the table knows with the expression label, its name and a comma; unknown
	 * emoji are left as they are and the search moves on.
	 */
	private static String applyEmoji(String text) {
		Matcher matcher = emojiPattern.matcher(text);
		while (matcher.find()) {
			loadEmojiTable();
			String emoji = matcher.group();
			String emojiText = emojiJson.getString(emoji);
			if (emojiText == null) {
				continue;
			}
			String replacement = PhoneApp.instance.getString(com.elvator.support.R.string.expression) + emojiText + ",";
			// Continues scanning after the inserted replacement so its own text is not scanned
			// again, e.g. a match at 4 with a 6-char replacement resumes at 10.
			int next = matcher.end() - emoji.length() + replacement.length();
			text = matcher.replaceFirst(replacement);
			if (next >= text.length()) {
				break;
			}
			matcher = emojiPattern.matcher(text);
			matcher.region(next, text.length());
		}
		return text;
	}

	/**
	 * Deletes stored config entries under encoded forms of two key names, removing the computed
	 * encoding and the literal spellings, so old values do not linger.
	 */
	private void removeLegacyTimeKeys() {
		try {
			String encoded = Base64.encodeToString("AuthorTime".getBytes(), 0);
			Config.getInstance().remove("QXV0aG9yVGltZQ== ");
			Config.getInstance().remove(encoded);
			Config.getInstance().remove("QXV0aG9yVGltZQ== ");
			String encoded2 = Base64.encodeToString("RemainTime".getBytes(), 0);
			Config.getInstance().remove("UmVtYWluVGltZQ== ");
			Config.getInstance().remove(encoded2);
			Config.getInstance().remove("UmVtYWluVGltZQ== ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * FollowDMVoice uses the independent call with no key; otherwise channel 1 with the QQ
	 * preference, mode 3, and the QQ third-party engine when getQqTts returns one.
	 */
	public static int speakWithQQVoice(String text) {
		if(speakManager != null && ! TextUtils.isEmpty(text)) {
			String revised = applyReadingRevisions(text);
			if(qqVoicePreference.getInVoiceEngine() == InVoiceEngine.FollowDMVoice) {
				return speakManager.speakIndependent(null, null, revised, 3, null);
			}
			TextToSpeech voice = getQqTts();
			return speakManager.speakIndependent(1, qqVoicePreference, 1, revised, 3, null, voice);
		}
		return -1;
	}

	public static void stopSpeaking() {
		stopMainVoice(false);
	}

	/**
	 * After 5000 ms turns off each radio this service switched on. Each runnable retries every
	 * 5000 ms while the switch-off call returns false; counts 0 to 3 give at most four attempts.
	 */
	private void resetNetworkToggles() {
		if(needWifiReset) {
			wifiResetCount = 0;
			needWifiReset = false;
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					WifiManager wifiMgr = (WifiManager) PhoneApp.instance.getSystemService(Context.WIFI_SERVICE);
					if (wifiMgr != null && wifiMgr.isWifiEnabled() && ! wifiMgr.setWifiEnabled(false)
							&& wifiResetCount < 3) {
						mainHandler.postDelayed(this, 5000);
					}
					wifiResetCount++;
				}
			}, 5000);
		}
		if(needBluetoothReset) {
			bluetoothResetCount = 0;
			needBluetoothReset = false;
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter != null && adapter.isEnabled() && ! adapter.disable()
							&& bluetoothResetCount < 3) {
						mainHandler.postDelayed(this, 5000);
					}
					bluetoothResetCount++;
				}
			}, 5000);
		}
	}

	/**
	 * Forces past VoiceClosed and speaks on the main channel with mode 2.
	 */
	public static void speakNowForced(String text) {
		speakText(0, text, 2, null, true);
	}

	/**
	 * Returns the id networkCheckTask last stored, which may be the text "null" after its retries
	 * ran out.
	 */
	public static String getDeviceSerial() {
		Context context = mContext;
		if(context == null) {
			return null;
		}
		return ((SpeakServiceForApp) context).mDeviceId;
	}

	/**
	 * Uses a null scene, so speakForSceneKey decides on the scene manager's preference for null or
	 * falls back to the main voice, with mode 2.
	 */
	public static void speakNow(String text) {
		speakForScene(null, text, 2, null);
	}

	public static void speak(String text) {
		speakNow(text);
	}

	/**
	 * Collects the valid ids; HashSet iteration order is unspecified, so with several ids the one
	 * returned does not follow the order they were added. Returns null when none is valid.
	 */
	public static String getPhoneIdentity() {
		HashSet<String> ids = new HashSet<>();
		addUniqueId(ids, getDeviceId0());
		addUniqueId(ids, getImei(0));
		addUniqueId(ids, getImei(1));
		if(Build.VERSION.SDK_INT >= 29) {
			addUniqueId(ids, getImei0());
			addUniqueId(ids, getImei1());
		}
		for(String id : ids) {
			if (! TextUtils.isEmpty(id)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * Mode 1 skips the interruption of current main speech.
	 */
	public static void speakNowMinor(String text) {
		speakWithVoice(0, text, 1, null);
	}

	/**
	 * Whether the input method that registered itself (registerIme) shows its voice input now.
	 */
	public static boolean isVoiceInputActive() {
		Context context = mContext;
		if(context == null) {
			return false;
		}
		IIme ime = ((SpeakServiceForApp) context).speakCallback;
		try {
			return ime != null && ime.isShown();
		} catch(RemoteException e) {
			return false;
		}
	}

	/**
	 * Whether the input method that registered itself (registerIme) speaks for itself.
	 */
	public static boolean isImeSpeechEnabled() {
		Context context = mContext;
		if(context == null) {
			return false;
		}
		IIme ime = ((SpeakServiceForApp) context).speakCallback;
		try {
			return ime != null && ime.isEnabled();
		} catch(RemoteException e) {
			return false;
		}
	}

	public static String getImei0() {
		Context context = mContext;
		if(context == null) {
			return null;
		}
		return ((SpeakServiceForApp) context).mImei0;
	}

	/**
	 * Mode 3 on the main channel.
	 */
	public static void speakNowToEnd(String text) {
		speakWithVoice(0, text, 3, null);
	}

	public static String getImei1() {
		Context context = mContext;
		if(context == null) {
			return null;
		}
		return ((SpeakServiceForApp) context).mImei1;
	}

	/**
	 * Strips "[n<digit>]" tags and keeps the text before the first "[p2000]", e.g.
	 * "[n1]Hi[p2000]more" gives "Hi".
	 */
	public static String getLastSpokenText() {
		if(! TextUtils.isEmpty(lastSpokenText)) {
			return lastSpokenText.replaceAll("\\[n\\d\\]", "").split("\\[p2000\\]")[0];
		}
		return lastSpokenText;
	}

	/**
	 * Re-reads and caches the Wi-Fi MAC whenever the cached one is not valid.
	 */
	public static String getMacAddress() {
		SpeakServiceForApp service = (SpeakServiceForApp) mContext;
		if(! isValidMac(service.mMacAddress)) {
			service.mMacAddress = service.getWifiMacAddress();
		}
		return service.mMacAddress;
	}

	public static String getMeid() {
		Context context = mContext;
		if(context == null) {
			return null;
		}
		return ((SpeakServiceForApp) context).mMeid;
	}

	/**
	 * Same rule as getThirdTts, applied to the QQ preference.
	 */
	private static TextToSpeech getQqTts() {
		if(! Tts.Dm_c() && qqVoicePreference.getInVoiceEngine() == InVoiceEngine.ThirdVoice) {
			return ttsManager.getTTS(qqVoicePreference.getThirdTtsName());
		}
		return null;
	}

	/**
	 * Same rule as getThirdTts, applied to the main preference.
	 */
	public static TextToSpeech getMainTts() {
		if(! Tts.Dm_c() && mainVoicePreference.getInVoiceEngine() == InVoiceEngine.ThirdVoice) {
			return ttsManager.getTTS(mainVoicePreference.getThirdTtsName());
		}
		return null;
	}

	/**
	 * OFFICIAL only when speech is enabled and Tts.Dm_c() is false; no context means EVAL.
	 */
	public static MemberLevel getVipMode() {
		if(mContext == null) {
			return MemberLevel.EVAL;
		}
		return isSpeakEnabled() && ! Tts.Dm_c() ? MemberLevel.OFFICIAL : MemberLevel.EVAL;
	}

	/**
	 * Loads the table once from the raw resource; on a read or parse failure it stays null and is
	 * tried again at the next match.
	 */
	private static void loadEmojiTable() {
		if (emojiJson == null) {
			InputStream inputStream = mContext.getResources().openRawResource(R.raw.emoji);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				inputStream.close();
				emojiJson = JSON.parseObject(sb.toString());
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * From API 29 decodes the "imeis" file with Tts.Dm_w into two ids and an optional MEID.
	 * Content that does not split into 2 or 3 parts triggers a fresh ImeiProvider request, and a
	 * complete answer is saved again; an empty or missing file requests nothing.
	 */
	private void loadImeis() {
		if(Build.VERSION.SDK_INT >= 29) {
			Context deviceStore = createDeviceProtectedStorageContext();
			String imeis = null;
			try {
				InputStream input = deviceStore.openFileInput("imeis");
				if(input.available() > 0) {
					byte[] buffer = new byte[input.available()];
					input.read(buffer);
					input.close();
					imeis = new String(buffer);
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
			if(! TextUtils.isEmpty(imeis)) {
				String[] imeipair = Tts.Dm_w(this, imeis).split("#");
				if (imeipair != null && (imeipair.length == 2 || imeipair.length == 3)) {
					mImei0 = imeipair[0];
					mImei1 = imeipair[1];
					if(imeipair.length == 3) {
						mMeid = imeipair[2];
					}
				} else {
					ImeiProvider.getInstance().requestImei(this, (meid, imei0, imei1) -> {
						mImei0 = imei0;
						mImei1 = imei1;
						mMeid = meid;
						if (! TextUtils.isEmpty(imei0) && ! TextUtils.isEmpty(imei1)) {
							storeImeis(meid, imei0, imei1);
						}
					});
				}
			}
		}
	}

	/**
	 * Replaces the list with the JSON array stored under "ReadingRevisions", treating a missing
	 * key as "[]".
	 */
	public static void loadReadingRevisions() {
		readingRevisions.clear();
		String config = Config.getInstance().GString("ReadingRevisions", "[]");
		readingRevisions.addAll(JSON.parseArray(config, ReadingRevision.class));
	}

	/**
	 * The stop condition for networkCheckTask's retries.
	 */
	private boolean hasAllIds() {
		return isValidImei(mDeviceId)
				&& isValidMac(mMacAddress)
				&& isValidMac(mBtAddress);
	}

	/**
	 * Reports the registered IIme's isEnabled answer; false when none is registered or the call
	 * fails.
	 */
	public static boolean isRemoteSpeaking() {
		try {
			SpeakServiceForApp service = (SpeakServiceForApp) mContext;
			if(service != null && service.speakCallback != null) {
				return service.speakCallback.isEnabled();
			}
		} catch(Exception ex) {

		}
		return false;
	}

	/**
	 * Checks channels 0 through 4.
	 */
	public static boolean isAnySpeaking() {
		if(speakManager != null) {
			for(int channel = 0; channel < 5; ++channel) {
				if(speakManager.isSpeaking(channel)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tries sources in order: direct interface read on whitelisted models, WifiManager, a shell
	 * read of wlan0, then the eth0 file. The first non-empty result is returned.
	 */
	@SuppressLint("DefaultLocale")
	String getWifiMacAddress() {
		if (ImeiProvider.isWhitelistedModel()) {
			try {
				String interfaceName = "wlan0";
				// On this one model key the wired interface is read instead of wlan0.
				if (TextUtils.equals("rockchip_rk322x-box_rk322x_box", CommonUtils.getModelKey())) {
					interfaceName = "eth0";
				}
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
					NetworkInterface intf = en.nextElement();
					if (intf.getName().equalsIgnoreCase(interfaceName)) {
						byte[] mac = intf.getHardwareAddress();
						if (mac == null) {
							return "";
						}
						StringBuilder buf = new StringBuilder();
						// Each byte becomes two uppercase hex digits plus a colon, and the last
						// colon is removed, e.g. bytes 0A 1B gives "0A:1B".
						for (byte aMac : mac)
							buf.append(String.format("%02X:", aMac));
						if (! TextUtils.isEmpty(buf)) {
							buf.deleteCharAt(buf.length() - 1);
						}
						return buf.toString();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		WifiManager manager = (WifiManager) PhoneApp.instance.getSystemService(Context.WIFI_SERVICE);
		if (manager != null && manager.getConnectionInfo() != null) {
			String addr = manager.getConnectionInfo().getMacAddress();
			if (! TextUtils.isEmpty(addr) && ! "null".equals(addr)) {
				return addr;
			}
		}
		String address = "";

		try {
			// Takes the first line of the command output, trimmed; failures are logged and leave
			// the address empty.
			Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader in = new InputStreamReader(process.getInputStream());
			LineNumberReader inputStream = new LineNumberReader(in);
			String temp = "";
			while (temp != null) {
				temp = inputStream.readLine();
				if (temp != null) {
					address = temp.trim();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (address == null || "".equals(address)) {
			try {
				// Upper-cased and cut to 17 characters, which drops the trailing newline.
				return readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return address;
	}

	public boolean hasVipToken() {
		return ! TextUtils.isEmpty(vipToken);
	}

	/**
	 * Returns 1 when all three given ids match the stored MEID, one of the stored IMEIs, or the
	 * text "null", else 0.
	 */
	public int checkAllImeis(String meid, String imei0, String imei1) {
		HashSet idSet = new HashSet<>();
		idSet.add(mMeid);
		idSet.add(mImei0);
		idSet.add(mImei1);
		idSet.add("null");
		return idSet.contains(meid) && idSet.contains(imei0) && idSet.contains(imei1) ? 1 : 0;
	}

	/**
	 * A proximity setting left on while Tts.Dm_c() holds is switched off and persisted as false.
	 * The sensor is created once and then only started or stopped.
	 */
	public void updateProximitySensor() {
		boolean enabled = Config.getInstance().GBool("StopSpeakWhenProximityClose", false);
		if(enabled && Tts.Dm_c()) {
			Config.getInstance().PBool("StopSpeakWhenProximityClose", false);
			enabled = false;
		}
		if (enabled) {
			if (proximitySensor == null) {
				proximitySensor = new ProximitySensor(this);
			}
			proximitySensor.setProximityChangeListener(this);
			proximitySensor.start();
		} else if (proximitySensor != null) {
			proximitySensor.setProximityChangeListener(null);
			proximitySensor.stop();
		}
	}

	/**
	 * Returns the key file's absolute path in the storage getStorageContext chooses, or null when
	 * it does not exist.
	 */
	String getKeyFilePath() {
		File file = new File(getStorageContext(this).getFilesDir(), keyFileName);
		if(file.exists()) {
			return file.getAbsolutePath();
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * Tells the TTS manager only when the language differs from the one recorded at creation or at
	 * the last change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Locale locale = newConfig.locale;
		if(locale != null && ! TextUtils.equals(language, locale.getLanguage())) {
			language = newConfig.locale.getLanguage();
			ttsManager.onLocaleChanged();
		}
	}

	/**
	 * mContext is set before loadImeis so its callback can reach storeImeis. The static managers
	 * exist before the delayed startSpeakTask runs, 3000 ms later unless skipStartDelay;
	 * networkCheckTask first runs after 30000 ms.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		PhoneApp.instance.initApp();
		removeLegacyTimeKeys();
		mContext = this;
		loadImeis();
		speakManager = new FinalSpeakManager(this.getApplicationContext());
		sceneManager = new ScenceInVoiceManager(this);
		PhoneCallController.start(this);
		ttsManager = new TtsManager(this);
		ConfigBackupManager.init(this);
		vipToken = Config.getInstance().GString("vip_token", null);
		mainHandler.postDelayed(() -> {
			AppUtils.warmUp(SpeakServiceForApp.this);
			startSpeakTask.run();
		}, skipStartDelay ? 0 : 3000);
		mainHandler.postDelayed(networkCheckTask, 30000);
		loadReadingRevisions();
		registerReceiver(accessibilityStateReceiver, new IntentFilter(VolumeKeyHandler.volumeDownDbclickAction));
		registerSmsObserver();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, screenFilter);
		if(Build.VERSION.SDK_INT >= 34) {
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			packageFilter.addDataScheme("package");
			registerReceiver(packageReceiver, packageFilter);
		}
		registerBluetoothReceiver();
		ShakeService.startIfEnabled(this);
		if (Build.VERSION.SDK_INT >= 24) {
			language = getResources().getConfiguration().getLocales().get(0).getLanguage();
		} else {
			language = getResources().getConfiguration().locale.getLanguage();
		}
	}

	/**
	 * Unregisters exactly what onCreate registered, with the package receiver only on API 34+ to
	 * match, then stops the scheduler and the SMS observer.
	 */
	@Override
	public void onDestroy() {
		setSpeakEnabled(false);
		unregisterReceiver(accessibilityStateReceiver);
		unregisterReceiver(screenReceiver);
		unregisterBluetoothReceiver();
		if(Build.VERSION.SDK_INT >= 34) {
			unregisterReceiver(packageReceiver);
		}
		speakManager.onDestroy();
		if(scheduler != null && ! scheduler.isShutdown()) {
			scheduler.shutdown();
		}
		if(smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	/**
	 * When something is close, full-screen reading stops and current speech is interrupted; moving
	 * away does nothing.
	 */
	@Override
	public void onProximityChanged(boolean close) {
		if (close) {
			MyAccessibilityService as = MyAccessibilityService.instance;
			if (as != null) {
				as.stopFullScreenRead();
				as.getSpeechController().interrupt();
			}
		}
	}

	/**
	 * Nothing happens without an intent or before speech is enabled. Extras are checked in order
	 * and the first present one is handled: speakNow, speakNowToEnd, speakIndependent,
	 * speakNowWithExplanation, ExtraCommand, SpeakMode, then a touch mode. The service always
	 * returns START_STICKY.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && speakEnabled) {
			String speakNow = intent.getStringExtra("speakNow");
			if(speakNow != null) {
				speakNow(speakNow);
				return START_STICKY;
			}
			String speakNowToEnd = intent.getStringExtra("speakNowToEnd");
			if(speakNowToEnd != null) {
				speakNowToEnd(speakNowToEnd);
				return START_STICKY;
			}
			String speakIndependent = intent.getStringExtra("speakIndependent");
			String keyAction = null;
			if(speakIndependent != null) {
				try {
					// Sends the text through the binder to channel 2 with mode 3.
					binder.speakWithType(2, speakIndependent, 3, null);
				} catch(RemoteException e) {
					e.printStackTrace();
				}
				return START_STICKY;
			}
			String speakWithExp = intent.getStringExtra("speakNowWithExplanation");
			boolean prompt = false;
			if(speakWithExp != null) {
				String scene = intent.getStringExtra("MainVoiceScene");
				PromptSpeaker.getInstance().speak(scene, speakWithExp, false);
				return START_STICKY;
			}
			String param = intent.getStringExtra("ExtraCommand");
			if(param != null) {
				// IMKeyCode carries an Android key code (24 and 25 volume up and down, 19 to 23
				// D-pad, 7 to 18 digits, star and pound, 5 call, 131 to 133 F1 to F3); IMKeyType
				// selects the press kind.
				if(param.equals("IMKey")) {
					int keyCode = intent.getIntExtra("IMKeyCode", 0);
					int keyType = intent.getIntExtra("IMKeyType", 0);
					// Volume down with key type 2 during an active call goes to the notification
					// listener, unless the listed phone package is installed.
					if(keyCode == 25 && keyType == 2 && PhoneCallController.isCallActive()
							&& ! CommonUtils.isPackageInstalled(this, "com.elvator.phonepackage.kc")) {
						DMNotificationListenerService.onVolumeDownDoubleClick();
						return START_STICKY;
					}
					// When key shortcuts are enabled and the code and type map to a Keys entry,
					// the stored item runs and the intent ends here. A call-someone item without
					// data opens the contact selector first; smart granularity mode may consume
					// the key first.
					KeyStore keyStore = new KeyStore();
					if(keyStore.isEnabled()) {
						Keys keys = Keys.getKeys(keyCode, keyType);
						if(keys != null) {
							MyAccessibilityService as = MyAccessibilityService.instance;
							if(as != null && MyAccessibilityService.getServiceState() != MyAccessibilityService.ServiceState.SUSPEND) {
								if(Config.getInstance().GBool("DisableGranularityAnyKey", true)
										&& GranularityMenuManager.getInstance().exitSmartMode(true)) {
									return START_STICKY;
								}
								KeyListItem item = KeyShortcutSettings.loadKeyItem(keyStore, keys);
								if(item.getFun() == STFuntions.CALL_SOMEONE && TextUtils.isEmpty(item.getData())) {
									Intent selectIntent = new Intent();
									selectIntent.setClassName(getPackageName(), "com.elvator.settings.contactmanager.ContactSelector");
									selectIntent.putExtra("key_short_cut_save", keys.name());
									selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(selectIntent);
								} else {
									ShortcutHandler.getInstance().executeShortcutWithParam(MyAccessibilityService.instance, item.getFun(), item.getData());
								}
							}
							return START_STICKY;
						}
					}
					// Uses the same test as the binder's isEvaluation on non-keyboard devices;
					// when set, digit shortcuts and the home key below are skipped.
					if(! CommonUtils.isKeyboardDevice() && (isSpeakEnabled() ? Tts.Dm_c() : ! hasKeyFile(this))) {
						prompt = true;
					}
					// Key type 1 first closes an open shortcut menu; otherwise, outside special
					// ROMs, the D-pad centre clicks the cursor and the arrows map to gestures 1
					// and 2.
					if(keyType == 1) {
						if(ShortcutMenuManager.getInstance().isShowing()) {
							ShortcutMenuManager.getInstance().cancelMenu();
							return START_STICKY;
						}
						if(! PhoneApp.isSpecialRom()) {
							MyAccessibilityService as = MyAccessibilityService.instance;
							if(as != null) {
								if(keyCode == 23) {
									CursorController cursorController = as.cursorController;
									if(cursorController != null) {
										cursorController.clickCurrent();
									}
									return START_STICKY;
								}
								if(keyCode == 19 || keyCode == 21) {
									as.handleGesture(1);
								} else if(keyCode == 20 || keyCode == 22) {
									as.handleGesture(2);
								}
							}
						}
					} else if(keyType == 4) {
						// Key type 4 with the D-pad centre reports a centre press to the cursor
						// controller.
						if(keyCode == 23) {
							CursorController cursorController = MyAccessibilityService.instance != null ? MyAccessibilityService.instance.cursorController : null;
							if(cursorController != null) {
								cursorController.onCenterKeyPressed();
							}
						}
					} else if(keyType == 5) {
						// Key type 5: Tab opens the speech dialog, the centre key reports a
						// release, digits and D-pad keys run shortcuts on special ROMs, and the
						// call key goes home.
						if(keyCode == 61) {
							launchSpeechDialog();
						} else if(keyCode == 23) {
							CursorController cursorController = MyAccessibilityService.instance != null ? MyAccessibilityService.instance.cursorController : null;
							if(cursorController != null) {
								cursorController.onCenterKeyRelease();
							}
						} else if((keyCode >= 7 && keyCode <= 22 || keyCode == 132) && ! prompt) {
							if(MyAccessibilityService.instance != null && PhoneApp.isSpecialRom()) {
								// Example: keyCode 8 becomes index 1 and F2 becomes index 29.
								performShortcut(keyCode == 132 ? 29 : keyCode - 7, MyAccessibilityService.instance);
							}
						} else if(keyCode == 5 && ! prompt) {
							AccessibilityService service = MyAccessibilityService.instance;
							if(service != null) {
								service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
							}
						}
					} else if(keyType == 6) {
						// Key type 6 on keyboard devices maps codes 7 to 22 to indices 31 to 46,
						// e.g. keyCode 8 gives 32.
						if(keyCode >= 7 && keyCode <= 22 && CommonUtils.isKeyboardDevice()) {
							MyAccessibilityService as = MyAccessibilityService.instance;
							if(as != null) {
								performShortcut(keyCode - 7 + 31, as);
							}
						}
					} else if(keyType != 7 && keyType != 8) {
						// Every key type except 7 and 8 that reaches here needs the accessibility
						// service; types 2 and 3 choose a keyAction name or act directly.
						MyAccessibilityService as = MyAccessibilityService.instance;
						if(as != null) {
							// Key type 2 with F2 clicks the send button directly; the volume keys
							// and F3 choose their action names.
							if(keyType == 2) {
								if(keyCode == 24) {
									keyAction = "STDoubleClickVolumeUp";
								} else if(keyCode == 25) {
									keyAction = "STDoubleClickVolumeDown";
								} else if(keyCode == 132) {
									as.clickSendButton();
								} else if(keyCode == 133) {
									keyAction = "STDoubleClicKeyF3";
								}
							} else if(keyType == 3) {
								if(keyCode == 24) {
									keyAction = "STLongPressVolumeUp";
								} else if(keyCode == 25) {
									keyAction = "STLongPressVolumeDown";
								} else if(keyCode != 5 && keyCode != 132 && keyCode != 131 || prompt) {
									// Key type 3 on special ROMs maps codes 7 to 18 to indices 17
									// to 28, e.g. keyCode 8 gives 18.
									if(keyCode >= 7 && keyCode <= 18 && ! prompt) {
										if(MyAccessibilityService.instance != null && PhoneApp.isSpecialRom()) {
											performShortcut(keyCode - 7 + 17, MyAccessibilityService.instance);
										}
									} else if(keyCode == 419430400) {
										keyAction = "STPressVolumeDownUpAtTheSameTime";
									} else if(keyCode == 133) {
										keyAction = "STLongPressKeyF3";
									}
								} else if(CommonUtils.isKeyboardDevice() && (keyCode == 132 || keyCode == 131)) {
									if(keyCode == 131) {
										CallAnswerHelper.instance.refresh(keyType, keyCode);
									}
								} else if(PhoneApp.isSpecialRom()) {
									performShortcut(keyCode == 132 ? 30 : keyCode - 7, MyAccessibilityService.instance);
								}
							}
							// Special ROMs resolve the action through performKeyAction; others
							// read its function code from Config, defaulting to the table, and
							// pass it to handleShortcut.
							if(keyAction != null) {
								if(PhoneApp.isSpecialRom()) {
									performKeyAction(keyAction, MyAccessibilityService.instance);
								} else {
									KeyFunctionTable table = new KeyFunctionTable(this);
									int function = Config.getInstance().GInt(keyAction, table.getKeyCode(keyAction));
									MyAccessibilityService.instance.handleShortcut(function);
								}
							}
						}
					} else if(CommonUtils.isKeyboardDevice() && MyAccessibilityService.instance != null) {
						// Key types 7 and 8 on keyboard devices go to CallAnswerHelper.
						CallAnswerHelper.instance.refresh(keyType, keyCode);
					}
				} else if(param.equals("onGesture")) {
					// A missing GestureId (-1) is ignored.
					int id = intent.getIntExtra("GestureId", -1);
					if(id != -1) {
						MyAccessibilityService as = MyAccessibilityService.instance;
						if(as != null) {
							as.handleGesture(id);
						}
					}
				} else if(param.equals("VoiceShortCut")) {
					// Closes the shortcut menu and hides the navigation overlay, then runs every
					// action the intent carries, in order; each extra is independent, so one
					// intent may trigger several.
					if(MyAccessibilityService.instance != null) {
						ShortcutMenuManager.getInstance().closeMenu(MyAccessibilityService.instance);
						NavOverlay.hideNav(false);
						int shortCutId = intent.getIntExtra("ShortCutType", 0);
						int recognizeType = intent.getIntExtra("RecognizeType", -1);
						int gestureMenuType = intent.getIntExtra("GestureMenuType", -1);
						int mmShortCutType = intent.getIntExtra("MMShortCutType", -1);
						int zhifubaoShortCutType = intent.getIntExtra("ZhifubaoShortCutType", -1);
						intent.getIntExtra("MMChatShortCutType", -1);
						intent.getIntExtra("ZhifubaoChatShortCutType", -1);
						String launchApp = intent.getStringExtra("launchApp");
						String launchActivity = intent.getStringExtra("launchActivity");
						String stFuntionName = intent.getStringExtra("stFuntion");
						if (shortCutId != 0) {
							MyAccessibilityService.instance.handleShortcut(shortCutId);
						}
						if (recognizeType != -1) {
							STFuntions stFuntion = ShortcutMenuConfig.getOcrFunction(recognizeType);
							ShortcutHandler.getInstance().executeShortcut(MyAccessibilityService.instance, stFuntion);
						}
						if (gestureMenuType != -1) {
							STFuntions stFuntion = ShortcutMenuConfig.getFunction(gestureMenuType);
							ShortcutHandler.getInstance().executeShortcut(MyAccessibilityService.instance, stFuntion);
						}
						if (mmShortCutType != -1) {
							CallAnswerHelper.instance.refresh(8, mmShortCutType, true);
						}
						if (zhifubaoShortCutType != -1) {
							CallAnswerHelper.instance.refresh(7, zhifubaoShortCutType, true);
						}
						if (! TextUtils.isEmpty(launchApp)) {
							LaunchHelper.launchPackageSilently(this, launchApp, "", false);
						}
						if (! TextUtils.isEmpty(launchActivity)) {
							LaunchHelper.launchAppWithData(this, launchActivity);
						}
						if (! TextUtils.isEmpty(stFuntionName)) {
							// An unknown function name makes valueOf throw, and nothing here
							// catches it.
							STFuntions stFuntion = STFuntions.valueOf(stFuntionName);
							ShortcutHandler.getInstance().executeShortcut(MyAccessibilityService.instance, stFuntion);
						}
					}
				} else if(param.equals("toggle_screen_dim_state")) {
					// The action extra is passed as the dim state; -1 when missing.
					int action = intent.getIntExtra("action", -1);
					MyAccessibilityService as = MyAccessibilityService.instance;
					if(as != null) {
						as.requestScreenDimState(action);
					}
				} else if(param.equals("perform_click")) {
					// Clicks a node found by description and index; the index defaults to -1.
					String desc = intent.getStringExtra("desc");
					int index = intent.getIntExtra("index", -1);
					MyAccessibilityService as = MyAccessibilityService.instance;
					if(as != null) {
						as.performActionOnFoundNode(AccessibilityNodeInfo.ACTION_CLICK, desc, index);
					}
				} else if (param.equals("perform_longclick")) {
					String desc = intent.getStringExtra("desc");
					int index = intent.getIntExtra("index", -1);
					MyAccessibilityService as = MyAccessibilityService.instance;
					if(as != null) {
						as.performActionOnFoundNode(AccessibilityNodeInfo.ACTION_LONG_CLICK, desc, index);
					}
				} else if (param.equals("adjustaccessibilityvolume")) {
					// Applies the volume only when the accessibility volume is enabled and the
					// volume is 0 or more.
					int volume = intent.getIntExtra("volume", -1);
					if (MyAccessibilityService.isServiceVolumeEnabled() && volume > -1) {
						AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
						manager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, volume, 0);
					}
				} else if(param.equals("handleSTFuntions")) {
					// An unknown function name is caught and logged, unlike in the VoiceShortCut
					// branch.
					String stFuntionName = intent.getStringExtra("funtionName");
					String data = intent.getStringExtra("data");
					try {
						STFuntions stFuntions = STFuntions.valueOf(stFuntionName);
						ShortcutDispatcher.getInstance().dispatchFunction(stFuntions, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (param.equals("imageOcr")) {
					OcrTask.startOcrFromPath(intent.getStringExtra("filePath"));
				} else if (param.equals("imageUriOcr")) {
					OcrTask.startFileOcr(this, intent.getData());
				} else if (param.equals("imageUriDesc")) {
					OcrTask.startDescribingFile(this, intent.getData());
				} else if (param.equals("effectTheme")) {
					// A new theme is imported and the result spoken; when the name already exists
					// the user must confirm overwriting first.
					String path = intent.getStringExtra("filePath");
					File inputFile = new File(path);
					final String themeName = AudioFeedbackSettings.getThemeName(inputFile);
					if (! AudioFeedbackSettings.themeExists(this, themeName)) {
						speakNowToEnd(getString(PhoneApp.getFeedbackController().loadThemeFile(inputFile, themeName)
								? R.string.sound_theme_importe
								: R.string.failed_to_import_so));
						return START_STICKY;
					}
					LaunchHelper.requestConfirm(this, getString(R.string.a_topic_with_the_sa), getString(R.string.overwrite), result -> {
						if(result) {
							speakNowToEnd(getString(PhoneApp.getFeedbackController().loadThemeFile(inputFile, themeName)
									? R.string.sound_theme_importe
									: R.string.failed_to_import_so));
						}
					});
				}
				return START_STICKY;
			}

			// Any value other than 0 sets the speak mode to true.
			int speakMode = intent.getIntExtra("SpeakMode", -1);
			if (speakMode != -1) {
				ADmSpeechItem.setSpeakMode(speakMode != 0);
				return START_STICKY;
			}
			// TouchModeForIncomingCall is the fallback extra; -1 and 144 are ignored, and 0 or 128
			// mean touch input off.
			int touchMode = intent.getIntExtra("TouchExplorationMode", -1);
			if (touchMode == -1) {
				touchMode = intent.getIntExtra("TouchModeForIncomingCall", -1);
			}
			if (touchMode != -1 && touchMode != 144) {
				MyAccessibilityService as = MyAccessibilityService.instance;
				if(as != null && as.appController != null) {
					boolean touchEnabled = touchMode != 0 && touchMode != 128;
					// With notifyInput, the editable-focus flag is updated, and turning touch on
					// is skipped for a granted last package.
					if(intent.getBooleanExtra("notifyInput", false)) {
						MyAccessibilityService.sEditableFocused = ! touchEnabled;
						if(touchEnabled && as.appController.isGrantedApp(MyAccessibilityService.getLastPackageName())) {
							return START_STICKY;
						}
					}
					if(Build.VERSION.SDK_INT >= 16 && ! NavOverlay.isNavShowing()
							&& (touchEnabled || as.appController.isCurrentWindowAllowed(as))) {
						// Turning touch on inside the in-call UI package only schedules a refresh;
						// every other allowed case sets the input method state directly.
						if(touchEnabled && TextUtils.equals("com.android.incallui", MyAccessibilityService.getLastPackageName())) {
							as.scheduleRefresh();
						} else {
							as.setInputMethodState(touchEnabled);
						}
					}
				}
			}
		}
		return START_STICKY;
	}
}
