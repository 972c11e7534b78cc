/*
 * Turns a recognized app request into an action. describe() resolves the app name from the
 * semantic result, normalises a few aliases, and then branches: on the operation to search a
 * market, install a cached APK or uninstall, and on the name to run a shortcut or open a fixed
 * activity in a companion package. Anything else falls through to launching the installed package
 * found by name. The appName field is written by describe() before openCachedApk() and
 * searchMarket() read it, and searchMarket() may overwrite it from the result data. Successful
 * launches return an empty colored string, while failures return a plain message.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.app.AppListManager;
import com.elvator.dmvoice.gesturemenu.ShortcutAction;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppLaunchTask extends BaseIntent {
	/**
	 * Set in describe() and read by both helpers; searchMarket() may replace it with the app name
	 * from the first search result.
	 */
	String appName;

	/**
	 * 查找本地APK文件，若已存在则直接安装
	 */
	private boolean openCachedApk(Intent intent) {
		// Keyed by app name, so only an exact match on appName finds a file; a null map or a
		// missing entry returns false and the caller falls back to the market.
		HashMap<String, String> map = DeviceUtil2.scanLocalApkFiles();
		if (map != null) {
			String filePath = map.get(appName);
			if (filePath != null) {
				File apkFile = new File(filePath);
				CommonUtils.installApk(VoiceService.getContext(), apkFile);
				return true;
			}
		}
		return false;
	}

	private void searchMarket() {
		// Default route: names starting with 点明 go to the in-house market search unless the result
		// data says otherwise.
		boolean apkFiles = appName.startsWith("点明");
		try {
			// Each step can throw into the empty catch, which keeps whatever was set before it:
			// for example, a present app with no apkfiles value updates appName but keeps the
			// prefix-based default.
			JSONObject data = result.getData().getJSONArray("result").getJSONObject(0);
			appName = data.getString("app");
			apkFiles = data.getInt("apkfiles") > 0;
		} catch (Exception e) {

		}

		Context context = VoiceService.getContext();
		if (apkFiles) {
			// The in-house search action is sent only when the companion package's version code is
			// 4349 or higher; otherwise the user is told a new version is being downloaded.
			if (AppUtil.getVersionCode(context, "com.elvator.phoneapp.kc") >= 4349) {
				Intent intent = new Intent("com.elvator.dmvoice.marketsearch");
				intent.setPackage("com.elvator.phoneapp.kc");
				intent.putExtra("searchKey", appName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LaunchHelper.launchWithIntent(context, intent);
			} else {
				// The status is sent first, and the download runs in the speech callback, so it
				// starts only after the announcement.
				VoiceRequestFactory.send(VoiceState.WAITTING, "正在下载新版星光安卓");
				VoiceService.getInstance().speakWithCallback("正在下载新版星光安卓", new Runnable() {
					@Override
					public void run() {
						DeviceUtil2.downloadAppFromServer("com.elvator.phoneapp");
					}
				});
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=" + appName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The market URI is launched only when some activity resolves it; with no handler, the
			// not-found message is spoken and sent instead.
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			if (list != null && !list.isEmpty()) {
				LaunchHelper.launchWithIntent(context, intent);
			} else {
				ConfigManager.getInstance().speak("星光市场上未找到此应用，您可以下载应用宝或其他应用市场再试！");
				VoiceRequestFactory.send(VoiceState.WAITTING, "星光市场上未找到此应用，您可以下载应用宝或其他应用市场再试！");
			}
		}
	}

	@Override
	public String describe(Context context) {
		// A non-empty value from getParamByValue("app") replaces the param read here.
		appName = DeviceUtil2.convertNumberInString2(result.getParam("app", "elvator", "device", "install", "name"));
		String appName2 = result.getParamByValue("app", true);
		if (!TextUtils.isEmpty(appName2)) {
			appName = appName2;
		}
		if ("腾讯QQ".equalsIgnoreCase(appName)) {
			appName = "qq";
		}

		if ("喜马拉雅fm".equalsIgnoreCase(appName)) {
			appName = "喜马拉雅";
		}
		// The operation checks come before the name checks, so "uninstall 蓝牙" takes the uninstall
		// path rather than the Bluetooth shortcut.
		if (operation.equalsIgnoreCase("query") || operation.equalsIgnoreCase("download")) {//打开应用市场搜索
			searchMarket();
			return colorText("", "#F0FFFF");
		} else if ("install".equalsIgnoreCase(operation)) {
			//1.本地调用Apk安装
			if (openCachedApk(null)) {
				return colorText("", "#F0FFFF");
			} else {
				VoiceRequestFactory.send(VoiceState.WAITTING, "本地未找到安装包，为您跳转到应用市场下载");
				// The market search is deferred until the prompt has been spoken, and null is
				// returned right away.
				VoiceService.getInstance().speakWithCallback("本地未找到安装包，为您跳转到应用市场下载", new Runnable() {
					@Override
					public void run() {
						searchMarket();
					}
				});
				return null;
			}
		} else if ("uninstall".equalsIgnoreCase(operation)) {
			// An empty package name is reported as 未安装 followed by the name.
			String pName = AppListManager.getInstance().findPackageName(appName);
			if (Fusion.isEmpty(pName)) {
				return "未安装" + appName;
			}
			LaunchHelper.uninstallPackage(context, pName);
			return colorText("", "#F0FFFF");
		} else if (appName.equals("Bluetooth") || appName.equals("蓝牙")) {
			return ShortcutAction.execute(context, ShortcutAction.Open_Bluetooth.name());
		} else if (appName.equals("Flashlight") || appName.equals("手电筒")) {
			return ShortcutAction.execute(context, ShortcutAction.SHORTCUT_TOGGLE_FLASHLIGHT_OPEN.name());
		} else if (appName.equals("AudioRecording") || appName.equals("录音")) {
			return ShortcutAction.execute(context, ShortcutAction.SHORTCUT_STARTSTOP_RECORD_OPEN.name());
		} else if (TextUtils.equals(appName, "点明设置") ||
				TextUtils.equals(appName, "点明市场") ||
				TextUtils.equals(appName, "点明时钟") ||
				TextUtils.equals(appName, "点明语音")) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Any name not matched by the first three tests, which here can only be 点明时钟, gets the
			// clock activity.
			intent.setClassName("com.elvator.phoneapp.kc", TextUtils.equals(appName, "点明设置") ? "com.elvator.settings.SystemSettingActivity" :
					TextUtils.equals(appName, "点明市场") ? "com.elvator.market.AppMarket" :
					TextUtils.equals(appName, "点明语音") ? "com.elvator.dmvoice.MainActivity" :
							"com.elvator.clock.ClockActivity");

			LaunchHelper.launchWithIntent(context, intent);
			return colorText("", "#F0FFFF");
		} else if (TextUtils.equals(appName, "记账本") || TextUtils.equals(appName, "记事本") ||
				TextUtils.equals(appName, "文件管理器") || TextUtils.equals(appName, "遥控器") ||
				TextUtils.equals(appName, "点明遥控器") ||
				TextUtils.equals(appName, "计算器") || TextUtils.equals(appName, "录音机")) {
			// If the toolbox package is missing, control leaves the if chain and reaches the
			// generic package lookup below.
			if (CommonUtils.isPackageInstalled(context, "com.elvator.toolbox.kc")) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// 遥控器 and 点明遥控器 share one activity, and the final else serves 录音机.
				intent.setClassName("com.elvator.toolbox.kc", TextUtils.equals(appName, "记账本") ? "com.elvator.financial.MainActivity":
						TextUtils.equals(appName, "记事本") ? "com.elvator.notepad.Notepad":
								TextUtils.equals(appName, "文件管理器") ? "com.elvator.filemanager.FileManagerActivity":
										TextUtils.equals(appName, "计算器") ? "com.elvator.calculator.CalculatorSimple":
												(TextUtils.equals(appName, "遥控器") || TextUtils.equals(appName, "点明遥控器")) ? "com.elvator.remotecontroller.MainActivity":
														"com.elvator.recorder.RecorderActivity");
				LaunchHelper.launchWithIntent(context, intent);
				return colorText("", "#F0FFFF");
			}
		}

		// Generic path: the package is looked up by name, and 手机淘宝 is retried as 淘宝 when the first
		// lookup is empty.
		String pName = AppListManager.getInstance().findPackageName(appName);
		if (Fusion.isEmpty(pName)) {
			if (TextUtils.equals(appName, "手机淘宝")) {
				pName = AppListManager.getInstance().findPackageName("淘宝");
			}
		}
		if (Fusion.isEmpty(pName)) {
			// When the result text equals the app name, the superclass describe handles the
			// request; otherwise a not-found message naming the app is returned.
			if (!result.getText().equals(appName)) {
				return "未找到应用" + appName;
			} else {
				return super.describe(context);
			}
		} else {
			// A package with no launch intent is reported as unopenable before launchPackage is
			// tried.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pName);
			if (intent == null) {
				return "无法打开应用！";
			}

			LaunchHelper.launchPackage(context, pName);
			return colorText("", "#F0FFFF");
		}
	}
}
