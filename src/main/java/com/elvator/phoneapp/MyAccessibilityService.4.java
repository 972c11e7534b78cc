package com.elvator.phoneapp;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;
import app.gesture.shortcut.GestureMapper;
import app.remote.operation.SystemOperation;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.phoneapp.schedule.ScheduleStore;
import com.elvator.phoneapp.nodecache.EventNodeCache;
import com.elvator.screenshott.NavOverlay;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.google.android.marvin.talkback.CallStateMonitor;
import com.google.android.marvin.talkback.CursorController;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.talkback.OrientationMonitor;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorFocusAndSingleTap;
import com.google.android.marvin.talkback.ProcessorGestureVibrator;
import com.google.android.marvin.talkback.ProcessorLongHover;
import com.google.android.marvin.talkback.ProcessorPhoneticLetters;
import com.google.android.marvin.talkback.ProcessorScrollPosition;
import com.google.android.marvin.talkback.ProcessorWebContent;
import com.google.android.marvin.talkback.RingerModeAndScreenMonitor;
import com.google.android.marvin.talkback.SpeechController;
import com.google.android.marvin.talkback.VolumeMonitor;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.google.android.marvin.talkback.speechrules.NodeHintRule;
import com.google.android.marvin.talkback.speechrules.NodeSpeechRuleProcessor;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;
import com.googlecode.eyesfree.utils.f_2;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler {

	private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();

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
			return "className:" + className + ", text:" + text
					+ ", desc:" + desc;
		}
	}

	private class KeyPressState {
		public boolean active;
		public long startTime;
		public long endTime;
	}

	private TouchExplorationManager appController;

	private SharedPreferences preferences;
	private GestureMapper gestureConfig;
	private int appId;

	private static final boolean DEBUG;

	public static interface Marker {
	}

	public interface AccessibilityEventListener {
		public void onAccessibilityEvent(AccessibilityEvent event);
	}

	public static enum ServiceState {
		INACTIVE, ACTIVE, SUSPEND
	}

	private Vibrator vibrator;
	int savedValue;
	AudioManager audioManager;
	TelephonyManager telephonyService;
	public static MyAccessibilityService instance;

	private boolean accessibilityVolumeEnabled = false;
	private static String currentPackage;
	private static String currentClassName;
	private EventNodeCache accessibilityHelper;
	private SpeechController speechController;
	private MappedFeedbackController feedbackController;
	public CursorController cursorController;
	private FullScreenReadController fullScreenReadController;
	public ProcessorEventQueue eventQueue;
	public ProcessorPhoneticLetters phoneticProcessor;
	private OrientationMonitor orientationMonitor;
	private RingerModeAndScreenMonitor ringerModeMonitor;
	private CallStateMonitor callStateMonitor;
	private BatteryMonitor batteryMonitor;
	private VolumeMonitor volumeMonitor;
	private HomeKeyMonitor homeKeyMonitor;
	public ProcessorFocusAndSingleTap focusAndSingleTapProcessor;
	public ProcessorLongHover longHoverProcessor;
	private ServiceState serviceState;

	public long lastEventTime;
	private AccessibilityEvent lastEvent3;
	private AccessibilityEvent lastEvent2;

	private int eventCount = 0;
	private int lastIndex = -1;
	private int retryCount = 0;
	private CountDownLatch latch = null;
	private String pendingText = null;
	private int pendingIndex = -1;
	private boolean isPending = false;
	private int tapCount = 0;
	private boolean isStopped = false;

	public static boolean isTencentBrowser() {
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
		MyAccessibilityService service = getInstance();
		if (service == null) {
			return ServiceState.INACTIVE;
		}
		return service.serviceState;
	}

	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler();

	private boolean isLocked = false;

	private boolean isVoiceClosed = false;
	private int centerKeyCount = 0;
	private boolean isFocusLocked = false;

	/**
	 * Whether the source of a view-focused event is an edit text.
	 */
	private boolean isEditTextFocused(AccessibilityEvent event) {
		AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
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
		if (((serviceInfo.flags & flag) != 0) == enabled) {
			return;
		}
		serviceInfo.flags = enabled ? serviceInfo.flags | flag : serviceInfo.flags & ~flag;
		setServiceInfo(serviceInfo);
	}

	/**
	 * Runs the shortcut function configured for the given gesture.
	 */
	private void performGestureAction(int gesture) {
		String functionKey = gestureConfig.getFunctionKey(gesture, -1);
		String dataKey = gestureConfig.getDataKey(gesture);
		String functionName = Config.getInstance().GString(functionKey, null);
		int data = Config.getInstance().GInt(dataKey, -1);
		GestureListItem item = gestureConfig.getGestureItem(gesture, functionName, data);
		STFuntions funtions = item.getmFuntions();
		ShortcutHandler.getInstance().execute(this, funtions, item.getData());
	}

	private void initServices() {
		// Load speech rules.
		NodeSpeechRuleProcessor.initialize(this);

		// Load node compatibility helper below API 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			f_2.c().a(this);
		}

		// Load App controller
		appController = new TouchExplorationManager(this);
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
			cursorController.setListener(cursorListener);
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
		if (hasTelephony || hasTouchscreen) {
			ringerModeMonitor = new RingerModeAndScreenMonitor(this);
		}

	}

	public boolean isSwallowingEvents() {
		return dimScreenController != null ? dimScreenController.isSwallowEventEnabled() : false;
	}

	private DimScreenAndTouchSwitchControllerApp dimScreenController;

	public boolean hasLargeOverlayWindow() {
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
		if (!isTouchExplorationEnabled()) {
			EffectPlayer.playEffect(this, EffectPlayer.EffectType.EFFECT_TYPE_ERROR);
			return;
		}

		if (!SpeakServiceForApp.stopAllOutput()) {

			SpeakServiceForApp.speakNow(getString(R.string.text_image_recog_menu));
			EffectPlayer.playEffect(this, EffectPlayer.EffectType.EFFECT_SHOW_MENU);
			ShortcutMenuManager.getInstance().showMenu(MyAccessibilityService.getInstance(), true);
		}
	}

	public boolean exitVoiceClosedMode() {
		if (isVoiceClosed || SettingsTable.getInstance().getBoolean("VoiceClosed", false)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (MyAccessibilityService.getServiceState() == ServiceState.SUSPEND) {
					MyAccessibilityService.getInstance().onActiveWindowChanged();
				}
			}

			SpeakServiceForApp.stopSpeaking();
			isVoiceClosed = false;
			SettingsTable.getInstance().setBoolean("VoiceClosed", false);
			SpeakServiceForApp.speakNowToEnd(getString(R.string.screen_reading_turn_1));
			restartCursorTracking();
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
		handleTextInput(NodeTextExtractor.getActiveWindowText(this));
	}

	/**
	 * 设置单击模式(单击进入，双击激活)
	 */
	public void updateSingleTapSetting() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;
		if (focusAndSingleTapProcessor == null) return;
		boolean isSingleTapEnabled = Config.getInstance().GBool("pref_single_tap", false);
		focusAndSingleTapProcessor.setSingleTapEnabled(isSingleTapEnabled);
		NodeHintRule.NodeHintHelper.updateActionResId(isSingleTapEnabled);
	}

	public static boolean isServiceVolumeEnabled() {
		return instance != null && instance.accessibilityVolumeEnabled;
	}

	public static void enableAccessibilityVolumeIfSupported() {
		if (!isServiceActive() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		instance.accessibilityVolumeEnabled = Config.getInstance().GBool("ENABLE_ACCESSIBILITY_VOLUME", true);
		SettingsTable.getInstance().setBoolean("isAccessibilityVolumeEnable", true);
		instance.feedbackController.onAccessibilityVolumeEnable();
		if (SpeakServiceForApp.ttsManager != null) {
			SpeakServiceForApp.ttsManager.enableAccessibilityVolume();
		}
	}

	public void announceTime() {

		String curTime = CommonUtils.formatTime(this, Config.getInstance().GBool("ManualTimeReportWithSecond", true),
				true);
		String tip = ScheduleStore.getLabel(this) + "" + curTime;
		ScheduleStore.speak(tip, 2);
	}

	public static boolean isServiceActive() {
		return getServiceState() == ServiceState.ACTIVE;
	}

	private void clearFirstTimeUser() {
		if (!preferences.getBoolean("first_time_user", true)) return;
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean("first_time_user", false);
		e.commit();
	}

}
