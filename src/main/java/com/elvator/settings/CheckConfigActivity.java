/*
 * Guides the user through a spoken, gesture-driven check of the phone settings the app depends on,
 * fixing one missing setting at a time. A start gesture or the D-pad centre key posts
 * detectionTask to the main handler. Each run checks accessibility, script injection, the input
 * method, the default launcher, always-finish-activities, model-specific rules and device admin in
 * that order. On the first unmet condition it opens the matching settings screen, speaks a prompt
 * and returns. onActivityResult re-checks the screen just left by request code, and downloadApk
 * fetches missing packages on a background thread, with shared flags blocking duplicate runs and
 * stopping work once the user leaves.
 */
package com.elvator.settings;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elvator.common.ConfigManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.CommonUtils;
import com.elvator.common.DownloadTask;
import com.elvator.common.MotionEventConverter;
import com.elvator.phoneapp.SettingsProvider;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.net.HttpRequest;
import com.elvator.tools.tasks.Conditions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gesture input comes through the inherited prepareForGesture/addForGesture helpers, which fill
 * the inherited points and point2s lists that CommonUtils.detectGesture classifies.
 */
public class CheckConfigActivity extends TouchFormActivity { 
	/**
	 * Static, so it is shared by every instance; removeCallbacks on it in the exit paths cancels a
	 * detectionTask that is posted but has not run yet.
	 */
	private static Handler mainHandler = new Handler();

	/**
	 * Static result slot written by findDefaultLauncher, which writes only when it finds a match,
	 * so callers set it to null first and treat null as "no preferred home app".
	 */
	public static String homePackage = null;

	private TextView hintView = null; 
	/**
	 * Gate for startDetection; cleared in onResume and onActivityResult so a tap after returning
	 * from a settings screen starts a new run.
	 */
	boolean detectionStarted = false;//检测开始了
	boolean downloading = false;//下载中
	/**
	 * Set once every check has passed, so a second run posted while the success message plays does
	 * nothing; startDetection also stays silent while it is set.
	 */
	volatile boolean testing = false;//判断测试状态
	private boolean inputMethodPending;
	/**
	 * Set by the back key or the exit gesture; detectionTask checks it between steps so no
	 * settings screen opens after the user has left.
	 */
	private boolean exiting = false;

	/**
	 * True after the start announcement has been spoken; it is cleared only in the success
	 * callback, so reruns in the same session do not repeat the announcement.
	 */
	private volatile boolean detecting = false;

	/**
	 * Limits the device-admin prompt to one per detection cycle; reset when all checks pass.
	 */
	private boolean adminRequested = false;

	/**
	 * Once the app-details screen in the else branch of detectionTask has been opened, later runs
	 * go on to the remaining checks instead of opening it again.
	 */
	private boolean xiaomiSettingsOpened = false; 
	private SharedPreferences prefs;

	/**
	 * Stops the script-injection prompt after it has been shown once in a cycle, so a user who
	 * leaves the setting on is not blocked on every run.
	 */
	private boolean scriptInjectionPrompted = false;

	private static final String PKG_INPUTMETHOD = "com.elvator.inputmethod.kc";
	private static final String PKG_DESKTOP = "com.elvator.desktop.kc";
	private static final String PKG_DESKTOPSHELL = "com.elvator.desktopshell";

	/**
	 * Request codes routed by onActivityResult; each one decides which condition is re-checked
	 * when the user comes back.
	 */
	private static final int RC_PICKED_INPUT_METHOD = 1;
	private static final int RC_DOWNLOADED_INPUT_METHOD = 3;  //重新检测输入法是否安装
	private static final int RC_OPENED_ACCESSIBILITY_SETTINGS = 4; //授予辅助功能
	private static final int RC_PICKED_SCRIPT_INJECTION = 8;  //脚本注入
	private static final int RC_OPENED_HOME_SETTINGS = 9;
	private static final int RC_OPENED_DESKTOPSHELL_SETTINGS = 10 ;
	private static final int RC_INPUT_METHOD_SETTINGS = 6 ;
	
	/**
	 * Runs on the main thread through mainHandler. Every return leaves the later checks for the
	 * next run, which the user starts with another tap or which onActivityResult continues, so the
	 * order of the checks below is the order the user is guided through.
	 */
	private Runnable detectionTask = new Runnable() {
		@SuppressLint("InlinedApi")
		public void run() {
			if (exiting)
				return;

			// The first run speaks the start announcement and sets detecting, so later runs in the
			// same session skip it.
			if (!detecting) {
				detectionStarted = true;
				ConfigManager.getInstance().speak(
						getString(R.string.start_detection));
				detecting = true;
			}

			// 检测辅助功能
			if (!Conditions.isAccessibilityServiceEnabled(CheckConfigActivity.this)) {
				ConfigManager.getInstance().stopSpeaking();
				guideAccessibility(2);
				return;
			}

			if (exiting)
				return;
			String model = CommonUtils.getDeviceModel();
			// Only below API 19, never for the one listed model, and at most once per cycle.
			if (!scriptInjectionPrompted && (Build.VERSION.SDK_INT < 19)
					&& !"KJ_KONKA K77_msm8x25q_n378_k77".equals(model)) { // 脚本注入
				if (isScriptInjectionOn(CheckConfigActivity.this)) {
					guideAccessibility(3);
					scriptInjectionPrompted = true;
					return;
				}
			}

			if (exiting)
				return;

			if (exiting)
				return;
		
			// Input method checks run only when SettingsProvider reports it unset and the package
			// is installed; checkInputMethodSetup returns true when it has opened a screen or the
			// picker.
			inputMethodPending = false;
			if (!SettingsProvider.isDmInputMethodSet() && isPackageInstalled(PKG_INPUTMETHOD)) {
				if (checkInputMethodSetup()) {
					return;
				}
			}
			
			// The launcher check applies only when the desktop package is installed; homePackage
			// is cleared because findDefaultLauncher writes it only on a match.
			if(isPackageInstalled(PKG_DESKTOP)) {
				homePackage = null;
				findDefaultLauncher(CheckConfigActivity.this);
				if (homePackage == null) {
					// With no preferred home app, the settings screens are tried first; if none
					// opens, the HOME intent is launched instead.
					if (!openDefaultLauncherSettings()) {						
						ConfigManager.getInstance().stopSpeaking();
						ConfigManager.getInstance().speakQueued(
								getString(R.string.you_have_already_in_1));
						try {
							Intent intent = new Intent("android.intent.action.MAIN");
							intent.addCategory("android.intent.category.HOME");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					return;
				} else if (!homePackage.equals(
						PKG_DESKTOP)
						&& !homePackage
								.equals(PKG_DESKTOPSHELL)) {
					// Another package is the preferred home app: open the default-app screens, or
					// fall back to per-model screens that let the user change it.
					if (!openDefaultLauncherSettings()) {
						ConfigManager.getInstance().stopSpeaking();

						String deviceModel = CommonUtils.getDeviceModel();

						if ("YuLong_Coolpad A8-930_A8-930".equals(deviceModel)) {
							ConfigManager.getInstance().speakQueued(
									getString(R.string.you_have_already_in_1));
							Intent intent = new Intent(
									"android.settings.HOME_SETTINGS");
							startActivity(intent);
						} else if ("GiONEE_W909_W909"
								.equals(deviceModel)) {
							ConfigManager.getInstance().speakQueued(
									getString(R.string.you_have_already_in_2));

							Intent intent = new Intent(
									"android.settings.SETTINGS");
							startActivity(intent);
						} else {
							ConfigManager.getInstance().speakQueued(
									getString(R.string.you_have_already_in));
							try {
								// Below API 14 the app-details page for homePackage is opened by a
								// VIEW intent with a package URI; later versions open the same
								// page as a settings fragment, passing the package in the fragment
								// arguments.
								if (Build.VERSION.SDK_INT < 14) {
									Intent intent = new Intent(
											"android.intent.action.VIEW");
									intent.setData(Uri.fromParts(
											"package", homePackage, null));
									intent.setComponent(new ComponentName(
											"com.android.settings",
											"com.android.settings.applications.InstalledAppDetails"));
									startActivity(intent);
								} else {
									Bundle args = new Bundle();
									args.putString(
											"package",
											homePackage);
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.setComponent(new ComponentName(
											"com.android.settings",
											"com.android.settings.applications.InstalledAppDetails"));
									intent.putExtra(
											":android:show_fragment",
											"com.android.settings.applications.InstalledAppDetails");
									intent.putExtra(
											":android:show_fragment_args",
											args);
									intent.putExtra(":android:no_headers",
											true);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					return;
				}

			}

			// Remaining checks run on API 19+, when the XIAOMI_PHONE preference is false, or after
			// the screen in the else branch has been opened once; otherwise that branch opens the
			// app-details page for the input method package and sets xiaomiSettingsOpened, so the
			// next run passes here.
			if (Build.VERSION.SDK_INT >= 19 || !prefs.getBoolean(
					"XIAOMI_PHONE", false) || xiaomiSettingsOpened) {
				if (exiting) {
					return;
				}
				// 检测手机配置
				if (checkAlwaysFinishActivities()) {
					return;
				}
				// A true result means the model checker has its own prompt open, so this run
				// stops.
				if (PhoneModelChecker.getInstance().handle(
						CheckConfigActivity.this, CommonUtils.getDeviceModel())) {
					return;
				}

				if (requestDeviceAdmin())
					return;

				if (exiting) {
					return;
				}
				// 检测成功
				if (testing) {
					return;
				} else {
					// Per-cycle flags and the model checker are reset before the success message,
					// so a later visit starts from the beginning.
					testing = true;
					scriptInjectionPrompted = false;
					adminRequested = false;
					PhoneModelChecker.getInstance().reset(
							CheckConfigActivity.this, CommonUtils.getDeviceModel());
					// finish runs only after the message has been spoken, and detecting is cleared
					// there.
					ConfigManager.getInstance().speakThen(
							getString(R.string.congratulations_po_1),
							new Runnable() {

								@Override
								public void run() {
									detecting = false;
									finish();
								}
							});
				}
			} else {
				try {
					Intent intent = new Intent(
							"android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", PKG_INPUTMETHOD, null));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					ConfigManager.getInstance().speakQueued(
							getString(R.string.please_turn_on_the));

					xiaomiSettingsOpened = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created in onCreate and reused for every download; downloadApk overwrites its file name,
	 * URL, mode, package, hash and size before each DownloadTask.
	 */
	private DownloadHandler downloadInfo = null;

	/**
	 * Runs on its own thread because of the HTTP request; DownloadTask.run is called directly, so
	 * the download also runs on that thread. Setting downloading makes startDetection answer
	 * further taps with the downloading message.
	 */
	private void downloadApk(final String packageName, final String targetName) {
		Thread thread = new Thread(new Runnable() { 

			@Override
			public void run() {
				ConfigManager.getInstance().speakQueued(getString(com.elvator.support.R.string.start_download));
				detectionStarted = true;
				downloading = true;
				try {

					String storagePath = CommonUtils.getStorageDirectory(CheckConfigActivity.this).getAbsolutePath();
					String downloadPath = storagePath + getString(com.elvator.support.R.string.download_path);
					// On API 31+ from one manufacturer, the desktop shell comes from a fixed URL
					// with a fixed expected hash and size instead of the market lookup.
					if (Build.VERSION.SDK_INT >= 31
							&& "HONOR".equals(Build.MANUFACTURER)
							&& TextUtils.equals(packageName,
							PKG_DESKTOPSHELL)) {
						// The server base comes from a system property, with the given default
						// when it is unset; the resource string is URL-encoded and appended.
						String url = System.getProperty("com.elvator.downloads.server", "http://downloads.example/")
								+ URLEncoder.encode(getString(R.string.app_recommendations), "utf-8");
						downloadInfo.setFileName(targetName);
						downloadInfo.setUrl(url);
						downloadInfo.setMode(0);
						downloadInfo.setPackageName(packageName);
						downloadInfo.setExpectedHash("d4c3cf7ffd652d562955525883d84609");
						downloadInfo.setExpectedSize(15714L);
						DownloadTask downloadTask = new DownloadTask(url,
								downloadPath, targetName, downloadInfo, -1);
						downloadTask.run();
						return;
					}
					HttpRequest http = HttpRequest.post(System.getProperty("com.elvator.marketsite.server", "http://market.example:8080/") + "MarketSite/getfullurl.do");

					http.form("from", "desktop");
					http.form("package", packageName);

					// Any other status or a failed request falls through to the
					// unable-to-get-download message below.
					if (http.ok() && http.code() == 200) {
						String json = http.body();

						JSONObject jsonObject = new JSONObject(json);
						CommonUtils.log("Util_", "---json:"
								+ jsonObject.toString());

						// getString and getLong throw JSONException for a missing key, which ends
						// in the file-parsing message rather than the unable-to-get message.
						String fileUrl = jsonObject.getString("filePath");
						String mirrorUrl = jsonObject.getString("mirror");
						String fileMd5 = jsonObject.getString("fileMD5");
						long fileSize = jsonObject.getLong("size");

						if (fileUrl != null && fileUrl.length() > 0) {
							String url = mirrorUrl + URLEncoder.encode(fileUrl, "utf-8");
							downloadInfo.setFileName(targetName);
							downloadInfo.setUrl(url);
							downloadInfo.setMode(0);
							downloadInfo.setPackageName(packageName);
							downloadInfo.setExpectedHash(fileMd5);
							downloadInfo.setExpectedSize(fileSize);
							DownloadTask downloadTask = new DownloadTask(url,
									downloadPath, targetName, downloadInfo,
									-1);
							downloadTask.run();
							return;
						}
					}

					ConfigManager.getInstance().speak(
							getString(R.string.unable_to_get_downl));

				} catch (IOException e1) {
					ConfigManager.getInstance().speak(
							getString(R.string.failed_to_read_the));
					e1.printStackTrace();
				} catch (JSONException e) {
					ConfigManager.getInstance().speak(
							getString(R.string.file_parsing_failed));
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * stage picks the first check: 1 tests the accessibility switch and then the service, 2 tests
	 * only the service, and 3 tests only script injection. Example: stage 1 with accessibility on
	 * but the service off fails the first branch, then matches stage <= 2 and opens the settings.
	 * Below API 14, stage 3 does nothing.
	 */
	private void guideAccessibility(int stage) {
		if (Build.VERSION.SDK_INT >= 14) {
			if (stage <= 1
					&& !Conditions.isAccessibilityEnabled(this)) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent,
						RC_OPENED_ACCESSIBILITY_SETTINGS);
				return;
			} else if (stage <= 2
					&& !Conditions.isAccessibilityServiceEnabled(this)) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent,
						RC_OPENED_ACCESSIBILITY_SETTINGS);
				return;
			} else if (stage == 3 && isScriptInjectionOn(this)) {
				ConfigManager.getInstance().speakQueued(
						getString(R.string.please_turn_off_the));
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent,
						RC_PICKED_SCRIPT_INJECTION);
			}
		} else {
			if (stage <= 1
					&& !Conditions.isAccessibilityEnabled(this)) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent,
						RC_OPENED_ACCESSIBILITY_SETTINGS);
				return;
			} else if (stage <= 2
					&& !Conditions.isAccessibilityServiceEnabled(this)) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent,
						RC_OPENED_ACCESSIBILITY_SETTINGS);
			}
		}
	}

	/**
	 * DEFAULT_INPUT_METHOD holds a component id that starts with the package name, so a substring
	 * test matches either package; an unset value gives false.
	 */
	public static boolean isDefaultInputMethod(Context context) {
		String inputMethod = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);

		return inputMethod != null
				&& (inputMethod.contains(PKG_INPUTMETHOD) || inputMethod.contains("com.elvator.phoneapp"));
	}

	/**
	 * ENABLED_INPUT_METHODS is a colon-separated list of component ids, tested here by substring.
	 */
	public static boolean isInputMethodEnabled(Context context) {
		String inputMethods = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ENABLED_INPUT_METHODS);

		return inputMethods != null && inputMethods.contains(PKG_INPUTMETHOD);
	}

	/**
	 * One device model always reports off; elsewhere the secure setting is read with a default of
	 * 0, so only the value 1 counts as on.
	 */
	public static boolean isScriptInjectionOn(Context context) {
		if (CommonUtils.getDeviceModel().equals(
				"HUAWEI_H30-C00_H30-C00")) {
			return false;
		}
		int v = Settings.Secure.getInt(context.getContentResolver(),
				"accessibility_script_injection", 0);
		return v == 1;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_config);

		hintView = (TextView) findViewById(R.id.tvHint);

		getIntent().getBooleanExtra("isEvaluationVersion", false);

		// On API 24+ the preferences live in device-protected storage, so they can be read before
		// the user unlocks the device.
		prefs = Build.VERSION.SDK_INT >= 24 ? (createDeviceProtectedStorageContext())
				.getSharedPreferences("Config", MODE_PRIVATE) : getSharedPreferences(
						"Config", MODE_PRIVATE);

		// Must exist before any downloadApk call, because the download thread writes into it.
		downloadInfo = new DownloadHandler(this);

		CommonUtils.init(this);

		AccessibilityStateChecker.getInstance().init(this);

		final View view = findViewById(R.id.layout);
		// ACTION_DOWN starts a new gesture, MOVE and pointer events add points, and ACTION_UP adds
		// the final point and classifies the whole path.
		final View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The raw action is compared, so pointer indices stay part of the code
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					prepareForGesture(event);
					break;
				case MotionEvent.ACTION_UP:
					addForGesture(event, true);
					int gesture = CommonUtils.detectGesture(points, point2s);
					// Gesture 261 starts detection, 258 exits, 257 is ignored silently, and any
					// other result repeats the hint.
					if (gesture == 261) {
						startDetection();
					} else if (gesture == 258) {
						// exiting is set and the pending task removed before finish, so a queued
						// run cannot open a screen; the back message is queued after stopSpeaking
						// so it is not cut off.
						exiting = true;
						detectionStarted = false;
						mainHandler.removeCallbacks(detectionTask);
						ConfigManager.getInstance().stopSpeaking();
						finish();
						ConfigManager.getInstance().speakQueued(getString(R.string.back));
					} else if (gesture != 257) {
						ConfigManager.getInstance().speak(
								getString(R.string.tap_screen_to_start));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					addForGesture(event, false);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// When one finger lifts, the last point recorded in each list is dropped if
					// there are at least two, and the current event is added in its place as an
					// end point.
					if (points.size() > 1) {
						points.remove(points.size() - 1);
					}

					if (point2s.size() > 1) {
						point2s.remove(point2s.size() - 1);
					}

					addForGesture(event, true);
					break;
				case MotionEvent.ACTION_POINTER_2_DOWN:
					addForGesture(event, false);
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					addForGesture(event, false);
					break;
				}

				return true;
			}
		};

		view.setOnTouchListener(touchListener);
		if (Build.VERSION.SDK_INT >= 14) {
			view.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					// When accessibility is on, hover events are converted into touch events and
					// fed to the same listener; the converted event is recycled after use.
					// Otherwise hover events are consumed without action.
					if (AccessibilityStateChecker.getInstance().isAccessibilityEnabled(
							CheckConfigActivity.this)) {
						event = MotionEventConverter.toTouchEvent(event);
						boolean ret = touchListener.onTouch(v, event);
						event.recycle();
						return ret;
					}
					return true;
				}
			});
		}

		downloading = false;
		ConfigManager.getInstance().speak(
				getString(R.string.tap_screen_to_start_1));
	}

	@Override
	public void onBackPressed() {
		// Same cancellation as the exit gesture: stop reruns, drop the queued task and silence
		// speech before closing.
		exiting = true;
		detectionStarted = false;
		mainHandler.removeCallbacks(detectionTask);
		ConfigManager.getInstance().stopSpeaking();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(
			int requestCode, final int resultCode, Intent data) {
		// Both flags are cleared on every return so the next tap can start detection again,
		// whatever screen was closed.
		downloading = false;
		detectionStarted = false;
		if (requestCode == RC_PICKED_INPUT_METHOD) {
			if (resultCode == RESULT_OK) {
				// A confirmed result here starts the input method download.
				downloadApk(PKG_INPUTMETHOD, "DMInputService.apk");
			}
		} else if (requestCode == RC_DOWNLOADED_INPUT_METHOD) {
			if (!isPackageInstalled(PKG_INPUTMETHOD)) {
				ConfigManager.getInstance().speak(
						getString(R.string.installation_failed));
			} else {
				ConfigManager.getInstance().speak(getString(R.string.setup_succeeded));
				checkInputMethodSetup();
			}
		} else if (requestCode == RC_OPENED_ACCESSIBILITY_SETTINGS) {
			// Returning from accessibility settings re-checks both conditions and reopens the
			// screen while either is still off.
			if (!Conditions.isAccessibilityEnabled(this)) {
				ConfigManager.getInstance().stopSpeaking();
				guideAccessibility(1);
				return;
			}

			if (!Conditions.isAccessibilityServiceEnabled(this)) {
				ConfigManager.getInstance().stopSpeaking();
				guideAccessibility(2);
				return;
			}
		} else if (requestCode == RC_PICKED_SCRIPT_INJECTION) {  //打开无障碍设置界面
			if (isScriptInjectionOn(this)) {
				ConfigManager.getInstance().speakQueued(
						getString(R.string.you_have_not_turned));
			}
		} else if (requestCode == RC_INPUT_METHOD_SETTINGS) {
			
			checkInputMethodSetup();
		} else if (requestCode == RC_OPENED_HOME_SETTINGS) {
			// Returning from home settings: if either own launcher package is now preferred,
			// nothing more is needed; otherwise a dialog offers the next step.
			findDefaultLauncher(this);
			if (TextUtils.equals(homePackage, PKG_DESKTOP)
					|| TextUtils.equals(homePackage,
					PKG_DESKTOPSHELL)) {
				return;
			}

			// Captured before the dialog opens, so the message and the action chosen on confirm
			// agree.
			final boolean desktopShellInstalled = isPackageInstalled(PKG_DESKTOPSHELL);
			ConfirmDialog.open(CheckConfigActivity.this,
					getString(R.string.failed_to_set_the_h)
							+ getString(desktopShellInstalled ? R.string.set_the_designated
									: R.string.download_and_instal),
					new FullScreenDialog.onResultListener() {

						@Override
						public void onResult(boolean isChecked) {
							if (isChecked) {
								if (desktopShellInstalled) {
									openDefaultAppSettings();
								} else {
									downloadApk(
											PKG_DESKTOPSHELL,
											"DMDesktopShell.apk");
								}
							}
						}
					});
		} else if (requestCode == RC_OPENED_DESKTOPSHELL_SETTINGS) {
			// Opens the preferred-list settings with the home request code, so coming back runs
			// the home check above again.
			if (isPackageInstalled(PKG_DESKTOPSHELL)) {
				try {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.android.settings",
							"com.android.settings.Settings$PreferredListSettingsActivity"));
					startActivityForResult(intent,
							RC_OPENED_HOME_SETTINGS);
					ConfigManager.getInstance().speakQueued(
							getString(R.string.please_set_thumbnai));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns false only when the package manager reports NameNotFoundException for the package.
	 */
	boolean isPackageInstalled(String packageName) {
		PackageManager pm = this.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			info.packageName = packageName;

			return true;
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtils.log("UtilLauncherActivity",
					"Can not found package:" + packageName);
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The D-pad centre key acts like the start gesture.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			startDetection();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The first call posts detectionTask. Later calls only report status: downloading, nothing
	 * while testing, otherwise a please-wait message.
	 */
	private void startDetection() {
		if (!detectionStarted) {
			detectionStarted = true;
			ConfigManager.getInstance().stopSpeaking();

			mainHandler.post(detectionTask);
		} else {
			if (downloading) {
				ConfigManager.getInstance().speak(
						getString(R.string.downloading_please_2));
			} else if (testing) {
				;
			} else {
				ConfigManager.getInstance().speak(
						getString(R.string.testing_please_wai));
			}
		}
	}

	@Override
	protected void onResume() {
		// Cleared on every resume, so coming back from any screen lets the next tap start
		// detection again.
		detectionStarted = false;
		super.onResume();
	}

	private boolean requestDeviceAdmin() {
		// Only when the ConfigManager version code is at least 1458 and the admin screen has not
		// been requested this cycle; for example, 1457 always returns false.
		if (ConfigManager.getInstance().getVersionCode() >= 1458
				&& !adminRequested
				) {
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(
					Context.DEVICE_POLICY_SERVICE);

			ComponentName deviceAdminReceiver = new ComponentName(
					"com.elvator.phoneapp.kc",
					"com.elvator.phoneapp.DeviceAdminReceiver");

			// Returns true once the request has been made, even when starting the admin screen
			// throws, because adminRequested is set first.
			if (!devicePolicyManager.isAdminActive(deviceAdminReceiver)) {
				adminRequested = true;
				try {
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							deviceAdminReceiver);
					startActivity(intent);
					ConfigManager.getInstance().speakQueued(
							getString(R.string.activate_point_andr));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}

		return false;
	}

	private boolean openDefaultLauncherSettings() {
		// The preferred-list screens are tried first; the general default-app screens are used
		// only if none of them opens.
		if (openXiaomiPreferredSettings()) {
			return true;
		}

		return openDefaultAppSettings();
	}

	/**
	 * Two models get dedicated screens with their own prompts and return early. The others get the
	 * generic prompt and then either a model-specific screen or the default-apps screen. Returns
	 * false only when launching throws.
	 */
	private boolean openDefaultAppSettings() {
		try {
			String model = CommonUtils.getDeviceModel();
			Intent intent = new Intent();
			if("HUAWEI_C8817D_C8817D".equals(model)){
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.HWSettings"));
				startActivity(intent);
				ConfigManager.getInstance().speakQueued(
						getString(R.string.please_select_the_h_1));
				return true;
			}
			if("GiONEE_W900S_W900S".equals(model)){
				  intent.setComponent(new ComponentName("com.gionee.softmanager",  
				                "com.gionee.softmanager.MainActivity"));
				  startActivity(intent);
				  ConfigManager.getInstance().speakQueued(
							getString(R.string.please_select_the_a));
				  return true;
			}
			ConfigManager.getInstance().speakQueued(
					getString(R.string.please_select_the_h));
			if("HUAWEI_HUAWEI G610-U00_G610-U00".equals(model))
			{
				intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
				intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings$PreferredListSettingsActivity"));
			}else if("samsung_GT-I9508V_jsgltezm".equals(model)||
					 "samsung_SM-G9009W_klteduosctc".equals(model)) {
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.HomeSettings"));
			}else{
				try {
					// If no activity handles the default-apps action, the catch opens the
					// preferred-list settings instead, with the same request code.
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS),
							RC_OPENED_HOME_SETTINGS);
				
					return true;
				} catch (Exception e) {
				
					intent.setComponent(new ComponentName("com.android.settings",
							"com.android.settings.Settings$PreferredListSettingsActivity"));
					startActivityForResult(intent, RC_OPENED_HOME_SETTINGS);
					return true;
				}
			}

			// Model-specific screens are started without a request code, so onActivityResult does
			// not re-check the launcher after them.
			startActivity(intent);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean checkAlwaysFinishActivities() {
		int alwaysFinish = 0;
		// The setting is read from System below API 17 and from Global from API 17 on.
		if (Build.VERSION.SDK_INT < 17) {
			alwaysFinish = Settings.System.getInt(getContentResolver(),
					Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		} else {
			alwaysFinish = Settings.Global.getInt(getContentResolver(),
					Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		}

		// Returns true only when the setting is on and the developer settings screen opened; if
		// opening it throws, it returns false and detection continues.
		if (alwaysFinish != 0) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.DevelopmentSettings"));
				startActivity(intent);
				ConfigManager.getInstance().speakQueued(
						getString(R.string.please_turn_off_the_1));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return alwaysFinish != 0;
	}

	/**
	 * Tries two screens in turn and saves in prefs whether either one opened; that XIAOMI_PHONE
	 * value gates the last branch of detectionTask. commit writes synchronously.
	 */
	private boolean openXiaomiPreferredSettings() {
		boolean xiaomiPhone = false;
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.applications.PreferredListSettings"));
			startActivity(intent);
			ConfigManager.getInstance().speakQueued(getString(R.string.please_select_the_h));
			xiaomiPhone = true;
			prefs.edit().putBoolean("XIAOMI_PHONE",
					xiaomiPhone).commit();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				Intent intent = new Intent("com.miui.home.Setting");
				startActivity(intent);
				ConfigManager.getInstance().speakQueued(getString(R.string.please_select_the_h));
				xiaomiPhone = true;
				prefs.edit().putBoolean("XIAOMI_PHONE",
						xiaomiPhone).commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				prefs.edit().putBoolean("XIAOMI_PHONE",
						false).commit();
			}
		}
		return xiaomiPhone;
	}
	
	/**
	 * The method checks that the input method is enabled first and that it is the default second.
	 * It returns true when it has opened a screen or the picker, which stops the current detection
	 * run.
	 */
	private boolean checkInputMethodSetup() {
		// 判断输入法是否设置过了
		if (!isInputMethodEnabled(CheckConfigActivity.this)) {
			ConfigManager.getInstance().stopSpeaking();
			ConfigManager.getInstance().speakQueued(
					getString(R.string.please_specify_the));
			Intent intent = new Intent();
			intent.setAction("android.settings.INPUT_METHOD_SETTINGS"); 
			startActivityForResult(intent, RC_INPUT_METHOD_SETTINGS);
			return true;
		}

		if (!isDefaultInputMethod(this)) {
			ConfigManager.getInstance().stopSpeaking();
			ConfigManager.getInstance().speakQueued(
					getString(R.string.please_select_the_p));
			// The picker is posted on hintView's queue and shown 100 ms later.
			hintView.postDelayed(new Runnable()  {
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showInputMethodPicker();
				}
			}, 100);
			
			// Cleared so the user's next tap, after choosing in the picker, starts a new run.
			this.detectionStarted = false;
			return true;
		}
		return false;
	}

	/**
	 * Stores the package of the preferred home activity in homePackage.
	 */
	public static void findDefaultLauncher(Context context) {
		PackageManager mPackageManager = context.getPackageManager();
		List<IntentFilter> intentList = new ArrayList<>();
		List<ComponentName> cnList = new ArrayList<>();
		Intent tempintent = new Intent(Intent.ACTION_MAIN);
		tempintent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> infoList = mPackageManager.queryIntentActivities(
				tempintent, PackageManager.MATCH_DEFAULT_ONLY);
		// Walks every activity that handles HOME and asks each package for its preferred
		// activities; the first package with any preferred entry is stored in homePackage. If none
		// has one, homePackage keeps its previous value.
		for (int i = 0; i < infoList.size(); i++) {
			ResolveInfo info = infoList.get(i);

			// getPreferredActivities appends to the lists, so they are cleared before each
			// package.
			intentList.clear();
			cnList.clear();

			mPackageManager.getPreferredActivities(intentList, cnList,
					info.activityInfo.packageName);
			if (cnList.size() > 0) {
				homePackage = info.activityInfo.packageName;
				break;
			}
		}
	}
}
