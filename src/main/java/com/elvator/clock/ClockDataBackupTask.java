/*
 * Background task that backs up or restores the clock database and the clock preferences as one
 * zip. The action string given at construction chooses the work: "backupDatabase" or
 * "restroeDatabase". doInBackground returns a code: 1 backup done, 2 restore done, 3 backup failed
 * or unknown action, 4 restore failed, 5 nothing to back up. onFail turns these codes into toasts,
 * and for code 2 it also reschedules every stored alarm from the restored database. Call
 * setBackupFile before the task runs to read or write a given file instead of the default
 * backup.zip.
 */
package com.elvator.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.elvator.clock.bean.TimeSchedule;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ClockDataBackupTask implements IAsyncTask {
	private Context context;
	/**
	 * When non-null, restore first copies the bytes behind this URI into a cache file, and that
	 * file becomes the zip to unpack.
	 */
	private Uri restoreUri;
	private final String action;
	/**
	 * When set, this file replaces the default backup.zip as both the backup target and the
	 * restore source. It is deleted after a zip restore is attempted.
	 */
	private File customBackupFile;

	public ClockDataBackupTask(Context context, String tag) {
		this.context = context;
		this.action = tag;
	}

	/**
	 * Copies the whole source into the target with one channel transfer. A transfer error is
	 * printed and not rethrown, so only opening or closing the channels can throw to the caller.
	 */
	private void copyFile(File sourceFile, File targetFile)
			throws IOException {
		FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
		FileChannel outChannel = new FileOutputStream(targetFile).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null)
				outChannel.close();
		}
	}

	public File getDbFile() {
		// The database name db_clock is also the entry name that restore looks for inside the
		// unpacked zip.
		return context.getDatabasePath("db_clock");
	}

	public void setBackupFile(File backupFile) {
		customBackupFile = backupFile;
	}

	@Override
	public Integer doInBackground(AsyncTaskDialog aAsyncTaskDialog) {
		final File dbFile = this.getDbFile();
		File targetFile;

		// The default backup location, created on demand.
		File externalDir = new File(CommonUtils.getStorageDir(context), context.getString(R.string.dm_clock));
		if (!externalDir.exists()) {
			externalDir.mkdirs();
		}
		targetFile = new File(externalDir, "backup.zip");

		if (customBackupFile != null)
			targetFile = customBackupFile;

		if (action.equals("backupDatabase")) { // 备份
			File prefFile;
			
			try {
				// From API 24 the clock preferences live in device-protected storage (see
				// ClockPrefs), so the XML file is read from there.
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					Context deviceContext = this.context.createDeviceProtectedStorageContext();
					prefFile = new File(deviceContext.getFilesDir().getParent(), "shared_prefs/"+ClockPrefs.PREF_NAME+".xml");
				} else {
					prefFile = new File(context.getFilesDir().getParent(), "shared_prefs/"+ClockPrefs.PREF_NAME+".xml");
				}
				List<File> fileList = new ArrayList<>();
				// Only existing files are zipped. If neither exists, the task returns 5 and writes
				// no zip.
				if (dbFile.exists()) fileList.add(dbFile);
				if (prefFile.exists()) fileList.add(prefFile);
				if (fileList.isEmpty()) {
					return 5;
				}
				Zip.zipFiles(fileList, targetFile);

				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
		} else if (action.equals("restroeDatabase")) { // 恢复
			if (restoreUri != null) {
				// 将选择的备份文件复制到缓存目录
				customBackupFile = new File(context.getCacheDir(), "clockbackup.zip");
				targetFile = customBackupFile;

				try {
					InputStream is = context.getContentResolver().openInputStream(restoreUri);
					FileOutputStream fos = new FileOutputStream(customBackupFile);

					byte[] buffer = new byte[1024];
					int length = -1;

					while ((length = is.read(buffer)) > 0) {
						fos.write(buffer, 0, length);
					}
					fos.flush();
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Unpacks only a target whose name ends in .sync or .zip. For example, backup.zip
			// matches; any other name falls through to importing db_clock directly from the
			// storage directory.
			if (Pattern.matches("^.+\\.(sync|zip)$", targetFile.getName())) {
				File restoreDir = new File(context.getCacheDir(), "clockrestore");
				// Clears the scratch directory before unpacking and again in finally, so files
				// left by an earlier restore cannot be imported.
				CommonUtils.deleteDir(restoreDir);
				File prefFile;
				
				try {
					Zip.upZipFile(targetFile, restoreDir.getAbsolutePath());
					
					prefFile = new File(restoreDir, ClockPrefs.PREF_NAME+".xml");
					
					// Imports the restored preferences in steps: the XML is copied in as
					// settings.xml, read through getSharedPreferences("settings"), copied into
					// ClockPrefs, then cleared and deleted.
					if (prefFile.length() > 0) {
						File settingFile = new File(context.getFilesDir().getParent(), "shared_prefs/settings.xml");
						
						copyFile(prefFile, settingFile); // 先将文件复制到shared_pref的目录下
						
						SharedPreferences oldPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
						
						ClockPrefs.getInstance().importPrefs(oldPref);
						
						oldPref.edit().clear().commit();
						
						settingFile.delete();
						
						try { // settings里面的东西都被搬到新的里面去了，现在删掉，不再需要了，释放空间
							// Looks up deleteSharedPreferences by reflection. If the call is not
							// available, the exception is printed and the restore goes on.
							Method deleteSharedPreferences = Context.class.getDeclaredMethod("deleteSharedPreferences", String.class);
						    deleteSharedPreferences.invoke(context, "settings");
					    } catch (Exception e) {
					    	e.printStackTrace();
					    }
					}
					
					prefFile.delete();
					
					File dbFileSrc = new File(restoreDir, "db_clock");
					
					// A missing or empty db_clock leaves the current database unchanged, and the
					// restore still returns 2.
					if (dbFileSrc.length() > 0) {
						ClockProvider.importDatabase(dbFileSrc);
					}
					dbFileSrc.delete();
					
					return 2; // 数据恢复成功
					
				} catch (Exception e) {
					e.printStackTrace();
					return 4;
				} finally {
					CommonUtils.deleteDir(restoreDir);
					
					// Runs on failure too, deleting the downloaded or custom zip once it has been
					// tried.
					if (customBackupFile != null)
						customBackupFile.delete();
				}
			} else {
				try {
					ClockProvider.importDatabase(new File(externalDir, dbFile.getName()));
					return 2;
				} catch (Exception e) {
					e.printStackTrace();
					return 4; // 数据恢复失败
				}
			}
		}

		// Reached for any action string other than the two above.
		return 3;
	}

	@Override
	public void onCanceled() {
	}

	@Override
	public boolean onSuccess() {
		ConfigManager.getInstance().showToast(context.getString(R.string.data_backup_succeed));
		return true;
	}

	@Override
	public boolean onFail(int result) {
		// Code 2 returns early after rescheduling. Codes 1, 3, 4 and 5 end in a toast, and any
		// other code shows nothing.
		String toastMsg = "";
		switch (result) {
		case 1:
			toastMsg = context.getString(R.string.data_backup_succeed);
			break;

		case 2:
			if(restoreUri==null)
				ConfigManager.getInstance().showToast(context.getString(R.string.data_restored_succe));
			// Rebuilds each schedule from the restored table by column index and registers its
			// alarms again. Columns 5 and 6 do not feed the TimeSchedule.
			Cursor cursor = ClockProvider.querySchedules();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				int type = cursor.getInt(1);
				String time = cursor.getString(2);
				int prioriteWeeks = cursor.getInt(3);
				String intro = cursor.getString(4);
				cursor.getInt(6);
				int active = cursor.getInt(7);
				String cmdName = cursor.getString(8);
				long settingTime = cursor.getLong(9);
				TimeSchedule tSchedule = new TimeSchedule(id, type, time, prioriteWeeks, intro, active, cmdName, settingTime);
				tSchedule.scheduleAlarms(context, false);
			}
			cursor.close();
			// After rescheduling, the alarms are reloaded and the report-period singleton is
			// reset.
			ClockActivity.reloadAlarms(context);
			ReportPeriodManager.resetInstance();
			return true;

		case 3:
			toastMsg = context.getString(R.string.data_backup_failed);
			break;

		case 4:
			toastMsg = context.getString(R.string.data_restore_failed);
			break;

		case 5:
			toastMsg = context.getString(R.string.no_backup_data);
			break;

		default:
			return true;
		}

		ConfigManager.getInstance().showToast(toastMsg);
		return true;
	}

}
