/*
 * Two entry points for syncing notes with the cloud. backup queries the note provider in an
 * AsyncTaskDialog background step, then serialises and compresses every row into notes.zip in the
 * app's files directory. On success it hands the file to Sync.upload, and its result codes choose
 * the spoken outcome. restore lets Sync.restore fetch a backup file, then decompresses and parses
 * it and swaps the provider's rows for the backup's. If an insert fails, the old rows are put
 * back.
 */
package com.elvator.support.auth.syncv1;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backs up the notepad app's notes as one GZIP-packed JSON array (one object per row, keyed by
 * column name) and restores such a backup by replacing every note.
 */
public class NoteSync {

    public static void backup(final Activity activity, final String token) {
        // A fixed name, so each backup overwrites the previous file.
        final File zipFile = new File(activity.getFilesDir(), "notes.zip");
        AsyncTaskDialog taskDialog = new AsyncTaskDialog(activity, activity.getString(R.string.point_out_sync),
                activity.getString(R.string.data_ready_to_sync));
        // Not cancelable, so the back key cannot cancel the dialog while notes are read and
        // written.
        taskDialog.setCancelable(false);
        taskDialog.open("", new DefaultAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                // Result codes: 200 leads to the upload, -3 means no network, -2 no notes, and -1
                // any read, compress or write failure. The network is checked before any note is
                // read, so an offline device reports -3 even when notes exist.
                if (Fusion.getNetworkType(activity) < 0) {
                    return -3;
                }
                JSONArray notes = new JSONArray();
                Cursor cursor = activity.getContentResolver().query(NoteTable.getContentUri(activity), null, null, null, null);
                if (cursor == null) {
                    return -1;
                }
                try {
                    while (cursor.moveToNext()) {
                        JSONObject note = new JSONObject();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // Every column is read with getString, so numbers go into the JSON as
                            // text: 42 becomes "42".
                            note.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        notes.add(note);
                    }
                } finally {
                    cursor.close();
                }
                // An empty provider is reported as -2 instead of uploading an empty backup.
                if (notes.isEmpty()) {
                    return -2;
                }
                byte[] data = SyncUtil.compressToByte(notes.toJSONString(), "utf-8");
                // A null from compressToByte is treated as failure.
                if (data == null) {
                    return -1;
                }
                try {
                    FileOutputStream out = new FileOutputStream(zipFile);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                return 200;
            }

            @Override
            public boolean onSuccess() {
                // The upload starts only once the file is fully written; returning true stops the
                // dialog from announcing its generic success.
                Sync.upload(activity, token, SyncType.SYNC_NOTE, zipFile, true);
                return true;
            }

            @Override
            public boolean onFail(int code) {
                if (code == -2) {
                    Fusion.syncForceTTS(activity.getString(R.string.no_data_to_sync));
                } else if (code == -3) {
                    Fusion.syncForceTTS(activity.getString(R.string.no_network_connecti));
                } else {
                    Fusion.syncForceTTS(activity.getString(R.string.backup_failed));
                }
                return true;
            }
        });
    }

    public static void restore(final Activity activity, String token, int id) {
        Sync.restore(activity, token, SyncType.SYNC_NOTE, id, file -> {
            try {
                // The whole file is read into memory. The loop repeats read because a single call
                // may return fewer bytes than asked for.
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // At end of stream the loop stops early, and the rest of the array stays zero.
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                in.close();
                JSONArray notes = JSON.parseArray(SyncUtil.uncompressToString(data));
                if (Fusion.isEmpty(notes)) {
                    Fusion.syncForceTTS(activity.getString(R.string.no_data_to_recover));
                    return true;
                }
                ContentResolver resolver = activity.getContentResolver();
                Uri uri = NoteTable.getContentUri(activity);
                // The current rows are copied before the delete, so a failed restore can put them
                // back.
                List<ContentValues> existing = new ArrayList<>();
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor == null) {
                    // Thrown before anything is deleted, so a failed query leaves the notes
                    // untouched and is spoken as a restore failure.
                    throw new IllegalStateException("Query failed");
                }
                try {
                    while (cursor.moveToNext()) {
                        ContentValues row = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, row);
                        existing.add(row);
                    }
                } finally {
                    cursor.close();
                }
                resolver.delete(uri, null, null);
                try {
                    for (int i = 0; i < notes.size(); i++) {
                        ContentValues values = new ContentValues();
                        for (Map.Entry<String, Object> column : notes.getJSONObject(i).entrySet()) {
                            // Each value is stored as its string form, as backup wrote it; a JSON
                            // number 3 becomes "3", and null stays null.
                            values.put(column.getKey(), column.getValue() == null ? null : column.getValue().toString());
                        }
                        // A null from insert counts as failure and triggers the rollback below.
                        if (resolver.insert(uri, values) == null) {
                            throw new IllegalStateException("Insert failed");
                        }
                    }
                } catch (Exception e) {
                    // The rollback clears the rows inserted so far and reinserts the copy, then
                    // rethrows so the outer catch speaks the failure.
                    resolver.delete(uri, null, null);
                    for (ContentValues row : existing) {
                        resolver.insert(uri, row);
                    }
                    throw e;
                }
                // false only after every backup note was inserted; true in both branches that have
                // already spoken their own message.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                Fusion.syncForceTTS(activity.getString(R.string.data_restore_failed));
                return true;
            }
        });
    }
}
