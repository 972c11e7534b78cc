/*
 * Backs up and restores the common phrases held by the input method's content provider. Backup
 * reads each row's ID and text, writes each as pretty-printed JSON to a file named after the ID in
 * the shared expressions directory, zips those files into expressions.zip, and uploads it after
 * the same size and network checks used for contacts. Restore lets Sync.restore fetch the archive,
 * unzips it into that directory, parses every .txt back into Expressions, and hands them to
 * saveExpressions, which empties the provider and inserts the texts.
 */
package com.elvator.account.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.account.bean.contact.Expressions;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.auth.syncv1.SyncUtil;
import com.elvator.support.file.FileUtil;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExpressionSync {

	/**
	 *
	 * 备份常用短语
	 */
	public static void backupExpressions(final Activity activity, final String token) {
		// Backup and restore share this directory. Old .txt files are cleared before the current
		// phrases are written, so the archive holds only those phrases.
		final File expressionDir = SyncUtil.syncDir(activity, "expressions");

		final File zipFile = new File(activity.getFilesDir() + File.separator + "expressions.zip");
		// Collects one Expressions per provider row; a new list is made on each backupExpressions
		// call.
		final List<Expressions> expressionBeans = new ArrayList<>();
		AsyncTaskDialog taskDialog = new AsyncTaskDialog(activity, activity.getString(R.string.point_out_sync),
				activity.getString(R.string.ready_to_sync_commo));
		taskDialog.setCancelable(false);
		taskDialog.open("", new DefaultAsyncTask() {
			@Override
			public Integer doInBackground(AsyncTaskDialog taskDialog) {

				// Codes: -3 no network, -1 no rows or a zip error, -2 no collected phrases, 200
				// success; onFail turns them into spoken messages.
				if (Fusion.getNetworkType(activity) < 0) {
					return -3;
				}

				Uri uri = Uri.parse("content://com.elvator.inputmethod/commonphrases");
				Cursor cursor = activity.getContentResolver().query(uri,
						null, null, null, null);
				// A null cursor or one with no rows ends the backup with -1, not -2.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(0);// ID
						String expressions = cursor.getString(1);// 常用短语
						Log.e("--------------", "-------------" + id + "---"
								+ expressions);
						Expressions exp = new Expressions();
						exp.setID(id);
						exp.setUseful_expressions(expressions);
						expressionBeans.add(exp);
					} while (cursor.moveToNext());
				} else {
					return -1;
				}

				if (Fusion.isEmpty(expressionBeans)) {
					return -2;
				}

				File[] staleFiles = expressionDir.listFiles(new TxtFilter());
				if (staleFiles != null) {
					for (File stale : staleFiles) {
						stale.delete();
					}
				}

				for (Expressions expression : expressionBeans) {
					// Each file is named after its row ID, so row 7 becomes 7.txt; restore relies
					// only on the .txt extension, not on the name.
					FileUtil.writeContent(
							expressionDir.getAbsolutePath() + File.separator
									+ expression.getID() + ".txt",
							JSON.toJSONString(expression,
									SerializerFeature.PrettyFormat));
				}

				File[] files = expressionDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						Log.d(filename);
						return filename.endsWith(".txt");
					}

				});

				try {
					// Only an IOException from zipping is caught here and reported as -1.
					Zip.zipFiles(files, zipFile);
					if (zipFile.exists()) {
						Log.e("-------------",
								"zipfile-------------"
										+ zipFile.getAbsolutePath() + "-"
										+ zipFile.getName() + zipFile.length());
					}

				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}

				return 200;
			}

			@Override
			public boolean onFail(int code) {
				String info = null;
				if (code == -2) {
					info = activity.getString(R.string.no_data_to_sync);
				} else if (code == -3) {
					info = activity.getString(R.string.no_network_connecti);
				} else {
					info = activity.getString(R.string.backup_failed_unab);
				}
				Fusion.syncForceTTS(info);
				return true;
			}

			@Override
			public boolean onSuccess() {
				// Same 3,145,728-byte limit as contact backup; a larger archive is never uploaded.
				if (zipFile.length() > 3 * 1024 * 1024) {
					ConfirmDialog.open(activity, activity.getString(R.string.cannot_back_up_more), ok -> {
						Fusion.syncTTS(activity.getString(R.string.cancel_backup_unab));
					});
					return true;
				}

				// Type 0 asks for confirmation showing the archive size, positive types upload at
				// once under SYNC_SENTENCE, negative types only show a toast.
				int netType = Fusion.getNetworkType(activity);
				if (netType > -1) {
					if (netType == 0) {
						ConfirmDialog.open(activity, activity.getString(R.string.this_synchronized_consume_data_w, Formatter.formatSize(activity, zipFile.length())),
								ok -> {
									if (ok) {
										Sync.upload(activity, token, SyncType.SYNC_SENTENCE, zipFile);
									}
								});
					} else {
						Sync.upload(activity, token, SyncType.SYNC_SENTENCE, zipFile);
					}
				} else {
					Fusion.toast(activity, activity.getString(R.string.you_do_not_seem_to));
				}
				return true;
			}
		});

	}


	public static void restoreExpressions(final Activity activity, final String token, final int id) {
		final File expressionDir = SyncUtil.syncDir(activity, "expressions");

		final List<Expressions> expressionBeans = new ArrayList<>();

		// The callback returns true after speaking its own message on an empty result or an
		// exception, and false once phrases have been saved.
		Sync.restore(activity, token, SyncType.SYNC_SENTENCE, id, file -> {
			Log.e("------------", "----------------" + file.getAbsolutePath() + "----" + file.getName());

			try {
				// The archive is unzipped into the same directory backup writes to, and every .txt
				// found there is then read.
				Zip.upZipFile(file, expressionDir.getAbsolutePath());

				File[] files = expressionDir.listFiles(new TxtFilter());
				for (File f : files) {
					String content = FileUtil.getContent(f);
					Log.d(content);
					Expressions expressionBean = JSON.parseObject(content, Expressions.class);
					// Entries that parse to nothing are skipped, so only usable phrases reach
					// saveExpressions.
					if (!Fusion.isEmpty(expressionBean)) {
						expressionBeans.add(expressionBean);
					}
				}

				if (Fusion.isEmpty(expressionBeans)) {
					Fusion.syncForceTTS(activity.getString(R.string.no_data_to_recover));
					return true;
				}

				// Existing phrases are replaced only when the backup holds at least one.
				saveExpressions(activity, expressionBeans);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				Fusion.syncForceTTS(activity.getString(R.string.failed_to_restore_d));
				return true;
			}
		});
	}

	/**
	 * Replaces all provider phrases with the given texts: every row is deleted first, then one row
	 * is inserted per bean. Only the text is written, never the bean's ID.
	 */
	public static void saveExpressions(Activity activity, List<Expressions> beans) {

		ContentResolver resolver = activity.getContentResolver();
		Uri uri = Uri.parse("content://com.elvator.inputmethod/commonphrases");
		resolver.delete(uri, null, null);
		// This query runs after the delete and is used only for the name of column 1, the phrase
		// column.
		Cursor cursor = resolver.query(uri, null, null, null, null);

		for (int i = 0; i < beans.size(); i++) {
			ContentValues values = new ContentValues();
			String useful_expressions = beans.get(i).getUseful_expressions();
			values.put(cursor.getColumnName(1), useful_expressions);
			resolver.insert(uri, values);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

}
