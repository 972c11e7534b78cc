/*
 * Stores recognition results in one SQLite table tagged by record type, reached through a
 * singleton created lazily on PhoneApp.instance. addRecord writes only when that type's save flag
 * is on, using flags that loadSettings reads from Config in the constructor and again whenever
 * callers change a switch, then trims the type to its newest 200 rows. Queries, deletes and the
 * emptiness check build their where clauses from integer ids and types, and order by _id, which
 * rises with each insert.
 */
package com.elvator.ai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;

import java.text.MessageFormat;

public class OcrRecordDatabase extends SQLiteOpenHelper{
	private static final String TABLE_NAME = "tb_ocr_recog";
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static OcrRecordDatabase instance;
	
	private OcrRecordDatabase(Context context) { 
		super(context, "db_ocr_recog", null, 1); 
		loadSettings();
	}
	
	public static OcrRecordDatabase getInstance() {
		if (instance == null){
			instance = new OcrRecordDatabase(PhoneApp.instance);
		}
		return instance;
	}
	
	/**
	 * @param type 记录类型
	 * @param desc true则降序，否则升序
	 */
	public Cursor queryRecords(int type, boolean desc) {
		// Orders by _id rather than cdate; with AUTOINCREMENT later inserts get larger ids, so
		// desc means newest first.
		return getReadableDatabase().query(TABLE_NAME, null, TYPE_COL + "=" + type , null, null, null, ID_COL + (desc? " desc":" asc"));
	}
	
	public void addRecord(int type, String content) {
		// Only types 0, 1, 2, 3, 11 and 13 have switches; any other type is always stored. For
		// example type 13 with saveVerificationRecord false returns without writing.
		if (type == 1 && !saveAutoRecord
				|| type == 3 && !saveScrollRecord
				|| type == 0 && !saveManualRecord
				|| type == 2 && !saveLiveCaptionRecord
				|| type == 11 && !saveAutoImageRecord
				|| type == 13 && !saveVerificationRecord) {
			return;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TYPE_COL, type);
		values.put(CONTENT_COL, content);
		values.put(DATE_COL, System.currentTimeMillis());
		// The delete that follows keeps the 200 highest ids of this type: inserting a 201st type-1
		// row removes the type-1 row with the lowest id and leaves other types alone.
		db.insert(TABLE_NAME, null, values);
		/* 每种类型记录保留200条*/
		db.execSQL("delete from " + TABLE_NAME + " where " + TYPE_COL + "=" + type + 
				" and " + ID_COL + " not in " + "(select " + ID_COL + " from " + TABLE_NAME + " where " + TYPE_COL + "=" + type + " order by " + ID_COL + " desc limit 200)");
	}
	
	public void deleteRecords(int... ids) {
		// Ids 4, 7 and 9 give the clause "_id in (4,7,9)", deleted in one statement.
		StringBuilder sb = new StringBuilder();
		sb.append(ID_COL).append(" in (");
		for (int j=0; j<ids.length; j++) {
			if (j!=0) sb.append(",");
			sb.append(ids[j]);
		}
		
		sb.append(")");
		getWritableDatabase().delete(TABLE_NAME, sb.toString(), null);
	}
	
	public boolean deleteByType(int type) {
		// True only when at least one row was removed.
		int count = getWritableDatabase().delete(TABLE_NAME, TYPE_COL + "=" + type, null);
		return count > 0;
	}

	public void deleteById(int id) {
		getWritableDatabase().delete(TABLE_NAME, ID_COL + "=" + id, null);
	}
	
	public boolean isTypeEmpty(int type) {
		// Emptiness is found by running the full type query and counting its rows.
		Cursor cursor = queryRecords(type, false);
    	int size = cursor.getCount();
    	cursor.close();
    	return size == 0;
	}
	
	private static final String ID_COL = "_id";
	private static final String TYPE_COL = "type";
	private static final String CONTENT_COL = "content";
	private static final String DATE_COL = "cdate";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The activity reads this column order by index 0 to 3; cdate receives
		// System.currentTimeMillis values from addRecord.
		String sql = MessageFormat.format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER, {3} TEXT, {4} datetime)",
				TABLE_NAME, ID_COL, TYPE_COL, CONTENT_COL, DATE_COL);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	private boolean saveAutoRecord;
	private boolean saveManualRecord;
	private boolean saveLiveCaptionRecord;
	private boolean saveScrollRecord;
	private boolean saveAutoImageRecord;
	private boolean saveVerificationRecord;
	
	/**
	 * Every flag defaults to false, so nothing is saved until a switch is turned on; addRecord
	 * reads only these cached fields, so this must run again after a switch changes.
	 */
	public void loadSettings() {
		saveAutoRecord = Config.getInstance().GBool("ocrrecog_save_auto_record", false);
		saveManualRecord = Config.getInstance().GBool("ocrrecog_save_manual_record", false);
		saveLiveCaptionRecord = Config.getInstance().GBool("ocrrecog_save_livecaption_record", false);
		saveScrollRecord = Config.getInstance().GBool("ocrrecog_save_scroll_record", false);
		
		saveAutoImageRecord = Config.getInstance().GBool("ocrrecog_save_auto_image_record", false);
		saveVerificationRecord = Config.getInstance().GBool("ocrrecog_save_verification_record", false);
	}
	
}
