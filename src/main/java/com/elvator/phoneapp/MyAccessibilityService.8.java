package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtil;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.VoiceService;
import com.elvator.phoneapp.accessibility.CallAnswerHelper;
import com.elvator.phoneapp.flashlight.EffectType;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.elvator.phoneapp.notificationcenter.ToastMsgProvider;
import app.gesture.shortcut.GestureMapper;
import com.elvator.screenshott.NavOverlay;
import com.elvator.screenshott.ScreenShotter;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.OrientationMonitor;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorFocusAndSingleTap;
import com.google.android.marvin.talkback.ProcessorLongHover;
import com.google.android.marvin.talkback.ProcessorPhoneticLetters;
import com.google.android.marvin.talkback.SpeechController;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler {
	private static final boolean DEBUG;

	private AccessibilityEvent lastEvent;
	private EventNodeCache accessibilityHelper;
	public ProcessorEventQueue eventQueue;
	public TouchExplorationManager appController;
	private SpeechController speechController;
	private EffectType accessibilityHelper2;
	private DimScreenAndTouchSwitchControllerApp dimScreenController;


	private FullScreenReadController fullScreenReadController;
	public CursorController cursorController;
	public ProcessorFocusAndSingleTap focusAndSingleTapProcessor;
	public ProcessorLongHover longHoverProcessor;
	private OrientationMonitor orientationMonitor;

	private BatteryMonitor batteryMonitor;
	private GestureMapper gestureConfig;

	private int appId;
	private SharedPreferences preferences;
	private HomeKeyMonitor homeKeyMonitor;
	public ProcessorPhoneticLetters phoneticProcessor;


	public interface AccessibilityEventListener {
		public void onAccessibilityEvent(AccessibilityEvent event);
	}

	public enum ServiceState {
		INACTIVE,
		ACTIVE,
		SUSPEND
	}

	private static String currentPackage;
	private static String currentClassName;
	public static boolean sEditableFocused = false;
	public static MyAccessibilityService instance = null;
	private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();
	private int pendingIndex = -1;
	private AccessibilityNodeInfoCompat currentNode = null;
	private boolean hasPendingClick = false;
	private int eventCount = 0;
	private boolean isBusy = false;
	private int pendingFocusCount = 0;
	private boolean isLocked = false;
	private CountDownLatch eventLatch = null;
	private String lastSpokenText = null;
	private int lastGestureId = -1;
	int interceptMode;
	AudioManager audioManager;
	TelephonyManager telephonyManager;
	KeyguardManager keyguardManager;


	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler();
	private boolean autoReadEnabled = false;

	public interface Marker {
	}

	/**
	 * 手电筒开关
	 */
	public void toggleFlashlight() {
		// The target state is the opposite of the current one. The low battery block, at 15 or
		// below on custom devices, applies only to turning the light on.
		boolean isOpenFlashlightState = !checkHelperReady();
		if (isOpenFlashlightState && batteryMonitor.getBatteryLevel() <= 15
				&& CommonUtil.isCustomDevice()) {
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
		if (isFullScreenReadActive()) {
			fullScreenReadController.interrupt();
		}
	}

	/**
	 * 控制触屏开关
	 */
	public void toggleTouchScreen() {
		if (CommonUtil.isSystemDevice()) {
			// Read before the broadcast, so the prompt reflects the state before toggling. A
			// missing setting counts as 1.
			int mode = Settings.Global.getInt(getContentResolver(),
					"settings_touch_function_state", 1);
			Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			intent.putExtra("so", "toggleTPState");
			getInstance().sendBroadcast(intent);

			ConfigManager.getInstance()
					.prompt(mode == 1 ? getString(R.string.touch_screen_turned)
							: getString(R.string.touch_screen_turned_1));
		} else if (CommonUtil.isCustomDevice()) {
			try {
				File file = new File(
						"/sys/devices/platform/touch/tpd_enable");
				BufferedReader br = new BufferedReader(new FileReader(file));
				// Only the first character is parsed, and 1 - state assumes it is 0 or 1. For
				// example, "1" writes "0". An empty file makes readLine return null, which the
				// catch below absorbs.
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
		// Fails fast instead of returning null; getFullScreenReadController below may return null.
		if (cursorController == null) {
			throw new RuntimeException("mCursorController has not been initialized");
		}
		return cursorController;
	}

	/**
	 * 切换 Wi-Fi 开关
	 */
	public void toggleWifi() {
		final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		final boolean wasEnabled = wifiManager.isWifiEnabled();
		// From API 29 setWifiEnabled no longer changes the state for ordinary apps, so the switch
		// on the settings page is clicked instead.
		if (Build.VERSION.SDK_INT >= 29) {
			// 打开系统 WLAN 设置页，再点击其中的开关
			try {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
				// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				new Thread() {
					@Override
					public void run() {
						try {
							// Gives the settings page one second to appear before its switch is
							// searched for.
							Thread.sleep(1000);
							boolean enabledBefore = wifiManager.isWifiEnabled();
							String[] switchSpecs = {"{\"childCount\":0,\"className\":\"android.widget.CheckBox\",\"index\":-1}",
									"{\"childCount\":0,\"className\":\"android.widget.Switch\",\"index\":-1}"};
							if (!AccessibilityNodeHelper.clickAny(switchSpecs)) {
								// Super reading is turned on only for the retry, then set back to
								// the saved setting, which defaults to false.
								MyAccessibilityService.getInstance().appController.setSuperReading(true);
								if (!AccessibilityNodeHelper.clickAny(switchSpecs) && Build.VERSION.SDK_INT >= 24) {
									AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findAny(
											AccessibilityNodeHelper.getRootNode(), switchSpecs);
									if (node != null) {
										NodeClicker.getInstance().click(node);
									}
								}
								boolean superReading = Config.getInstance().GBool("SuperReading", false);
								MyAccessibilityService.getInstance().appController.setSuperReading(superReading);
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
						AccessibilityNodeHelper.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":3,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"\u5141\u8bb8\"}",
								true, new int[0]);
					}
				}
			}, 500);
			// The call runs off the handler's thread, so the check posted for 500 ms can still run
			// while it is in progress.
			new Thread() {
				@Override
				public void run() {
					// Speaks only when the call reports success; the message is chosen from the
					// state before the toggle.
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
			throw new RuntimeException("mSpeechController has not been initialized");
		}
		return speechController;
	}


	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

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

			// Only events that pass the first b_2.a check reach the focus processor and the event
			// queue. They also need to pass the second check, or come from a package that is not
			// whitelisted.
			if (com.googlecode.eyesfree.utils.b_2.a(event, 36995)) {
				if (com.googlecode.eyesfree.utils.b_2.a(event, 32896)
						|| !isCurrentPackageWhitelisted()) {

					if (focusAndSingleTapProcessor != null) {
						focusAndSingleTapProcessor.onAccessibilityEvent(event);
					}

					eventQueue.onAccessibilityEvent(event);
				}
			}


			CallAnswerHelper.instance.onAccessibilityEvent(event);


			if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
				pendingFocusCount++;
			} else if (eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_END) {
				pendingFocusCount = 0;
				hasPendingClick = false;
			} else if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
				replaceLastContentEvent(event);
			}

			// A thread waiting on eventLatch is released either by an event whose type equals
			// lastGestureId or by a window change whose class equals lastSpokenText.
			if (eventLatch != null && lastGestureId == eventType) {
				eventLatch.countDown();
			}

			// Selection events are dropped while locked, but only after the latch countdown above,
			// so waiters are still released.
			if (isLocked && eventType == AccessibilityEvent.TYPE_VIEW_SELECTED) {
				return;
			}

			if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				if (eventLatch != null && TextUtils.equals(event.getClassName(), lastSpokenText)) {
					eventLatch.countDown();
				}

				// While the nav overlay shows without its list, every window state event stops
				// here and the current package is not updated. A window from another app that is
				// not System UI and has a different class also hides the overlay.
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

					// The volume dialog from System UI or the MIUI plugin is ignored. So is any
					// window from these packages while the lock screen package is current.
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

					// This holds the previous package, because setLastPackageName runs below. The
					// sound picker check therefore fires when leaving it for another package.
					final String packageName = currentPackage;

					if ("com.elvator.lockscreen.kc".equals(packageName)
							|| TextUtils.equals(newCategory,
							"com.elvator.lockscreen.LockScreenHiddenActivity")) {
						scheduleDelayedUpdate();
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
					// Stays true when the event's window is missing from getWindows(). Only a
					// listed, inactive window blocks the screen name update.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// 判断事件的窗口id是否为活动窗口
						for (AccessibilityWindowInfo window : getWindows()) {
							if (window.getId() == event.getWindowId()) {
								isSameWindow = window.isActive();
								break;
							}
						}
					}

					// Containers, dialogs and input method windows never become the screen name.
					// After leaving OverlayActivity, the dim screen handling below is skipped.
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
						setTouchExplorationFlag(true);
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
				scheduleDelayedUpdate();
			}

			// With no current package known yet, any non-notification event that carries a package
			// and class sets it.
			if (TextUtils.isEmpty(currentPackage) && eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
				CharSequence className = event.getClassName();
				CharSequence packageName = event.getPackageName();
				if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className) && null != appController) {
					setLastPackageName(packageName.toString());
					appController.onPackageChanged(packageName.toString(), className.toString());
				}
			}


			// Compat mode 0 means not yet decided. The first source node with a view resource id
			// fixes mode 2. Otherwise the 11th source node without one fixes mode 1; eventCount
			// counts only those events.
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

			// Busy mode dispatches before the active-state check and the node cache, so events
			// flow even while the service is inactive.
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

			// An event reaches dispatchEvent only when no registered listener handled it and
			// filterWalletEvent accepts it.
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

		if (isServiceActive()) {
			if (orientationMonitor != null)
				orientationMonitor.onConfigurationChanged(configuration);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so static getInstance() callers work during the rest of initialisation.
		MyAccessibilityService.instance = this;
		VoiceService.getInstance().init(this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		setServiceState(ServiceState.INACTIVE);
		this.interceptMode = this.getResources().getConfiguration().touchscreen;
		PromptSpeaker.getInstance().initAccessibility(this);
		preferences = com.googlecode.eyesfree.utils.l.a(this);
		SettingsTable.getInstance().put("TouchExplorationState", Integer.valueOf(1));
		this.appId = AppUtil.getAppId(this, this.getPackageName());
		// Replaces the handler for every thread in the process, not only this service's.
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
			// Failures here are ignored so the rest of the teardown still runs.
			this.unregisterReceivers();
		} catch (Exception ignored) {
		}
		SpeakServiceForApp.speakNowToEnd(getString(R.string.note_that_android_i));
		this.setServiceState(ServiceState.INACTIVE);
		SpeakServiceForApp.notifyCallbackR();
		// Cleared last, so the speech and callback above can still reach the instance.
		MyAccessibilityService.instance = null;

		ScreenShotter.getInstance().release();
	}


}
