/*
 * Stores recognized talk records in one SQLite table, keyed by an auto-increment id and grouped by
 * an integer type. One shared helper is built lazily from the application context, and its
 * constructor reads two settings flags that gate writes for types 14 and 15. insertRecord trims a
 * type to its newest rows before it inserts. queryPage serves 20-row pages plus one probe row. The
 * delete methods remove rows by id, by a list of ids or by type.
 */
package com.elvator.ai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.elvator.account.bean.TalkRecognizerRecord;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

public class TalkRecordDatabase extends SQLiteOpenHelper {

	private static TalkRecordDatabase instance;

	public static TalkRecordDatabase getInstance() {
		if (instance == null) {
			instance = new TalkRecordDatabase(PhoneApp.instance);
		}
		return instance;
	}

	private TalkRecordDatabase(Context context) {
		// The schema version is fixed at 1 and onUpgrade is empty, so raising the version runs no
		// migration.
		super(context, "db_ocr_talk_xf", null, 1);
		loadSaveSettings();
	}

	private static final String TABLE_NAME = "tb_ocr_talk";
	private static final String COL_ID = "_id";
	private static final String COL_TYPE = "type";
	private static final String COL_IMAGE = "image";
	private static final String COL_CONTENT = "content";
	private static final String COL_LAST_CONTENT = "last_content";
	private static final String COL_DATE = "cdate";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Queries with null columns return columns in this order, and readers go by position: 0
		// id, 1 type, 2 content, 3 date, 4 image, 5 last_content.
		String sql = MessageFormat.format(
				"create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "{2} INTEGER, {3} TEXT, {4} datetime, {5} TEXT, {6} TEXT)",
				TABLE_NAME, COL_ID, COL_TYPE, COL_CONTENT, COL_DATE, COL_IMAGE, COL_LAST_CONTENT);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private boolean saveXfTalkRecord;
	private boolean saveScreenTalkRecord;

	/**
	 * Public so callers can refresh the flags after the settings change; until then the values
	 * read at construction stay in force.
	 */
	public void loadSaveSettings() {
		saveXfTalkRecord = Config.getInstance().GBool("ocrrecog_save_xf_talk_record", false);
		saveScreenTalkRecord = Config.getInstance().GBool("ocrrecog_save_screen_talk_record", false);
	}

	public int insertRecord(int type, String last_content, String content, Bitmap image) {
		// Only types 14 and 15 are gated, and any other type is always stored. A skipped write
		// returns -1, the same value db.insert returns on failure.
		if ((type == 14 && !saveXfTalkRecord) || (type == 15 && !saveScreenTalkRecord)) {
			return -1;
		}
		String imageBase64 = null;
		// An encoding failure is swallowed, and the row is saved with a null image.
		try {
			imageBase64 = BitmapBase64.toBase64(image, Bitmap.CompressFormat.JPEG);
		} catch (RuntimeException e) {
		}

		SQLiteDatabase db = getWritableDatabase();

		// keep only the newest 200 records of this type
		String sql = "delete from " + TABLE_NAME + " where " + COL_TYPE + "=" + type + " and " + COL_ID + " not in ("
				+ "select " + COL_ID + " from " + TABLE_NAME + " where " + COL_TYPE + "=" + type + " order by " + COL_ID
				+ " desc limit 200)";
		// Pruning runs before the insert, so right after it a type can hold 201 rows: the 200 kept
		// plus the new one.
		db.execSQL(sql);

		ContentValues values = new ContentValues();
		values.put(COL_TYPE, type);
		values.put(COL_CONTENT, content);
		// Epoch milliseconds go into the datetime column, and the list reads them back with
		// getLong.
		values.put(COL_DATE, System.currentTimeMillis());
		values.put(COL_LAST_CONTENT, last_content);
		values.put(COL_IMAGE, imageBase64);
		return (int) db.insert(TABLE_NAME, null, values);
	}

	public Cursor queryPage(int type, boolean desc, int page) {
		// Pages are 1-based and 20 rows wide, but 21 rows are fetched so the caller can tell
		// whether a next page exists. For example, page 3 gives OFFSET 40 and rows 41 to 61.
		String limit = "21 OFFSET " + (page - 1) * 20;
		return getReadableDatabase().query(TABLE_NAME, null, COL_TYPE + "=" + type, null, null, null,
				COL_ID + (desc ? " desc" : " asc"), limit);
	}

	public List<TalkRecognizerRecord> getRecordList(int recordId) {
		Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, COL_ID + "=" + recordId, null, null, null,
				COL_ID + " asc", "1");
		// Returns null when no row has this id, and also when the stored content does not parse as
		// a JSON array of TalkRecognizerRecord.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String content = cursor.getString(2);//COL_CONTENT
		cursor.close();
		try {
			return JSON.parseArray(content, TalkRecognizerRecord.class);
		} catch (Exception e) {
			return null;
		}
	}

	public void updateRecord(int recordId, int type, String content, String last_content) {
		// Uses the same gate as insertRecord; the image column is left as it was and the date is
		// reset to now.
		if ((type == 14 && !saveXfTalkRecord) || (type == 15 && !saveScreenTalkRecord)) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_TYPE, type);
		values.put(COL_CONTENT, content);
		values.put(COL_DATE, System.currentTimeMillis());
		values.put(COL_LAST_CONTENT, last_content);
		db.update(TABLE_NAME, values, COL_ID + "=?", new String[] { String.valueOf(recordId) });
	}

	public void deleteRecords(int... recordIds) {
		StringBuilder where = new StringBuilder();
		where.append(COL_ID).append(" in (");
		for (int i = 0; i < recordIds.length; ++i) {
			if (i != 0) {
				where.append(",");
			}
			where.append(recordIds[i]);
		}
		where.append(")");
		// The ids are joined into a literal list, so ids 4, 7 and 9 give _id in (4,7,9).
		getWritableDatabase().delete(TABLE_NAME, where.toString(), null);
	}

	public boolean deleteByType(int type) {
		return getWritableDatabase().delete(TABLE_NAME, COL_TYPE + "=" + type, null) > 0;
	}

	public void deleteById(int recordId) {
		getWritableDatabase().delete(TABLE_NAME, COL_ID + "=" + recordId, null);
	}

	public boolean isTypeEmpty(int mode) {
		// Fetching at most one row is enough to tell whether any record of the type remains.
		Cursor c = getReadableDatabase().query(TABLE_NAME, null, COL_TYPE + "=" + mode, null, null, null,
				COL_ID + " asc", "1");
		int count = c.getCount();
		c.close();
		return count == 0;
	}
}
