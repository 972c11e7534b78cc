/*
 * Settings list screen that offers four clock-data commands: cloud backup, local backup, local
 * restore and cloud restore. fillListView and fillSettingListItemMap register the same four
 * CommandItems, and onCmdItemClicked switches on the command id of each one. The local commands
 * (ids 1 and 2) ask for confirmation and then hand a ClockDataBackupTask to AsyncTaskDialog. The
 * cloud commands (ids 0 and 3) build a handler lambda, and runWithLogin runs it at once when the
 * user is logged in, or only after a cloud login succeeds.
 */
package com.elvator.clock;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elvator.clock.syncv1.SyncActivity;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncFile;
import com.elvator.support.auth.syncv1.SyncHelper;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class BackupRestoreSettings extends SettingListFragment {

	public BackupRestoreSettings(CommonListActivity activity) {
		super(activity);
	}

	/**
	 * Runs the handler with a null argument only when the user is logged in. Otherwise it starts a
	 * cloud login and runs the handler from postTask if the auth code is 200. Any other code
	 * speaks a log-in prompt and drops the handler.
	 */
	private void runWithLogin(CommonListFragment.RefreshRequestHandler handler) {
		if (!NewDAuth.isLogin()) {
			NewDAuth.getInstance().loginCloud(mActivity, mActivity.getPackageName(), new IDAuthTask() {
				@Override
				public int runAfter(Context context, AsyncTaskDialog dialog, String authurl) {
					return 200;
				}

				@Override
				public void postTask(Context context, int authcode, String msg) {
					if (authcode == 200) {
						handler.onRefreshRequest(null);
					} else {
						Fusion.syncTTS(mActivity.getString(R.string.you_need_to_log_in_before_sync));
					}
				}
			});
		} else {
			handler.onRefreshRequest(null);
		}
	}

	@Override
	public void fillListView(List<ListItem> itemList) {
		// The two backups (ids 0 and 2) are listed before the two restores (ids 1 and 3). The ids,
		// not the list positions, choose the branch in onCmdItemClicked.
		itemList.add(new CommandItem(0, mActivity.getString(R.string.back_up_clock_data)));
		itemList.add(new CommandItem(2, mActivity.getString(R.string.back_up_clock_data_1)));
		itemList.add(new CommandItem(1, mActivity.getString(R.string.recover_clock_data)));
		itemList.add(new CommandItem(3, mActivity.getString(R.string.restore_clock_data)));
	}

	@Override
	public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
		// Uses the same ids as fillListView, so a command reached through its setting key runs the
		// same branch.
		itemMap.put(SettingKey.S737, new CommandItem(0, mActivity.getString(R.string.back_up_clock_data)));
		itemMap.put(SettingKey.S738, new CommandItem(2, mActivity.getString(R.string.back_up_clock_data_1)));
		itemMap.put(SettingKey.S739, new CommandItem(1, mActivity.getString(R.string.recover_clock_data)));
		itemMap.put(SettingKey.S740, new CommandItem(3, mActivity.getString(R.string.restore_clock_data)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.backup_and_restore);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		// Stays null on the branches that return early, so only ids 0 and 3 reach runWithLogin
		// with a handler.
		CommonListFragment.RefreshRequestHandler handler = null;
		switch (cmdItem.cmdStrId) {
		case 0:
			handler = (handler1) -> {
				try {
					// For a cloud backup, a zip of length 0 is spoken as "no data to sync" and is
					// not uploaded. An IOException anywhere in this block is spoken as a sync
					// error.
					File zipfile = SyncActivity.buildBackupZip(mActivity);
					if (zipfile.length() > 0) {
						Sync.upload(mActivity, NewDAuth.getInstance().getAuthToken(), SyncType.SYNC_CLOCK, zipfile, true);
					} else {
						Fusion.syncTTS(mActivity.getString(R.string.no_data_to_sync));
					}
				} catch (IOException e) {
					e.printStackTrace();
					Fusion.syncTTS(mActivity.getString(R.string.error_synchronizing));
				}
			};
			break;
		case 1:
			// Checks a first backup file name and falls back to a second one. If neither is a
			// non-empty regular file, it speaks that the backup is missing and returns before any
			// dialog opens.
			File file = new File(CommonUtils.getStorageDir(mActivity), mActivity.getString(R.string.alerting_clock_back));
			if (!file.isFile() || file.length() == 0) {
				file = new File(CommonUtils.getStorageDir(mActivity), mActivity.getString(R.string.count_clock_db_cloc));
				if (!file.isFile() || file.length() == 0) {
					Fusion.syncTTS(mActivity.getString(R.string.the_backup_file_doe));
					return;
				}
			}
			
			// Formats the chosen file's last-modified time into the confirmation text, so the user
			// sees which backup will replace the current data.
			SimpleDateFormat dtf = new SimpleDateFormat(mActivity.getString(R.string.mm_dd_yyyy_hh_point));
			
			ConfirmDialog.open(mActivity, mActivity.getString(R.string.important_reminder_restore, dtf.format(file.lastModified())),
						mActivity.getString(R.string.restore_1), restore -> {
							if (restore) {
								// No backup file is set on this task, so the task picks its own
								// restore source.
								AsyncTaskDialog.open(mActivity,null, mActivity.getString(R.string.restore), new ClockDataBackupTask(mActivity, "restroeDatabase"));
							}
						});
			return;
		case 2:
			// The local backup needs no login and runs only after the user confirms.
			ConfirmDialog.open(mActivity, mActivity.getString(R.string.important_local_ba),
						mActivity.getString(R.string.backup), backup -> {
							if (backup) {
								AsyncTaskDialog.open(mActivity,null, mActivity.getString(R.string.backup), new ClockDataBackupTask(mActivity, "backupDatabase"));
							}
						});
			return;
		case 3:
			handler = (handler1) -> {
				// For a cloud restore, the user picks a synced file, Sync.restore fetches it by
				// id, and the callback passes the downloaded file to the task through
				// setBackupFile. The task then unpacks that file instead of its default path.
				SyncHelper.jumpToListForSync(mActivity, SyncType.SYNC_CLOCK, (SyncFile item) -> Sync.restore(
						mActivity, NewDAuth.getInstance().getAuthToken(),
						SyncType.SYNC_CLOCK, item.getId(),
						(File restoreFile) -> {
							Log.d(restoreFile.getAbsolutePath() + "    " + restoreFile.length());
							ClockDataBackupTask task = new ClockDataBackupTask(mActivity, "restroeDatabase");
							task.setBackupFile(restoreFile);
							AsyncTaskDialog.open(mActivity,null, mActivity.getString(R.string.restore), task);
						return true;
					}));
				return;
			};
			break;
		default:
			return;
		}
		
		// Only ids 0 and 3 reach this call, because every other branch has already returned.
		runWithLogin(handler);
	}
}
