/*
 * Handles a finished download by id: it reads the download row, and when the status is 200 and the
 * file exists it starts a scan service and, for an .apk file, installs it according to the row's
 * auto_install value. Installing parses the APK's package name and label by reflection, resets
 * auto_install to 0, then uses the regular installer or asks a companion package for a silent
 * install. For types 1 and 2, a receiver announces when the package appears. Afterwards
 * pendingPackages is cleared once no rows still await auto-install.
 */
package com.elvator.market;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.market.download.DownloadUris;
import com.elvator.market.providers.downloads.ScanningProgress;
import com.elvator.phoneapp.kc.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class InstallService extends IntentService {
	/**
	 * Static, so shared across service instances; the shown code only ever clears it.
	 */
	private static HashMap<String, String> pendingPackages = new HashMap<>();

	public static void startInstall(Context context, long downloadId) {
		Intent intent = new Intent(context, InstallService.class);
		intent.putExtra("extra_download_id", downloadId);
        context.startService(intent);
	}

	/**
	 * Counts non-deleted download rows whose auto_install is 1, 2 or 3; only when there are none
	 * is pendingPackages emptied.
	 */
	private void clearPendingInstalls() {
		Cursor c = getContentResolver().query(DownloadUris.CONTENT_URI, null, "deleted=? AND (auto_install=? OR auto_install=? OR auto_install=?)",
				new String[] { "0", String.valueOf(1), String.valueOf(2), String.valueOf(3) }, null);
		boolean needClear = true;
		if (c.getCount() > 0) {
			needClear = false;
		}
		c.close();

		if (needClear && !pendingPackages.isEmpty()) {
			pendingPackages.clear();
		}
	}

	private class ParsedPackage {
		private String packageName;
		private String label;
	}

	/**
	 * Reads the package name and label of an APK file that need not be installed, through the
	 * hidden PackageParser class by reflection. Any failure is printed and gives null.
	 */
	private ParsedPackage parsePackageInfo(File apkFile) {
		try {
			// Class: class android.content.pm.PackageParser
			Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");

			// Constructor: public
			// android.content.pm.PackageParser(java.lang.String)
			Class[] typeArgS = { String.class };
			Constructor newPackageParser;
			try {
				newPackageParser = packageParserClass.getConstructor(typeArgS);
			} catch (NoSuchMethodException e) {
				newPackageParser = null;
			}

			Object packageParser;
			Method parsePackageMethod = null;
			Object[] methodParams = null;
			// Where a String constructor exists, the four-argument parsePackage is used with
			// default display metrics; otherwise the no-argument constructor with the two-argument
			// parsePackage. Flags are 0 in both.
			if (newPackageParser != null) {
				Object[] variant1_params = { apkFile.getPath() };
				packageParser = newPackageParser.newInstance(variant1_params);
				try {
					DisplayMetrics localDisplayMetrics = new DisplayMetrics();
					localDisplayMetrics.setToDefaults();

					// Method: private android.content.pm.PackageParser.Package
					// android.content.pm.PackageParser.parsePackage(java.io.File,java.lang.String,android.util.DisplayMetrics,int)
					typeArgS = new Class[4];
					typeArgS[0] = File.class;
					typeArgS[1] = String.class;
					typeArgS[2] = DisplayMetrics.class;
					typeArgS[3] = Integer.TYPE;

					parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", typeArgS);

					Object[] variant2_params = { apkFile, apkFile.getPath(), localDisplayMetrics, 0 };

					methodParams = variant2_params;
				} catch (NoSuchMethodException e) {
					// parsePackageMethod stays null, so the invoke below fails and null is returned
				}
			} else {
				// Constructor: public PackageParser()
				packageParser = packageParserClass.getConstructor().newInstance();

				// Method: public android.content.pm.PackageParser.Package
				// android.content.pm.PackageParser.parsePackage(java.io.File,int)
				typeArgS = new Class[2];
				typeArgS[0] = File.class;
				typeArgS[1] = Integer.TYPE;
				parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", typeArgS);

				Object[] variant3_params = { apkFile, 0 };
				methodParams = variant3_params;
			}
			Object pkg = parsePackageMethod.invoke(packageParser, methodParams);
			if (pkg == null) {
				return null;
			}
			Field f = pkg.getClass().getDeclaredField("applicationInfo");
			if (f.get(pkg) == null) {
				return null;
			}
			ApplicationInfo application = (ApplicationInfo) f.get(pkg);;
			// Builds an AssetManager over the APK and a Resources object with this service's
			// display metrics and configuration, so the label resource id is resolved in the APK's
			// own resources rather than this app's.
			Class assetManagerClass = Class.forName("android.content.res.AssetManager");
			Object assetMag = assetManagerClass.newInstance();
			Method assetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);
			assetPathMethod.invoke(assetMag, apkFile.getPath());
			Resources res = getResources();
			typeArgS = new Class[3];
			typeArgS[0] = assetMag.getClass();
			typeArgS[1] = res.getDisplayMetrics().getClass();
			typeArgS[2] = res.getConfiguration().getClass();
			Constructor resourcesConstructor = Resources.class.getConstructor(typeArgS);
			Object[] ResourcesArgs = { assetMag, res.getDisplayMetrics(), res.getConfiguration() };
			res = (Resources) resourcesConstructor.newInstance(ResourcesArgs);
			PackageManager pm = this.getPackageManager();
			if (application != null) {
				String label;
				// A label resource id of 0 means no resource label; the package manager's label is
				// used instead, falling back to the file name when that is empty.
				if (application.labelRes != 0) {
					label = (String) res.getText(application.labelRes);
				} else {
					String pmLabel = application.loadLabel(pm).toString();
					label = TextUtils.isEmpty(pmLabel) ? apkFile.getName() : pmLabel;
				}
				ParsedPackage parsed = new ParsedPackage();
				parsed.packageName = application.packageName;
				parsed.label = label;
				return parsed;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startScan(File apkFile) {
		Intent scanIntent = new Intent(this, ScanningProgress.class);
		scanIntent.putExtra("path", apkFile.getAbsolutePath());
		startService(scanIntent);
	}

	private void installApk(File apkFile) {
		CommonUtils.installApk(this, apkFile);
	}

	private void requestSilentInstall(final File apkFile) {
		// Explicit service intent asking the companion package to install the file at this path.
		Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
		intent.setPackage("com.elvator.dmoption");
		intent.putExtra("so", "installApp");
		intent.putExtra("path", apkFile.getAbsolutePath());
		startService(intent);
	}

	private void installDownloaded(long downloadId, File apkFile, int autoInstallType) {
		// Parsed before the switch so the success receiver can match the package; a null result
		// only disables that announcement.
		ParsedPackage pkg = parsePackageInfo(apkFile);

		// -1 means no download id was given, so no row is updated; otherwise auto_install is reset
		// to 0 so clearPendingInstalls no longer counts this row.
		if (downloadId != -1) {
			ContentValues values = new ContentValues();
			values.put("auto_install", 0);
			getContentResolver().update(DownloadUris.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(downloadId)});
		}

		// Types 1 and 2 announce the start and may fall into the silent install of type 3; type 4
		// uses the regular installer; any other value installs nothing.
		switch (autoInstallType) {
			case 1:
			case 2: {
				ConfigManager.getInstance().speak(getString(R.string.start_automatic_ins));
				int version = AppUtil.getVersionCode(this, "com.elvator.dmoption");
				// A companion package below version code 1113 gets the regular installer and no
				// receiver.
				if (version < 1113) {
					installApk(apkFile);
					return;
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PACKAGE_ADDED");
				filter.addAction("android.intent.action.PACKAGE_CHANGED");
				filter.addDataScheme("package");
				// Registered on the application context so it stays after this service finishes;
				// on the first added or changed package whose data string contains the parsed
				// name, it announces success and unregisters itself.
				getApplicationContext().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (pkg != null && intent.getDataString() != null && intent.getDataString().contains(pkg.packageName)) {
							ConfigManager.getInstance().speak(pkg.label + getString(R.string.setup_succeeded));context.unregisterReceiver(this);;
						}
					}
				}, filter);
				// falls through to the silent install
			}
			case 3: {
				requestSilentInstall(apkFile);
				return;
			}
			case 4: {
				installApk(apkFile);
				return;
			}
		}
	}

	public InstallService() {
		super("InstallService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Defaults to -1 when the intent has no id.
		long downloadId = intent.getLongExtra("extra_download_id", -1);

		Cursor c = getContentResolver().query(DownloadUris.ALL_DOWNLOADS_CONTENT_URI, null, "_id=?",
					new String[]{String.valueOf(downloadId)}, null);
		if (c != null) {
			if (c.getCount() > 0 && c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex("status"));
				// Only rows with status 200 whose file still exists are handled; the scan starts
				// even if the file is not an APK.
				if (status == 200) {
					String fileName = c.getString(c.getColumnIndex("_data"));
					int autoInstall = c.getInt(c.getColumnIndex("auto_install"));
					File apkFile = new File(fileName);
					if (apkFile.exists()) {
						startScan(apkFile);
						// The extension is the text after the last dot, lowercased: "App.APK"
						// gives "apk", and a name with no dot yields the whole name.
						String ext = apkFile.getName().subSequence(apkFile.getName().lastIndexOf(".") + 1, apkFile.getName().length()).toString().toLowerCase(Locale.ENGLISH);
						if (ext.equals("apk")) {
							installDownloaded(downloadId, apkFile, autoInstall);
							// Runs after installDownloaded reset this row's auto_install, so the
							// row no longer counts as pending.
							clearPendingInstalls();
						}
					}
				}
			}
			c.close();
		}
	}
}
