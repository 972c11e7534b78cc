/*
 * Application singleton that sets up shared services at process start, tracks the UI language, and
 * probes installed packages to fill static flags read elsewhere. onCreate sets instance first,
 * then initializes CommonUtils, ClockPrefs and Config, runs one-time settings migrations, creates
 * the feedback controller and records the language last. initApp is a separate step that fills the
 * lockscreen, checkQQ and ROM-type statics. Until it runs, those statics keep their defaults.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.crash.CrashReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.clock.ClockPrefs;
import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.translation.TranslationManager;
import com.elvator.settings.subsettings.GestureSettings;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.googlecode.eyesfree.utils.o;

import java.util.Locale;

public class PhoneApp extends Application {
	public static String language;
	public static PhoneApp instance;
	public static int qqStatus = -1;
	/** Whether the app language is Chinese ("zh"); set with the language. */
	public static boolean f;
	private static int lockscreenStatus = -1;
	private static int romType;
	private MappedFeedbackController feedbackController;

	/**
	 * Keeps language and f in step; only onConfigurationChanged also notifies TranslationManager,
	 * so the initial call from onCreate does not.
	 */
	private void setLanguage(String str) {
		language = str;
		f = TextUtils.equals(str, "zh");
	}

	public static Context getAppContext() {
		// On API 24+ callers get a device-protected storage context, which is readable before the
		// user unlocks; instance must already be set by onCreate.
		if (Build.VERSION.SDK_INT >= 24) {
			return instance.createDeviceProtectedStorageContext();
		}
		return instance;
	}

	public static void checkLockscreen(Context context) {
		lockscreenStatus = AppUtil.getVersionCode(context, "com.elvator.lockscreen.kc");
		// A version code of 0 for the first package falls back to the second: 0, or 1347 and
		// above, means none (-1); anything else gives 1000. Example: version 1200 gives 1000 and
		// hasLockscreen true, while 1400 gives -1.
		if (lockscreenStatus == 0) {
			lockscreenStatus = AppUtil.getVersionCode(context, "com.elvator.desktop.kc");
			if (lockscreenStatus == 0 || lockscreenStatus >= 1347) {
				lockscreenStatus = -1;
			} else {
				lockscreenStatus = 1000;
			}
		}
	}

	public static MappedFeedbackController getFeedbackController() {
		return instance.feedbackController;
	}

	public static void checkWeChat(Context context) {
		AppUtil.getVersionCode(context, "com.tencent.mm");
	}

	public static int checkQQ(Context context) {
		qqStatus = AppUtil.getVersionCode(context, "com.tencent.mobileqq");
		return qqStatus;
	}

	/**
	 * Maps exact device keys to romType codes 1, 2, 3, 5 or 6, and to 0 otherwise. Every match
	 * starts the dmoption package, including codes 2 and 3, which isSpecialRom does not count.
	 */
	private void checkRomType() {
		boolean flag = false;
		String deviceKey = CommonUtils.getDeviceKey();
		if ("alps_DM-2016_DM-2016".equals(deviceKey)) {
			romType = 1;
			flag = true;
		} else if ("Tangwei_TW2015_MSM8612".equals(deviceKey)) {
			flag = true;
			romType = 2;
		} else if ("Tangwei_TW2015_msm8212".equals(deviceKey)) {
			flag = true;
			romType = 3;
		} else if ("alps_MY-2016_MY-2016".equals(deviceKey)) {
			flag = true;
			romType = 5;
		} else if ("NOAIN_NOAIN X7-C_NOAIN_X7-C".equals(deviceKey)
				|| "N11_N11_N11".equals(deviceKey)
				|| "Coobe X909_Coobe X909_Coobe X909".equals(deviceKey)
				|| "alps_HT-F8_HT-F8".equals(deviceKey)
				|| "alps_HT-F8_full_nx35asm".equals(deviceKey)
				|| "alps_HC15_HC15".equals(deviceKey)
				|| "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(deviceKey)
				|| CommonUtils.isSpecialDevice()) {
			flag = true;
			romType = 6;
		} else {
			romType = 0;
		}
		if (flag) {
			CommonUtils.startPackage(this, "com.elvator.dmoption");
		}
	}

	public static boolean hasLockscreen() {
		return lockscreenStatus != -1;
	}

	public static boolean isSpecialRom() {
		return romType == 1 || romType == 5 || romType == 6;
	}

	public static boolean isOldDevice() {
		// qqStatus stays -1 until checkQQ runs, so before that this always reports an old device.
		if (qqStatus < 264) {
			return true;
		}
		if (Build.VERSION.SDK_INT <= 18 && !o.a(instance)) {
			return true;
		}
		return false;
	}

	public static void initPlugin() {
		try {
			CrashReporter.init(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getQqUid(Context context) {
		int i = -1;
		try {
			i = context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 256).uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Not called from onCreate; until it runs, lockscreenStatus and qqStatus keep -1 and romType
	 * keeps 0.
	 */
	public void initApp() {
		AppUtil.setupPackage(this, getPackageName());
		checkQQ(this);
		checkWeChat(this);
		getQqUid(this);
		checkLockscreen(this);
		checkRomType();
	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		Locale locale = configuration.locale;
		if (locale != null) {
			setLanguage(locale.getLanguage());
			TranslationManager.getInstance().onLanguageChanged();
		}
	}

	@SuppressLint({ "NewApi" })
	public void onCreate() {
		super.onCreate();
		// Set first because getAppContext, getFeedbackController and the static checks all read
		// instance.
		instance = this;
		CommonUtils.init(this);
		ClockPrefs.init(this);
		// Config must be initialized before the migrations and gesture setup below read it.
		Config.initialize(this);
		AccessibilityNodeHelper.initCompatMode();
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		PromptSpeaker.getInstance().setSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
		CommonUtils.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
		initPlugin();
		if (Build.VERSION.SDK_INT >= 24) {
			GestureDispatcher.getInstance();
		}
		// One-time migration: the flag defaults to true, so the first API 21+ start stores the
		// down-right gesture as START_UNIVERSAL_GESTURE under "new_GestureDownRight" and then
		// clears the flag.
		if (Build.VERSION.SDK_INT >= 21 && Config.getInstance().GBool("reset_GESTURE_SWIPE_DOWN_AND_RIGHT", true)) {
			Config.getInstance().PBool("reset_GESTURE_SWIPE_DOWN_AND_RIGHT", false);
			Gestures gestureDownRight = Gestures.GestureDownRight;
			Config.getInstance().PString("new_" + gestureDownRight.name(), JSON.toJSONString(new GestureListItem(gestureDownRight, STFuntions.START_UNIVERSAL_GESTURE), GestureListItem.jsonFilter, new SerializerFeature[0]));
		}
		// Upgrades the notification report settings once. An unset V1 value is derived from the
		// old boolean (true gives 0, false gives 2), the tip level is set to 2 and both
		// independent-TTS flags are turned off. Otherwise a missing tip level becomes 1 or 0 from
		// AllowReportOperateTipInfo.
		if (Config.getInstance().GInt("MMNotificationReportV1", -1) == -1) {
			boolean GBool = Config.getInstance().GBool("MMNotificationReport", true);
			Config.getInstance().PInt("MMNotificationReportV1", GBool ? 0 : 2);
			Config.getInstance().PInt("ReportOperateTipLevel", 2);
			Config.getInstance().PBool("notification_notify_tts_independent", false);
			Config.getInstance().PBool("toast_notify_tts_independent", false);
		} else if (!Config.getInstance().contains("ReportOperateTipLevel")) {
			Config.getInstance().PInt("ReportOperateTipLevel", Config.getInstance().GBool("AllowReportOperateTipInfo", true) ? 1 : 0);
		}
		GestureSettings.migrateCombinedGestures();
		this.feedbackController = MappedFeedbackController.initialize(this);
		// Takes the language from the first configured locale; it is set last, so f reflects the
		// device locale at start.
		if (Build.VERSION.SDK_INT >= 24) {
			setLanguage(getResources().getConfiguration().getLocales().get(0).getLanguage());
		} else {
			setLanguage(getResources().getConfiguration().locale.getLanguage());
		}
	}
}
