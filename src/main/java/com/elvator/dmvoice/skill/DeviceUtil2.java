/*
 * Gathers device, SIM, memory and storage facts into display text, and performs a few device
 * actions for the voice service: killing background processes, finding APK files on storage and
 * reading their labels, and fetching, checking and installing app packages. All members are
 * static. The state shared across calls is the cached device model name and three card numbers,
 * which initDeviceModel and loadCardNumbers fill asynchronously, and which getDeviceModel,
 * getCardNumbersText and getDeviceInfoText read; until that work finishes, the readers fall back
 * to the model lookup or leave out the card-number text. App installs flow from
 * downloadAppFromServer, which asks a server for mirror, path and MD5, through downloadApk and
 * downloadFile to installApk. Network work runs on new threads and reports through
 * VoiceRequestFactory messages or a ResultListener.
 */
package com.elvator.dmvoice.skill;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.crash.SystemInfo;

import app.imei.ImeiProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.digest.MessageDigestUtil;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.callback.ResultListener;
import com.elvator.support.Fusion;
import com.elvator.support.net.HttpRequest;
import com.elvator.util.DownloadManage;
import com.elvator.util.NumberParser;
import com.elvator.util.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceUtil2 {
	/**
	 * Model name used by getDeviceModel and getDeviceInfoText. It is written by initDeviceModel,
	 * possibly from its background thread, and stays null until a fixed mapping, a stored
	 * preference or the server reply sets it.
	 */
	public static String deviceModel;

	/**
	 * Up to three card numbers delivered by the ImeiProvider callback in loadCardNumbers. Empty or
	 * null entries are skipped when the numbers are joined for display.
	 */
	private static String cardNumber1;
	private static String cardNumber2;
	private static String cardNumber3;
	/**
	 * Set only when the callback delivered at least one non-empty number, so an all-empty reply
	 * leaves it false and lets a later loadCardNumbers call ask again.
	 */
	private static boolean cardNumbersLoaded;

	/**
	 * Returns 0 when the package is not installed, because the NameNotFoundException is caught and
	 * versionCode keeps its initial value.
	 */
	public static int getAppVersionCode(Context ctx, String packageName) {
		int versionCode = 0;
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = pm.getPackageInfo(packageName, 0);
			versionCode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	/**
	 * 格式化存储容量:
	 *
	 * @param size 字节个数 总字节数 long
	 */
	private static String formatMemorySize(long size) {
		String suffix = null;
		// 字节长度
		String resultBuffer = String.valueOf(size) + " 字节";
		float remainder = 0;
		// The limits are strict, so exactly 1024 bytes stays "1024 字节". For 3,145,728 bytes the
		// value is divided by 1024 twice, 3072.0 and then 3.0, giving "3.0 兆".
		if (size > 1024 * 1024) {// MB 1024 * 1024
			suffix = "兆";
			remainder = size / 1024.f;
			resultBuffer = String.format(Locale.getDefault(), "%.1f ", remainder / 1024.f) + suffix;
		} else if (size > 1024) { // kb 1024
			suffix = "K";
			remainder = size;
			resultBuffer = String.format(Locale.getDefault(), "%.1f ", remainder / 1024.f) + suffix;
		}
		return resultBuffer;
	}

	/**
	 * Kills every running process whose name is not a key in whitelistedPackages, then reports how
	 * many processes disappeared and how much available memory was gained, measured before and
	 * after the kills.
	 */
	@SuppressWarnings("deprecation")
	public static String cleanBackgroundMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		long beforeMemory = memInfo.availMem;
		int totalTaskNum = 0;
		int cleanTaskNum = 0;

		List<ActivityManager.RunningAppProcessInfo> mServiceList = activityManager.getRunningAppProcesses();
		if (mServiceList != null && mServiceList.size() > 0) {
			totalTaskNum = mServiceList != null ? mServiceList.size() : 0;
			for (ActivityManager.RunningAppProcessInfo runningService : mServiceList) {
				if (whitelistedPackages.containsKey(runningService.processName)) {
					continue;
				}
				activityManager.killBackgroundProcesses(runningService.processName);
			}
			// The process list is read again after the kills, so the count reported is the size
			// before minus the size after; 12 before and 9 after reports 3.
			List<ActivityManager.RunningAppProcessInfo> mServiceList1 = activityManager.getRunningAppProcesses();
			cleanTaskNum = mServiceList1 != null ? mServiceList1.size() : 0;
			activityManager.getMemoryInfo(memInfo);
			long afterMemory = memInfo.availMem;
			long diff = afterMemory - beforeMemory;
			// A gain of zero or less gets the "nothing to free" message, even if processes were
			// killed.
			if (diff <= 0) {
				return "没有需要释放的内存!";
			}
			return "成功清理了" + (totalTaskNum - cleanTaskNum) + "个程序一共释放了"
					+ formatMemorySize(afterMemory - beforeMemory);
		}
		return "没有需要释放的内存！";
	}

	@SuppressWarnings("deprecation")
	public static String getPhoneNumber(TelephonyManager telephonyManager) {
		String phoneNO = telephonyManager.getLine1Number();
		if (null != phoneNO) {
			return phoneNO;
		}
		return VoiceService.getContext().getString(StringRes.error_phone_card);
	}

	/**
	 * 通过反射解析apk获取app名称.
	 * 
	 * @param file apk文件
	 * @return 解析出来的APP名称.
	 */
	public static String getApkAppName(File file) {
		// Every exception thrown along the reflective path lands in the catch at the end, and the
		// method then returns null.
		try {
			// 获取包解析类
			Class<?> packParClazz = Class.forName("android.content.pm.PackageParser");
			Constructor<?> packParseConstrMethod;
			Object pkgParser = null;
			Method parsePakFileMethod = null;
			Object[] pulicksEnum = null;
			// Two parser shapes are tried. The first has a String constructor and a four-argument
			// parsePackage; when that constructor is missing, the no-argument constructor and the
			// two-argument parsePackage are used instead.
			try {
				packParseConstrMethod = packParClazz.getConstructor(new Class[] { String.class });
			} catch (NoSuchMethodException e) {
				packParseConstrMethod = null;
			}
			if (packParseConstrMethod != null) {
				// 运行构造函数
				pkgParser = packParseConstrMethod.newInstance(new Object[] { file.getPath() });
				try {
					final DisplayMetrics displayMetrics = new DisplayMetrics();
					displayMetrics.setToDefaults();
					// 获取按照参数的方法
					parsePakFileMethod = packParClazz.getDeclaredMethod("parsePackage", new Class[] { File.class, String.class,
							DisplayMetrics.class, int.class });
					pulicksEnum = new Object[] { file, file.getPath(), displayMetrics, 0 };
				} catch (NoSuchMethodException e) {
				}
			}
			// The fallback runs only when the String constructor was not found. If that
			// constructor exists but the four-argument method does not, parsePakFileMethod stays
			// null and the invoke below throws into the catch.
			if (packParseConstrMethod == null) {
				// 无参构造函数
				pkgParser = packParClazz.getConstructor().newInstance();
				parsePakFileMethod = packParClazz.getDeclaredMethod("parsePackage",
						new Class<?>[] { File.class, int.class });
				pulicksEnum = new Object[] { file, 0 };
			}

			Object pkgParserObj = parsePakFileMethod.invoke(pkgParser, pulicksEnum);

			// 通过反射获取applicationInfo字段
			Field appInfoField = pkgParserObj.getClass().getDeclaredField("applicationInfo");
			appInfoField.get(pkgParserObj);
			ApplicationInfo appInfo = (ApplicationInfo) appInfoField.get(pkgParserObj);

			// An AssetManager pointed at the APK path lets labelRes be resolved against the APK's
			// own resources rather than this app's. The host's display metrics and configuration
			// are reused to build the Resources object.
			final String AssetMag = "android.content.res.AssetManager";
			// 获取AssetManager类
			final Class<?> assetMagCls = Class.forName(AssetMag);
			// 创建AssetManager实例
			final Object assetMag = assetMagCls.newInstance();
			final Method assetPathMethod = assetMagCls.getDeclaredMethod("addAssetPath",
					new Class[] { String.class });
			// AssetManager实例，运行addAssetPath处理方法
			assetPathMethod.invoke(assetMag, file.getPath());
			final Resources sRes = VoiceService.getContext().getResources();
			final Class<Resources> resourceCls = Resources.class;

			Resources resources;
            resources = resourceCls.getConstructor(new Class[] { assetMag.getClass(),
                    sRes.getDisplayMetrics().getClass(), sRes.getConfiguration().getClass() })
                    .newInstance(assetMag, sRes.getDisplayMetrics(), sRes.getConfiguration());


			PackageManager pm = VoiceService.getContext().getPackageManager();
			if (appInfo != null) {
				if (appInfo.labelRes != 0) {
					// 获取软件名
					return (String) resources.getText(appInfo.labelRes);
				} else {
					// With no label resource, the label comes from PackageManager, and the file
					// name is used when that label is empty.
					String label = appInfo.loadLabel(pm).toString();
					if (label == null || "".equals(label)) {
						return file.getName();
					} else {
						return label;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static HashMap<String, String> scanLocalApkFiles() {
		String[] apkProjection = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.SIZE };
		HashMap<String, String> apk = new HashMap<>();
		Cursor cursor = VoiceService.getContext().getContentResolver().query(
				MediaStore.Files.getContentUri("external"), apkProjection,
				MediaStore.Files.FileColumns.DATA + " like '%.apk%'", null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String allText = cursor.getString(1);
				File file = new File(allText);
				String name = file.getName();
				String fileType = (String) name.subSequence(name.lastIndexOf(".") + 1, name.length());
				// The label is parsed before the file checks, so every matched row is opened.
				// Duplicate labels overwrite earlier entries, and a failed parse gives a null key,
				// which HashMap accepts.
				String apkName = DeviceUtil2.getApkAppName(file);
				if (file.isFile() && fileType.equalsIgnoreCase("apk")) {
					apk.put(apkName, allText);
				}
			}
			cursor.close();
		}
		return apk;
	}
	
	/**
	 * When the service is not bound, only a prompt is shown. Otherwise the message is shown in
	 * colour and spoken, and the search intent is launched only after speech finishes, through the
	 * callback.
	 */
	public static void searchAppInMarket(final String appName) {
		if (!VoiceService.bound) {
			VoiceRequestFactory.send(VoiceState.WAITTING, "您好没有安装晨星安卓，请安装好晨星安卓之后再试！");
			return;
		}
		String notInstalled = "还未安装" + appName + "，正在搜索";
		VoiceRequestFactory.send(VoiceState.WAITTING, TextUtil.wrapColor(notInstalled, "#F45736"));
		VoiceService.getInstance().speakWithCallback(notInstalled, new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent("com.elvator.dmvoice.marketsearch");
                i.setPackage("com.elvator.phoneapp.kc");
                i.putExtra("searchKey", appName);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LaunchHelper.launchWithIntent(VoiceService.getContext(), i);
            }
        });
	}

	/**
	 * 下载,安装服务端应用
	 *
	 * @param downloadUrl 下载地址
	 * @param appName     应用名
	 * @param appMd5      应用MD5值
	 */
	static void downloadApk(final String downloadUrl, final String appName, final String appMd5) {
		DeviceUtil2.downloadFile(downloadUrl, appName, appMd5);
	}

	/**
	 * synchronized guards only the creation of the thread; the request itself runs unsynchronized
	 * on the new thread. The fixed "from" header is added before the caller's headers.
	 */
	public static synchronized void httpPostWithHeaders(final String url, final Map<String, String> headers, final ResultListener resultListener) {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest httpRequest = HttpRequest.post(url);
				httpRequest.header("from", "desktop");
				for (Map.Entry<String, String> header : headers.entrySet()) {
					httpRequest.header(header.getKey(), header.getValue());
				}
				try {
					// onResult is called only for an ok response with code 200, and the method
					// then returns. Any other outcome leads to onFinish; if onResult itself
					// throws, the catch runs and onFinish follows as well.
					if (httpRequest.ok()) {
						if (httpRequest.code() == 200) {
							String result = httpRequest.body();
							resultListener.onResult(result);
							return;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				resultListener.onFinish();
			}
		}).start();
	}

	private static String getDeviceModel() {
		if (!TextUtils.isEmpty(deviceModel)) {
			return deviceModel;
		}
		// Used while deviceModel is still empty, for example before the server lookup in
		// initDeviceModel has completed.
		return CommonUtils.getModel();
	}

	public static String getAndroidId(Context context) {
		return context.getString(StringRes.phone_info_10) + Settings.Secure.getString(context.getContentResolver(), "android_id");
	}
	
	public static String getCarrierName(TelephonyManager telephonyManager) {
		String operatorName = "";
		try {
			// A null IMSI throws inside the try and ends with the empty name. An IMSI whose prefix
			// matches none of the four listed prefixes also leaves the name empty.
			String imsi = telephonyManager.getSubscriberId();
	        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
	            //中国移动
	        	operatorName = "中国移动";
	        }else if(imsi.startsWith("46001")){
	            //中国联通
	        	operatorName = "中国联通";
	        } else if (imsi.startsWith("46003")) {
	            //中国电信
	        	operatorName = "中国电信";
	        } 
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return operatorName;
	}

	/**
	 * The target file is named by the caller and placed in a fixed folder under external storage.
	 * An existing file is installed directly only if its MD5 equals the expected value; otherwise
	 * it is deleted and downloaded again.
	 */
	private static void downloadFile(String downloadURL, final String fileNamePrefix, String md5) {
		final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/下载/";
		final String path = sdPath + fileNamePrefix;
		File file = new File(path);
		if (file.exists()) {
			String fileMd5 = MessageDigestUtil.create(VoiceService.getContext(), path).getMd5();
			if (null != fileMd5 && fileMd5.equals(md5)) {
				installApk(path);
				return;
			}
			file.delete();
		}
		VoiceRequestFactory.send(VoiceState.PROMPT, "正在下载，请稍后！");
		DownloadManage.getInstance().download(downloadURL, file, fileNamePrefix, new DownloadManage.DownloadCallback() {
			@Override
			public void onComplete(String downloadedFileMD5) {
				if (downloadedFileMD5 != null) {
					String fileMd5 = MessageDigestUtil.create(VoiceService.getContext(), path).getMd5();
					int compare = -1;
					if (null != fileMd5) {
						compare = fileMd5.compareTo(downloadedFileMD5);
					}
					if (0 == compare)
						installApk(path);
					else {
						File f = new File(path);
						if (f.exists())
							f.delete();
						VoiceRequestFactory.send(VoiceState.ERROR, "未知错误，请稍后再试或检查网络！");
					}
				}
			}
		}, md5);
	}

	/**
	 * Sends an update with empty values to the provider URI and returns the row count the provider
	 * reports.
	 */
	public static int clearCardNumber() {
		Uri uri = Uri.parse("content://com.elvator.phonepackage/cardnumber");
		return VoiceService.getContext().getContentResolver().update(uri, new ContentValues(), null, null);
	}

	public static String getAvailableStorageInfo(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both values are long, so the product cannot overflow int: 4096-byte blocks times
		// 1,000,000 free blocks gives 4,096,000,000 bytes before formatting.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return context.getString(StringRes.phone_info_13) + Formatter.formatFileSize(context, availableBlocks * blockSize);
	}

	/**
	 * The phrase replacements run before punctuation is stripped. \p{Punct} matches only ASCII
	 * punctuation, so full-width marks such as "，" survive: "点名，你好!" becomes "晨星，你好".
	 */
	public static String normalizePromptText(String content) {
		if (null != content) {
			content = content.replaceAll("点名", "晨星");
			content = content.replaceAll("点零", "晨星");
			content = content.replaceAll("\\p{Punct}", "");
		}
		return content;
	}

	/**
	 * Turns each Chinese digit character into its Arabic digit, so a spoken "一二三零六" matches an
	 * app labelled "12306". Other characters, and a null string, are returned as they are.
	 */
	public static String convertNumberInString2(String content) {
		if (content == null) {
			return null;
		}
		String digits = "零一二三四五六七八九";
		StringBuilder sb = new StringBuilder(content.length());
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			// A character's position in the digits string equals its value, and append(int) writes
			// it as decimal text, so '三' becomes "3". A character absent from the string, such as
			// '十', is copied unchanged.
			int d = digits.indexOf(c);
			if (d >= 0) {
				sb.append(d);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the non-empty card numbers with commas and ends them with a period: null, "A", "B"
	 * gives "A,B.". "Empty!" is returned when all three are empty or not yet loaded.
	 */
	public static String getCardNumbersText() {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(cardNumber1) || !TextUtils.isEmpty(cardNumber2) || !TextUtils.isEmpty(cardNumber3)) {
			boolean hasPrevious = false;
			if (!TextUtils.isEmpty(cardNumber1)) {
				hasPrevious = true;
				sb.append(cardNumber1);
			}

			if (!TextUtils.isEmpty(cardNumber2)) {
				if (hasPrevious) {
					sb.append(",");
				}
				hasPrevious = true;
				sb.append(cardNumber2);
			}

			if (!TextUtils.isEmpty(cardNumber3)) {
				if (hasPrevious) {
					sb.append(",");
				}
				hasPrevious = true;
				sb.append(cardNumber3);
			}
			sb.append(".");
			return sb.toString();
		}
		return "Empty!";
	}

	public static String getTotalStorageInfo(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return context.getString(StringRes.phone_info_12) + Formatter.formatFileSize(context, blockCount * blockSize);
	}

	/**
	 * Always returns true, whatever CommonUtils.installApk does with the file.
	 */
	private static boolean installApk(final String apkPath) {
		File file = new File(apkPath);
		CommonUtils.installApk(VoiceService.getContext(), file);
		return true;
	}
	
	public static String getOperatorInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 手机卡运营商名称获取  
		return context.getString(StringRes.phone_info_11) + telephonyManager.getNetworkOperatorName();  
	}
	
	/**
	 * The server base comes from a system property, with a built-in fallback. The reply's mirror
	 * and filePath are concatenated into the download URL, and name plus versionname plus ".apk"
	 * becomes the local file name that downloadFile reuses for its existence and MD5 check.
	 */
	public static void downloadAppFromServer(final String packageName) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpRequest httpRequest = HttpRequest.post(System.getProperty("com.elvator.vendor.server", "http://www.vendor.example:8080/") + "MarketSite/getfullurl.do");
                    httpRequest.header("from", "desktop");
                    httpRequest.header("package", packageName);
                    if (httpRequest.ok()) {
                        if (httpRequest.code() == 200) {
                            String json = httpRequest.body();
                            JSONObject jsonObject = JSON.parseObject(json);
                            String filePath = jsonObject.getString("filePath");
                            String mirror = jsonObject.getString("mirror");
                            String name = jsonObject.getString("name");
                            String versionName = jsonObject.getString("versionname");
                            DeviceUtil2.downloadApk(mirror + filePath, name + versionName + ".apk", jsonObject.getString("fileMD5"));
                            return;
                        }
                    }
                    // Reached for any reply that is not ok with code 200; an exception reaches the
                    // same error message through the catch.
                    VoiceRequestFactory.send(VoiceState.ERROR, "下载错误,请稍候再试!");
                } catch (Exception e) {
                    e.printStackTrace();
                    VoiceRequestFactory.send(VoiceState.ERROR, "下载错误,请稍候再试!");
                }
            }
        }).start();

    }

	/**
	 * True only when the named framework class loads and its class loader has no parent. A missing
	 * class gives false.
	 */
	public static boolean isOhosSystem() {
		try {
			ClassLoader cl = Class.forName("ohos.aafwk.ability.Ability").getClassLoader();
			Log.d("Util_", "abilityClassLoader: " + cl);
			if (cl != null && cl.getParent() == null) {
				return true;
			} else {
				return false;
			}
		} catch (ClassNotFoundException x) {
			return false;
		}
	}

	public static String getDeviceInfoText(Context context) {
		StringBuilder sb = new StringBuilder();
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber;
		try {
			// getPhoneNumber never returns null, so when the line number is unavailable the
			// localized error text is what gets appended here.
			phoneNumber = getPhoneNumber(telephonyManager);
			if (!Fusion.isEmpty(phoneNumber)) {
				sb.append("\n" + context.getString(StringRes.phone_info_1) + getPhoneNumber(telephonyManager) + ".");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String bluetoothName = bluetoothAdapter.getName();
		if (!Fusion.isEmpty(bluetoothName)) {
			sb.append("\n" + context.getString(StringRes.phone_info_2) + bluetoothName + ".");
		}

		String ms;
		if (isOhosSystem()) {
			String buildDisplayId = NumberParser.getSystemProperty("ro.build.display.id");
			String hmosVersion = NumberParser.getSystemProperty("hw_sc.build.platform.version");
			if (!TextUtils.isEmpty(buildDisplayId) && buildDisplayId.contains(hmosVersion)) {
				int idx = buildDisplayId.indexOf(hmosVersion);
				int jx = buildDisplayId.indexOf("(");
				if (jx > idx) {
					ms = "\n" + context.getString(StringRes.phone_info_3) + buildDisplayId.substring(idx, jx) + ".";
				} else {
					ms = "\n" + context.getString(StringRes.phone_info_3) + buildDisplayId.substring(idx);
				}
			} else {
				ms = "\n" + context.getString(StringRes.phone_info_3) + hmosVersion;
			}
		} else {
			ms = "\n" + context.getString(StringRes.phone_info_4) + SystemInfo.osVersion + ".";
		}
		sb.append(ms);

		// Same joining rule as getCardNumbersText, with a label in front. The line is left out
		// entirely until loadCardNumbers has stored at least one number.
		if (!TextUtils.isEmpty(cardNumber1) || !TextUtils.isEmpty(cardNumber2) || !TextUtils.isEmpty(cardNumber3)) {
			sb.append("\n" + context.getString(StringRes.phone_info_5));
			boolean hasPrevious = false;
			if (!TextUtils.isEmpty(cardNumber1)) {
				hasPrevious = true;
				sb.append(cardNumber1);
			}

			if (!TextUtils.isEmpty(cardNumber2)) {
				if (hasPrevious) {
					sb.append(",");
				}
				hasPrevious = true;
				sb.append(cardNumber2);
			}

			if (!TextUtils.isEmpty(cardNumber3)) {
				if (hasPrevious) {
					sb.append(",");
				}
				hasPrevious = true;
				sb.append(cardNumber3);
			}

			sb.append(".");
		}

		// The remaining lines are always appended, in a fixed order; the carrier line is appended
		// only when getCarrierName returns a non-empty name.
		sb.append("\n" + context.getString(StringRes.phone_info_6) + ConfigManager.getInstance().getDeviceId() + ".");
		sb.append("\n" + context.getString(StringRes.phone_info_7) + getDeviceModel() + ".");
		sb.append("\n" + context.getString(StringRes.phone_info_8) + NumberParser.getSystemProperty("ro.build.display.id") + ".");
		sb.append("\n" + getMemoryInfoText(context) + ".");
		sb.append("\n" + getTotalStorageInfo(context) + "."); // 存储总容量
		sb.append("\n" + getAvailableStorageInfo(context) + "."); // 存储可用容量
		String carrierName = getCarrierName(telephonyManager);
		if (!Fusion.isEmpty(carrierName)) {
			sb.append("\n" + context.getString(StringRes.phone_info_9) + getCarrierName(telephonyManager) + ".");
		}
		return sb.toString();
	}

	/**
	 * Uses the same IMSI prefixes as getCarrierName but returns a fixed service number. Null is
	 * returned for an unknown prefix or for any exception, including a null IMSI.
	 */
	public static String getOperatorServiceNumber(Context context) {
		TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imsi = systemService.getSubscriberId();
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				// 中国移动
				return "10086";
			} else if (imsi.startsWith("46001")) { // 中国联通
				return "10010";
			} else if (imsi.startsWith("46003")) { // 中国电信
				return "10000";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getResolutionInfo(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// Width and height are the default display's pixel counts, written width first, for
		// example "1080x2340".
		return context.getString(StringRes.phone_resolution) + screenWidth + "x" + screenHeight;
	}

	/**
	 * 内存信息
	 * @param context Context
	 * @return 内存信息
	 */
	public static String getMemoryInfoText(Context context) {
		String[] arrayOfString;
		String str1, str2;
		BufferedReader localBufferedReader = null;
		long initial_memory = 0;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// Available memory comes from ActivityManager, not from /proc/meminfo, so the two figures
		// come from different sources.
		long delayMemory = memInfo.availMem;

		try {
			FileReader localFileReader = new FileReader("/proc/meminfo");
			localBufferedReader = new BufferedReader(localFileReader, 8192);
			// The line is split on whitespace and the second token is taken as kilobytes:
			// "MemTotal: 3906252 kB" gives 3906252 × 1024 = 4,000,002,048 bytes. An IOException
			// leaves the total at 0, which is then formatted.
			str1 = localBufferedReader.readLine();// meminfo第一行是总内存信息
			arrayOfString = str1.split("\\s+");
			initial_memory = Long.parseLong(arrayOfString[1]) * 1024L;// 换算为bytes
			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		str1 = Formatter.formatFileSize(context, initial_memory);
		str2 = Formatter.formatFileSize(context, delayMemory);
		return context.getString(StringRes.yx_memory) + str1 + ".\n" + context.getString(StringRes.current_yx_memory) + str2;
	} 

	/**
	 * Returns at once once deviceModel is set. Otherwise a fixed name is chosen from the model
	 * checks, and a stored preference or a later server reply may replace it.
	 */
	public static void initDeviceModel(final Context context) {
		if (!TextUtils.isEmpty(deviceModel)) return;

		if (CommonUtils.isKmpModel()) {
			deviceModel = "KMP-111";
		} else if (CommonUtils.isModel2020()) {
			if ("ElvaTor_MIWANG M2s_zx20".equals(CommonUtils.getModel()))
				deviceModel = "晨星尊享20";
			else
				deviceModel = "晨星2020";
		} else if (CommonUtils.isModel2018()) {
			deviceModel = "晨星2018";
		} else if (CommonUtils.isModel2017()) {
			deviceModel = "晨星2017";
		}

		// On API 24 and above, device-protected storage is used for the preferences, so the value
		// can be read before the user unlocks the device.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.createDeviceProtectedStorageContext() : context);
		String name = prefs.getString("dm_device_name", null);
		if (TextUtils.isEmpty(name)) {
			// The fixed name set above stays in place until this thread succeeds. Only a reply
			// with code 200 replaces it and stores it; any failure is silently ignored, so the
			// next call with an empty preference tries again.
			new Thread() {
				public void run() {
					try {
						HttpRequest httpRequest = HttpRequest.get(System.getProperty("com.elvator.vendorsite.server", "http://www.vendor.example/") + "ManagementSite/api/auth/queryDeviceName.do?model=" + CommonUtils.getModel());
						httpRequest.connectTimeout(5000);
						httpRequest.readTimeout(5000);

						if (httpRequest.ok()) {
							JSONObject responseJsonObject = JSON.parseObject(httpRequest.body());
							if (responseJsonObject.getIntValue("code") == 200) {
								deviceModel = responseJsonObject.getString("object");
								prefs.edit().putString("dm_device_name", deviceModel).commit();
							}
						}
					} catch (Exception ignored) {
					}
				}
			}.start();
		} else {
			deviceModel = name;
		}
	}

	/**
	 * Returns immediately once a non-empty set has been stored. The request result arrives through
	 * the callback, so the fields are empty right after this call returns.
	 */
	public static void loadCardNumbers(Context context) {
		if (cardNumbersLoaded) return;

		ImeiProvider.getInstance().requestImei(context, (num1, num2, num3) -> {
			if (!TextUtils.isEmpty(num1) || !TextUtils.isEmpty(num2) || !TextUtils.isEmpty(num3)) {
				cardNumber1 = num1;
				cardNumber2 = num2;
				cardNumber3 = num3;
				cardNumbersLoaded = true;
			}
		});
	}

	/**
	 * Process names skipped by cleanBackgroundMemory. Only the keys matter, because that method
	 * calls containsKey and never reads the Boolean values.
	 */
	static final HashMap<String, Boolean> whitelistedPackages = new HashMap<>();

	static {
		whitelistedPackages.put("com.elvator.phonepackage.kc", true);
		whitelistedPackages.put("com.elvator.clock", true);
		whitelistedPackages.put("com.elvator.qq", true);
		whitelistedPackages.put("com.elvator.phoneapp.kc", true);
		whitelistedPackages.put("com.elvator.browser", true);
		whitelistedPackages.put("com.elvator.book.kc", true);
		whitelistedPackages.put("com.elvator.music.kc", true);
		whitelistedPackages.put("com.elvator.desktop.kc", true);
		whitelistedPackages.put("com.elvator.dmvoice", true);
	}

	/**
	 * Maps romanized digit syllables to values 0 through 9, plus "shi" to 10; lookups are by exact
	 * lower-case key.
	 */
	public static final HashMap<String, Integer> chineseDigitMap = new HashMap<>();

	static {
		chineseDigitMap.put("ling", 0);
		chineseDigitMap.put("yi", 1);
		chineseDigitMap.put("er", 2);
		chineseDigitMap.put("san", 3);
		chineseDigitMap.put("si", 4);
		chineseDigitMap.put("wu", 5);
		chineseDigitMap.put("liu", 6);
		chineseDigitMap.put("qi", 7);
		chineseDigitMap.put("ba", 8);
		chineseDigitMap.put("jiu", 9);
		chineseDigitMap.put("shi", 10);
	}
	
}
