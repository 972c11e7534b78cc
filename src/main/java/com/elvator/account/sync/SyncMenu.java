/*
 * Opens the sync screen for contacts, notes or common phrases: each method builds a SyncFragment
 * for one SyncType whose recover handler restores the chosen file by its ID and whose backup
 * handler starts a backup. The auth token is read from NewDAuth each time a handler runs, not when
 * the screen opens.
 */
package com.elvator.account.sync;

import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.IOnBackupHandler;
import com.elvator.support.auth.syncv1.IOnRecoverHandler;
import com.elvator.support.auth.syncv1.NoteSync;
import com.elvator.support.auth.syncv1.SyncFile;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

/**
 * 备份同步菜单
 */

public class SyncMenu {

	public static void showContactSync(final CommonListActivity activity) {
		// 联系人同步
		activity.enter(new SyncFragment(activity, SyncType.SYNC_CONTACT, new IOnRecoverHandler() {
			@Override
			public void run(SyncFile file) {
				// The selected file's ID picks which stored backup is restored.
				ContactSync.restoreContacts(activity, NewDAuth.getInstance().getAuthToken(), file.getId());
			}
		}, new IOnBackupHandler() {
			@Override
			public void run(SyncType type) {
				// The handler's type argument is not used; the backup kind is fixed by the method.
				ContactSync.backupContacts(activity, NewDAuth.getInstance().getAuthToken());
			}
		}));
	}

	public static void showNoteSync(final CommonListActivity activity) {
		// 笔记同步
		activity.enter(new SyncFragment(activity, SyncType.SYNC_NOTE, new IOnRecoverHandler() {
			@Override
			public void run(SyncFile file) {
				NoteSync.restore(activity, NewDAuth.getInstance().getAuthToken(),
						file.getId());
			}
		}, new IOnBackupHandler() {
			@Override
			public void run(SyncType type) {
				// Notes go through NoteSync; contacts and phrases use this package's sync classes.
				NoteSync.backup(activity, NewDAuth.getInstance().getAuthToken());
			}
		}));
	}


	public static void showExpressionSync(final CommonListActivity activity) {
		// 常用短语同步
		activity.enter(new SyncFragment(activity, SyncType.SYNC_SENTENCE, new IOnRecoverHandler() {
			@Override
			public void run(SyncFile file) {
				ExpressionSync.restoreExpressions(activity, NewDAuth
						.getInstance().getAuthToken(), file.getId());
			}
		}, new IOnBackupHandler() {
			@Override
			public void run(SyncType type) {
				ExpressionSync.backupExpressions(activity, NewDAuth
						.getInstance().getAuthToken());
			}
		}));
	}

}
