/*
 * Reacts to download messages on its looper's thread: what 1 verifies the finished file and then
 * installs or deletes it, what 2 shows and speaks the percentage, and what 3 announces a failure.
 * The setters must run before a what 1 message arrives, because verification reads the file name
 * and the expected size, hash and signature they store.
 */
package com.elvator.settings;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.apk.ApkInfo;
import com.elvator.common.apk.FileDigest;
import com.elvator.phoneapp.kc.R;

public class DownloadHandler extends Handler {
	private Activity activity;
	private long expectedSize;
	private String expectedHash;
	private String expectedSignature;
	
	private int progress = 0;
	private boolean progressReported = false; // 是否已经提示下载进度
	
	/**
	 * Must be set before a success message arrives; case 1 builds the path from it and calls
	 * equals on it.
	 */
	private String fileName = null;
	private String url;
	private int mode;
	private String packageName;

	public DownloadHandler(Activity activity) {
		this.activity = activity;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setExpectedSize(long expectedSize) {
		this.expectedSize = expectedSize;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void onStatus(String msg) {
	}

	public void setExpectedHash(String expectedHash) {
		this.expectedHash = expectedHash;
	}
	
	public void setExpectedSignature(String expectedSignature) {
		this.expectedSignature = expectedSignature;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	@Override
	public void handleMessage (Message msg){
		int what = msg.what;
		switch(what){
		case 1: //downloaded successfully
			// Parts are concatenated directly, so the download_path string resource must supply the
			// path separators around the directory.
			String apkPath = CommonUtils.getStorageRoot(activity).getAbsolutePath() + activity.getString(R.string.download_path) + fileName;
			// Size and signature come from the loaded package, while the hash is computed
			// separately over the file at the same path.
			ApkInfo appInfo = ApkInfo.load(activity, apkPath);
			String signature = appInfo.getSignature();
			String hash = FileDigest.compute(apkPath);
			long size = appInfo.getSize();
			// Accepted only if the size is within 512 bytes of the expected size, the hash matches
			// and, when one was given, the signature matches; otherwise the file is deleted. For
			// example, with 1,000,000 expected, 1,000,400 passes and 1,000,600 fails.
			if ((Math.abs(expectedSize - size) < 512) &&
				hash.equals(expectedHash) &&
				(expectedSignature == null || expectedSignature.equals(signature))) {
				ConfigManager.getInstance().speakNow(activity.getString(com.elvator.support.R.string.download_successful));
				Toast.makeText(activity, activity.getString(com.elvator.support.R.string.download_successful), Toast.LENGTH_SHORT).show();
				// Only these two file names are installed, each with its own mode argument; any
				// other file that passes the check is announced and left on storage.
				if (fileName.equals("DMInputService.apk")) {
					CommonUtils.installApk(activity, fileName, 3);
				} else if (fileName.equals("DMDesktopShell.apk")) {
					CommonUtils.installApk(activity, fileName, 10);
				}
			} else {
				ConfigManager.getInstance().speak(activity.getString(com.elvator.support.R.string.download_failed_fi));
				appInfo.delete();
			}
			break;
		case 2:	//download progress
			progress = msg.arg1;
			Toast.makeText(activity, activity.getString(com.elvator.support.R.string.downloaded_persent, progress), Toast.LENGTH_SHORT).show();
			// While one progress announcement is still being spoken, later updates only show a
			// toast; the speakThen callback clears the flag after speech, so the next update
			// speaks again.
			if (progressReported == false) {
				progressReported = true;
				ConfigManager.getInstance().speakThen(activity.getString(com.elvator.support.R.string.downloaded_persent, progress), 
					() -> progressReported = false);
			}
			break;
		case 3: //download failed due to exception
			// The sender must put the exception text in obj as a String, otherwise this cast
			// throws.
			String exceptionStr = (String) msg.obj;
			ConfigManager.getInstance().speak(activity.getString(R.string.network_connection));
			Toast.makeText(activity,  "Fail:" + exceptionStr, Toast.LENGTH_LONG).show();
			break;		
		}
	}
}
