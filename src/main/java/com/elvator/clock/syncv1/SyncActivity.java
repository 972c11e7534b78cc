/*
 * A screen for cloud backup and restore of the clock data. onCreate takes the auth token from the
 * intent, or else from NewDAuth. With no token it speaks a login prompt and closes. Otherwise it
 * stores the token and opens a SyncFragment with two callbacks: restore downloads the chosen
 * remote file and runs ClockDataBackupTask on it, and upload builds a zip with buildBackupZip and
 * sends it.
 */
package com.elvator.clock.syncv1;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elvator.clock.ClockDataBackupTask;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份至云端
 */
public class SyncActivity extends CommonListActivity {

	/**
	 * Always returns the same cache path. If neither source file exists, no zip is written and the
	 * returned file has length 0, which onCreate treats as "no data".
	 */
	public static File buildBackupZip(Context context) throws IOException {
		File dbFile = context.getDatabasePath("db_clock");
		
		File sharedPrefsFile;
		// From API 24 on, preferences are read from device-protected storage.
		// getFilesDir().getParent() gives the app data root that contains shared_prefs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Context deviceEncryptedContext = context.createDeviceProtectedStorageContext();
			sharedPrefsFile = new File(deviceEncryptedContext.getFilesDir().getParent(), "shared_prefs/dmclock.xml");
		} else
			sharedPrefsFile = new File(context.getFilesDir().getParent(), "shared_prefs/dmclock.xml");

		File cacheFile = new File(context.getCacheDir(), "backup.zip");
		// Removing the old zip first keeps a stale backup from being uploaded when both sources
		// have since disappeared.
		cacheFile.delete();

		List<File> files = new ArrayList<>();
		if (dbFile.exists())
			files.add(dbFile);
		if (sharedPrefsFile.exists())
			files.add(sharedPrefsFile);

		// With an empty list the zip step is skipped, so cacheFile stays absent.
		if (!files.isEmpty())
			Zip.zipFiles(files, cacheFile);
		return cacheFile;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = getIntent().getStringExtra("token");
		// A token passed in the intent wins, and the stored token is only the fallback.
		if (Fusion.isEmpty(token)) token = NewDAuth.getInstance().getAuthToken();
		
		// Only whether a token exists is logged, never its value.
		Log.d("token present = " + !Fusion.isEmpty(token));
		if (Fusion.isEmpty(token)) {
			Fusion.syncForceTTS(getString(R.string.you_need_to_log_in_1));
			finish();
		} else {
			// Saving the token lets both callbacks read it back from NewDAuth later.
			NewDAuth.getInstance().setAuthToken(token);
			enter(new SyncFragment(this, SyncType.SYNC_CLOCK,
					file -> Sync.restore(SyncActivity.this, NewDAuth.getInstance().getAuthToken(), SyncType.SYNC_CLOCK, file.getId(), backupFile -> {
						Log.d(backupFile.getAbsolutePath() + "    " + backupFile.length());
						// The downloaded file is handed to the task, which runs inside a dialog
						// titled with the restore string.
						ClockDataBackupTask dataBackupTask = new ClockDataBackupTask(SyncActivity.this, "restroeDatabase");
						dataBackupTask.setBackupFile(backupFile);
						AsyncTaskDialog.open(SyncActivity.this, null, getString(R.string.restore), dataBackupTask);
						return true;
					}), type -> {
				try {
					File zipFile = buildBackupZip(mContext);
					// A zero length covers both an empty zip and a zip that was never created.
					if (zipFile.length() > 0) {
						Sync.upload(SyncActivity.this, NewDAuth.getInstance().getAuthToken(), SyncType.SYNC_CLOCK, zipFile, true);
					} else {
						Fusion.syncTTS(getString(R.string.no_data_to_sync));
					}
				} catch (IOException e) {
					// Failures while zipping are spoken to the user rather than rethrown.
					e.printStackTrace();
					Fusion.syncTTS(getString(R.string.error_synchronizing));
				}
			}));
		}
	}
}
