/*
 * Packs selected settings into a zip for cloud sync and unpacks one back into place.
 * backupSettings gathers a config exported by a content provider, the listed databases that exist
 * and the listed shared-preference files into one zip. uploadSettings runs backupSettings behind a
 * progress dialog, then hands the zip to Sync.upload after a network check. restoreSettings
 * downloads through Sync.restore and passes the file to restoreFromZip, which sends the config
 * back to the provider and copies databases and preferences over the live ones. Both directions
 * stage files in the same "settings" sync directory and clear it before and after, so a backup and
 * a restore running together would delete each other's files.
 */
package com.elvator.settings.syncv1;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.support.Fusion;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.auth.syncv1.SyncUtil;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsSync {

	/**
	 * Base names of the preference files to carry. Backup and restore both match them as name +
	 * ".xml", so a name added here is picked up in both directions.
	 */
	private static final String[] prefFileNames = {"dmvoice", "dmclock"};
	/**
	 * Database names, resolved through getDatabasePath on backup and matched by exact file name on
	 * restore.
	 */
	private static final String[] dbFileNames = {"db_clock"};

	// 同步中的备份
	public static int backupSettings(Context context, File zip) {
		// Returns 200 once the zip is written, or -1 if any step throws. The staging directory is
		// emptied first and again in finally, so nothing from an earlier run ends up in the zip.
		File syncDir = SyncUtil.syncDir(context, "settings");
		CommonUtils.clearDir(syncDir);

		ContentResolver contentResolver = context.getContentResolver();
		// The provider at this URI streams the settings config, which is copied below in 2048-byte
		// chunks into cloud_backup_config.xml.
		Uri backupUri = Uri.parse("content://com.elvator.phoneapp/backup_settings");
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File configFile = new File(syncDir, "cloud_backup_config.xml");
			is = contentResolver.openInputStream(backupUri);
			fos = new FileOutputStream(configFile);
			int len = 0;
			byte[] re = new byte[2048];
			while((len = is.read(re)) > 0){
				fos.write(re,0, len);
			}
			fos.flush();

			List<File> files = new ArrayList<File>();
			// An empty provider export is left out of the zip. A restore from such a zip then
			// finds no config file and skips the provider step.
			if(configFile.length() > 0){
				files.add(configFile);
			}

			// shared_prefs sits beside the files directory under the app's data directory, hence
			// getParent() of getFilesDir().
			File[] prefFiles = new File(context.getFilesDir().getParent(), "shared_prefs").
					listFiles((dir, filename) -> {
						for (String prefFile : prefFileNames) {
							if (TextUtils.equals(prefFile + ".xml", filename)) {
								return true;
							}
						}
						return false;
					});

			File[] dbFiles = new File[dbFileNames.length];
			for(int i=0; i < dbFileNames.length;i++){
				dbFiles[i]=context.getDatabasePath(dbFileNames[i]);
			}
			// Databases that have not been created yet are skipped rather than failing the zip.
			for(int i=0; i < dbFiles.length; i++){
				if(dbFiles[i].exists()){
					files.add(dbFiles[i]);
				}
			}
			// listFiles returns null when shared_prefs does not exist, and then only the config
			// and databases are zipped.
			if(prefFiles != null){
				for(int i=0; i<prefFiles.length; i++){
					files.add(prefFiles[i]);
				}
			}
			Zip.zipFiles(files, zip);
			return 200;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally{
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only the staged copies are removed; the zip passed in is kept for the caller.
			CommonUtils.clearDir(syncDir);
		}
	}

	public static void uploadSettings(final Activity activity, final String userName) {
		// Fixed path under the files directory, shared by the background backup and the upload
		// that follows it.
		final File zip = new File(activity.getFilesDir(), "settings.zip");

		AsyncTaskDialog progress = new AsyncTaskDialog(activity,
				activity.getString(R.string.point_out_sync),
				activity.getString(R.string.ready_to_sync_to_th));
		progress.setCancelable(false);

		progress.open("", new DefaultAsyncTask() {

			@Override
			public Integer doInBackground(AsyncTaskDialog progress) {
				return backupSettings(activity, zip);
			}

			@Override
			public boolean onSuccess() {
				// A network type of -1 deletes the zip and shows a toast. Type 0 asks first,
				// showing the zip size, and uploads only on yes. Any other type uploads straight
				// away.
				int connected = Fusion.getNetworkType(activity);
				if (connected > -1) {
					if (connected == 0) {
						ConfirmDialog.open(activity, activity.getString(R.string.this_synchronized_consume_data_w, Formatter.formatSize(activity, zip.length())),
								new ConfirmDialog.OnClick() {

							@Override
							public void onYes(boolean isYes) {
								if (isYes) {
									Sync.upload(activity, userName, SyncType.SETTINGS, zip, true);
								}
							}
						});
					} else {
						Sync.upload(activity, userName, SyncType.SETTINGS, zip, true);
					}
				} else {
					zip.delete();
					Fusion.toast(activity, activity.getString(R.string.you_do_not_seem_to));
				}
				return true;
			}

			@Override
			public boolean onFail(int eCode) {
				// -2 and -3 get their own spoken messages. Any other code, including the -1 from
				// backupSettings, is reported as a failed backup.
				Fusion.syncForceTTS((eCode == -2) ? activity.getString(R.string.no_data_to_sync) : (eCode == -3 ? activity.getString(R.string.no_network_connecti) :
						activity.getString(R.string.backup_failed_unab)));
				return true;
			}
		});
	}

	public static void restoreSettings(final Activity activity, String userName, int version) {
		// Sync.restore fetches the given version for this user and calls back with the downloaded
		// zip.
		Sync.restore(activity, userName, SyncType.SETTINGS, version, new Sync.DownloadListener() {

			@Override
			public boolean onDownload(File zip) {
				restoreFromZip(activity, zip);
				return true;
			}
		});
	}

	public static void restoreFromZip(final Activity activity, final File settingsZip) {
		AsyncTaskDialog.open(activity, null, activity.getString(R.string.restore),
				new IAsyncTask() {
					@Override
					public Integer doInBackground(AsyncTaskDialog progress) {
						// Same staging directory as backupSettings, emptied before unzipping so
						// that only this zip's files are matched below.
						File settingsDir = SyncUtil.syncDir(activity, "settings");
						CommonUtils.clearDir(settingsDir);
						try {
							ContentResolver contentResolver = activity.getContentResolver();
							Uri restoreUri = Uri.parse("content://com.elvator.phoneapp/resume_settings");
							Zip.upZipFile(settingsZip, settingsDir.getAbsolutePath());
							// Each unzipped file whose name ends with the config name is streamed
							// to the resume_settings provider URI, the counterpart of the URI read
							// in backupSettings.
							for (File restoreFile : settingsDir.listFiles((dir, name) -> name.endsWith("cloud_backup_config.xml"))) {
								Log.d("File", "this file is :" + restoreFile.getAbsolutePath());
								FileInputStream fis = new FileInputStream(restoreFile);
								OutputStream os = contentResolver.openOutputStream(restoreUri);
								int len = 0;
								byte[] re = new byte[2048];
								while((len = fis.read(re)) > 0){
									os.write(re,0,len);
								}
								os.flush();
								os.close();
								fis.close();
							}

							// Restore state 4 is recorded after the provider step and before the
							// databases and preferences are copied.
							ConfigManager.getInstance().setRestoreState(4);

							File [] dbFiles = settingsDir.listFiles((dir, name) -> {
								for (String dbFile : dbFileNames) {
									if (TextUtils.equals(name, dbFile)) {
										return true;
									}
								}
								return false;
							});
							if(dbFiles != null){
								for(File dbFile: dbFiles){
									String dbName = dbFile.getName();
									// Each matched database overwrites the file of the same name
									// under the database directory.
									copyFile(dbFile, activity.getDatabasePath(dbName));
								}
							}

							File [] xmlFiles = settingsDir.listFiles((dir, filename) -> {
								for (String prefFile : prefFileNames) {
									if (TextUtils.equals(prefFile + ".xml", filename)) {
										return true;
									}
								}
								return false;
							});
							if(xmlFiles != null){
								for(File xmlFile: xmlFiles){
									String fileName = xmlFile.getName();
									// Strips ".xml", so "dmvoice.xml" becomes "dmvoice", the name
									// getSharedPreferences expects.
									fileName = fileName.substring(0, fileName.length()-4);
									// The backup copy goes in as a separate "<name>temp"
									// preference file so the platform parses it. Its values are
									// then written through an Editor on the live file, which also
									// updates the copy already cached in memory; a raw overwrite
									// of the live XML would not.
									File tempPref = new File(activity.getFilesDir().getParent(), "shared_prefs/" + fileName + "temp.xml");
									copyFile(xmlFile, tempPref);

									SharedPreferences preferences = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
									SharedPreferences tempPreferences = activity.getSharedPreferences(fileName  + "temp", Context.MODE_PRIVATE);

									SharedPreferences.Editor editor = preferences.edit();
									// Clearing first makes keys that are absent from the backup
									// disappear, instead of surviving beside the restored ones.
									editor.clear();

									for(Map.Entry<String,?> temp : tempPreferences.getAll().entrySet()){
										String key = temp.getKey();
										Object valueObj = temp.getValue();
										// Boolean, String, Integer, Float, Long and string-set
										// values are carried over.
										if(valueObj instanceof Boolean){
											editor.putBoolean(key, (boolean) valueObj);
										} else if(valueObj instanceof String){
											editor.putString(key, (String)valueObj);
										} else if(valueObj instanceof Integer){
											editor.putInt(key, (Integer)valueObj);
										} else if(valueObj instanceof Float){
											editor.putFloat(key, (Float)valueObj);
										} else if(valueObj instanceof Long){
											editor.putLong(key, (Long)valueObj);
										} else if(valueObj instanceof Set){
											editor.putStringSet(key, (Set<String>)valueObj);
										}
									}
									// commit writes synchronously, so the live file is complete
									// before the temp copy is removed and before onSuccess
									// reapplies settings.
									editor.commit();
									tempPref.delete();
									try{
										// deleteSharedPreferences is looked up by reflection. If
										// the lookup or call fails, the exception is only printed,
										// and the temp XML has already been deleted on the line
										// above.
										Method delSharedPreferences = Context.class.getDeclaredMethod("deleteSharedPreferences", new Class[]{String.class});
										delSharedPreferences.invoke(activity, fileName  + "temp");
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							return 200;
						} catch (Exception e) {
							e.printStackTrace();
							return -1;
						}finally{
							// Staged files are removed on success and failure alike; the
							// downloaded zip itself is left alone.
							CommonUtils.clearDir(settingsDir);
						}
					}

					@Override
					public boolean onFail(int errCode) {
						return false;
					}

					@Override
					public boolean onSuccess() {
						// Runs after the background step to apply the restored list settings.
						SettingsHelper.applyListSettings(activity);
						return false;
					}

					@Override
					public void onCanceled() {

					}
				});
	}

	/**
	 * Overwrites dest with source. An error during the transfer is logged and thrown on, as is an
	 * error opening or closing a channel.
	 */
	private static void copyFile(File source, File dest) throws IOException {
		FileChannel inChannel = new FileInputStream(source).getChannel();
		FileChannel outChannel = new FileOutputStream(dest).getChannel();

		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}
}
