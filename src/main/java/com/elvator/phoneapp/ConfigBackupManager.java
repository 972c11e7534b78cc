/*
 * Backs up, restores and resets the app's main settings file by copying preference XML files
 * between the app's shared_prefs directory and a folder on external storage. performAction maps a
 * menu position to backupConfig or restoreConfig. A restore copies the backup into shared_prefs
 * under a temporary name, opens it as SharedPreferences and hands it to Config to replace the
 * current settings. Every restore or reset saves a fixed set of account, subscription and
 * cloud-data keys beforehand and writes them back afterwards, then refreshes dependent components.
 * init must run before getInstance returns anything but null.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.elvator.common2.DeviceUtil;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.ToastMsgProvider;
import com.elvator.phoneapp.notificationcenter.NotificationFilter;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.iflytek.tts.TtsService.Tts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigBackupManager {
	/**
	 * Set only by init and null until then.
	 */
	private static ConfigBackupManager instance;
	private final String prefsDirPath, backupDirPath;
	private final SpeakServiceForApp service;
	/**
	 * Gives each restore its own temporary preferences name (ConfigBackup0, ConfigBackup1, ...);
	 * it is never reset while the process lives.
	 */
	private static int backupCounter;

	@SuppressLint("NewApi")
	private ConfigBackupManager(SpeakServiceForApp service) {
		this.service = service;
		// On API 24 (N) and later the preferences live in device-protected storage, so the path is
		// built from that context; both branches end in the shared_prefs directory that holds
		// SharedPreferences XML files.
		prefsDirPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? service
				.createDeviceProtectedStorageContext().getFilesDir().getParent()
				+ File.separator + "shared_prefs"
				: service.getFilesDir().getParent()
						+ File.separator + "shared_prefs";
		backupDirPath = DeviceUtil.getExternalStorageDirectory(this.service).getAbsolutePath() + File.separator + "elvator";
	}
	
	public static void init(SpeakServiceForApp service) {
		instance = new ConfigBackupManager(service);
	}

	/**
	 * Copies in 1 KB chunks and returns true only if every read, write, flush and close finishes
	 * without an exception; any failure, such as a missing source file, is printed and gives
	 * false.
	 */
	private boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			OutputStream out = new FileOutputStream(destFile);

			byte[] buf = new byte[1024];
			int len;
			while (-1 != (len = in.read(buf))) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("NewApi")
	private boolean restoreConfig(File backupFile, boolean restoreDefault) {
		boolean ai5 = Config.getInstance().GBool("Aisound5.0.9", false);
		// When Tts.Dm_c() returns true, the three string keys below are neither saved nor written
		// back.
		boolean isOld = Tts.Dm_c();
		String phoneNumber = null, QZtlGVulWYtVmU = null, AbmVtYWluVGltZ = null;
		if(!isOld) {
			phoneNumber = Config.getInstance().GString("phoneNumber", "");
			QZtlGVulWYtVmU = Config.getInstance().GString("QZtlGVulWYtVmU", "");
			AbmVtYWluVGltZ = Config.getInstance().GString("AbmVtYWluVGltZQ", "");
		}
		// -1 and null mark a key as absent, so after the restore such a key is removed instead of
		// being written with a default.
		long freeUseTime = Config.getInstance().GLong("vip_offline_remain_time", -1L);
		boolean vipCheckWhenNetValid = Config.getInstance().GBool("vip_check_when_network_valid", false);
		String cloudPhraseJson = Config.getInstance().GString("cloud_phrase_json", null);
		String cloudClipboardJson = Config.getInstance().GString("cloud_clipboard_json", null);
		String dmAccountUserInfo = Config.getInstance().GString("dmaccount_info", null);
		String vipToken = Config.getInstance().GString("vip_token", null);
		int vipTokenCid = Config.getInstance().GInt("vip_token_cid", -1);
		boolean result = false;
		if (restoreDefault) {
			result = Config.getInstance().removeAll();
		} else {
			// The file must sit in prefsDirPath with a .xml suffix so getSharedPreferences can
			// open it by name; for example, counter 0 gives shared_prefs/ConfigBackup0.xml.
			String backupFileName = "ConfigBackup" + backupCounter;
			backupCounter++;
			File destFile = new File(prefsDirPath + File.separator + backupFileName + ".xml");
			if (destFile.exists()) {
				destFile.delete();
			}
			result = copyFile(backupFile, destFile);
			if (result) {
				SharedPreferences prefs;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// This must be the same storage context the constructor used, or the name
					// would resolve to another directory and open an empty file.
					prefs = service.createDeviceProtectedStorageContext().getSharedPreferences(backupFileName,
							Context.MODE_PRIVATE);
				} else {
					prefs = service.getSharedPreferences(backupFileName, Context.MODE_PRIVATE);
				}
				// After Config takes over the loaded values, the temporary preferences are cleared
				// and the file is deleted so nothing stays behind in shared_prefs.
				result = Config.getInstance().resetSharedPreferences(prefs);
				prefs.edit().clear().commit();
				if (destFile.exists()) {
					destFile.delete();
				}
			}
		}
		// Writes the saved values back over whatever the restore or reset left.
		Config.getInstance().PBool("Aisound5.0.9", ai5);
		if(!isOld) {
			Config.getInstance().PString("phoneNumber", phoneNumber);
			Config.getInstance().PString("QZtlGVulWYtVmU", QZtlGVulWYtVmU);
			Config.getInstance().PString("AbmVtYWluVGltZQ", AbmVtYWluVGltZ);
		}
		if (freeUseTime == -1)
			Config.getInstance().remove("vip_offline_remain_time");
		else
			Config.getInstance().PLong("vip_offline_remain_time", freeUseTime);
		Config.getInstance().PBool("vip_check_when_network_valid", vipCheckWhenNetValid);
		// An empty string is treated like null, so the key is removed.
		if (TextUtils.isEmpty(cloudPhraseJson)) {
			Config.getInstance().remove("cloud_phrase_json");
		} else {
			Config.getInstance().PString("cloud_phrase_json", cloudPhraseJson);
		}
		if (TextUtils.isEmpty(cloudClipboardJson)) {
			Config.getInstance().remove("cloud_clipboard_json");
		} else {
			Config.getInstance().PString("cloud_clipboard_json", cloudClipboardJson);
		}
		if (TextUtils.isEmpty(dmAccountUserInfo)) {
			Config.getInstance().remove("dmaccount_info");
		} else {
			Config.getInstance().PString("dmaccount_info", dmAccountUserInfo);
		}
		if (TextUtils.isEmpty(vipToken)) {
			Config.getInstance().remove("vip_token");
		} else {
			Config.getInstance().PString("vip_token", vipToken);
		}
		if (vipTokenCid == -1) {
			Config.getInstance().remove("vip_token_cid");
		} else {
			Config.getInstance().PInt("vip_token_cid", vipTokenCid);
		}
		// Running components reload from the new settings; the accessibility-service steps are
		// skipped when that service is not running.
		TtsParamCache.clearCache();
		MyAccessibilityService mas = MyAccessibilityService.instance;
		if (mas != null) {
			mas.updateSingleTapSetting();
			MyAccessibilityService
					.enableAccessibilityVolumeIfSupported();
			mas.enableSpeech();
		}
		SpeakServiceForApp.loadReadingRevisions();
		SettingsProvider.reportGestures();
		ToastMsgProvider.restoreBlacks();
		NotificationFilter.getInstance().reset();
		// Errors from reloading auditory feedback are ignored so they cannot change the returned
		// result.
		try {
			MappedFeedbackController.getInstance().loadAuditories();
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * Writes Config.xml to ConfigBackup.xml in the external folder, replacing any earlier backup,
	 * and then speaks success or failure.
	 */
	private void backupConfig() {
		File dir = new File(backupDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File destFile = new File(dir, "ConfigBackup.xml");
		if (destFile.exists()) {
			destFile.delete();
		}
		int msgId = copyFile(getConfigFile(), destFile) ? R.string.backup_succeeded
				: R.string.backup_failed;
		SpeakServiceForApp
				.speakNowToEnd(service.getString(msgId));
	}

	public static ConfigBackupManager getInstance() {
		return instance;
	}

	/**
	 * Besides returning the path of Config.xml, every call also runs
	 * ToastMsgProvider.backupBlacks.
	 */
	public File getConfigFile() {
		ToastMsgProvider.backupBlacks();
		return new File(prefsDirPath + File.separator + "Config.xml");
	}

	/**
	 * Position 1 backs up, 2 restores from the external backup, 4 restores from
	 * cloud_backup_config.xml in the internal files directory, and 3 resets to defaults; any other
	 * value does nothing.
	 */
	public void performAction(int pos) {
		switch (pos) {
		case 1:
			backupConfig();
			break;
		case 2:
		case 4:
			File srcFile = pos == 2 ? new File(backupDirPath + File.separator
					+ "ConfigBackup.xml") : new File(service.getFilesDir(), "cloud_backup_config.xml");
			boolean result = restoreConfig(srcFile, false);
			// A failed restore from either source speaks the file-not-found message, while a
			// successful restore from pos 4 says nothing.
			if (!result) {
				SpeakServiceForApp.speakNowToEnd(service
						.getString(R.string.backup_file_not_fou));
			} else if (pos == 2){
				SpeakServiceForApp.speakNowToEnd(service
						.getString(R.string.load_backup_success));
			}
			break;
		case 3:
			// A reset speaks only on success.
			boolean result2 = restoreConfig(null, true);
			if (result2) {
				SpeakServiceForApp.speakNowToEnd(service
						.getString(R.string.successfully_restor));
			}
			break;
		}
	}

}
