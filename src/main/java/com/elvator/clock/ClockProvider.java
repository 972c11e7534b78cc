/*
 * Stores time records and schedules in a local SQLite database and exposes them both through
 * static helper methods and through content-provider URIs. Every path goes through the shared
 * static DatabaseHelper, which must be created by initDatabase (called from onCreate) before any
 * static method runs, or those methods fail on a null helper. The URI methods match the URI, merge
 * the caller's filter with an optional row id through SelectionBuilder, and run the query on the
 * matching table. Schedule inserts made through the provider post alarm scheduling to a Handler,
 * and record changes notify observers of RECORDS_URI so that cursors registered on it can refresh.
 */
package com.elvator.clock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elvator.clock.bean.TimeSchedule;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClockProvider extends ContentProvider {
    /**
     * Public URIs that callers query; query() registers each returned cursor for change
     * notification on the exact URI it was asked for.
     */
    public static final Uri RECORDS_URI = Uri.parse("content://com.elvator.phoneapp.clock/records");
    public static final Uri SCHEDULES_URI = Uri.parse("content://com.elvator.phoneapp.clock/schedules");
    private static final Uri TIMEKEEPER_URI = Uri.parse("content://com.elvator.phoneapp.clock/timekeeper");
    /**
     * Codes returned by URI_MATCHER; the *_ID codes mean the URI ends in a numeric row id that is
     * added to the filter as "id = ?".
     */
    private static final int RECORDS = 1;
    private static final int RECORDS_ID = 2;
    private static final int SCHEDULES = 3;
    private static final int SCHEDULES_ID = 4;
    private static final UriMatcher URI_MATCHER;
    /**
     * Set in onCreate so static methods can reach a Context for notifyChange; stays null until the
     * provider is created, in which case notification is skipped.
     */
    private static ClockProvider instance;
    /**
     * Shared by the static API and the provider instance; created at most once by initDatabase.
     */
    private static DatabaseHelper helper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.elvator.phoneapp.clock","records",RECORDS);
        URI_MATCHER.addURI("com.elvator.phoneapp.clock","records/#",RECORDS_ID);
        URI_MATCHER.addURI("com.elvator.phoneapp.clock","schedules",SCHEDULES);
        URI_MATCHER.addURI("com.elvator.phoneapp.clock","schedules/#",SCHEDULES_ID);
    }

    /**
     * Created in onCreate, so it is bound to the looper of the thread that runs onCreate;
     * triggerScheduleAlarm posts work to it.
     */
    private Handler handler;

    /**
     * Sets settlement_id on settlement rows (type 1) whose start_time and minutes both match, and
     * returns how many rows changed; plain records (type 0) are never touched.
     */
    public static int updateRecordSettlement(long startTime, int minutes, int scheduleId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put("settlement_id", scheduleId);
        return  db.update("records", newValues, "start_time = ? and type = 1 and minutes = ?",
                new String[] {String.valueOf(startTime), String.valueOf(minutes)});
    }

    public static long updateScheduleAdvanceHours(int id, int advanceHours) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("advence_hours", advanceHours);
        return db.update("schedules", values, "id = " + id, null);
    }

    public static long updateScheduleTime(int id, long time) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("schedule_time", time);
        return db.update("schedules", values, "id = " + id, null);
    }

    /**
     * The type is stored as its enum ordinal, so reordering ScheduleType constants changes the
     * meaning of rows already stored. Returns the number of rows updated, 0 if no schedule has
     * this id.
     */
    public static long updateSchedule(int id, String remark, TimeSchedule.ScheduleType type, String startTime, int lunar) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        values.put("type", type.ordinal());
        values.put("lunar", lunar);
        values.put("start_time", startTime);
        return db.update("schedules", values, "id = " + id, null);
    }

    /**
     * Writes a plain record with type 0 and stamps create_time with the current wall-clock time;
     * returns the new row id, or -1 if the insert failed.
     */
    public static long insertRecord(long startTime, long duration) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("duration", duration);
        values.put("type", 0);
        values.put("create_time", System.currentTimeMillis());
        return db.insert("records", null, values);
    }

    /**
     * Writes a settlement record (type 1). The finally block sends the RECORDS_URI notification
     * even if the insert throws, but only when the provider instance exists and settlementMode is
     * not 2.
     */
    public static long insertSettlementRecord(long startTime, long duration, int minutes, int scheduleId, int settlementMode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("duration", duration);
        values.put("type", 1);
        values.put("minutes", minutes);
        values.put("settlement_id", scheduleId);
        values.put("settlement_mode", settlementMode);
        values.put("create_time", System.currentTimeMillis());
        try {
            return db.insert("records", null, values);
        } finally {
            if (instance != null && settlementMode != 2) {
                instance.getContext().getContentResolver().notifyChange(RECORDS_URI, null);
            }
        }
    }

    /**
     * New schedules start with done = 0; advence_hours and schedule_time are left to column
     * defaults and to the separate update methods.
     */
    public static long insertSchedule(String remark, TimeSchedule.ScheduleType type, String startTime, int lunar) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        values.put("done", 0);
        values.put("type", type.ordinal());
        values.put("lunar", lunar);
        values.put("start_time", startTime);
        values.put("create_time", System.currentTimeMillis());
        return db.insert("schedules", null, values);
    }

    /**
     * Sorts unfinished schedules (done = 0) ahead of finished ones, then by schedule_time
     * ascending within each group; query() uses the same order when no sort is given.
     */
    public static Cursor querySchedules() {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.query("schedules",null, null, null, null, null, "done asc,schedule_time asc");
    }

    /**
     * Combines the caller's filter with the row id from the URI. For records/7 with selection
     * "type = ?" and args ["1"] the result is "(type = ?) AND (id = ?)" with args ["1", "7"];
     * caller args come first so they line up with the placeholders in order.
     */
    private SelectionBuilder buildSelection(Uri uri, String selection, String[] selectionArgs, int uriId) {
        SelectionBuilder qb = new SelectionBuilder();
        qb.addClause(selection, selectionArgs);

        if (uriId == RECORDS_ID || uriId == SCHEDULES_ID) {
            qb.addClause("id = ?", getUriId(uri));
        }
        return qb;
    }

    /**
     * Path segments of records/7 are ["records", "7"], so index 1 is the id string; only called
     * for URIs matched as *_ID, which always have that second segment.
     */
    private String getUriId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Idempotent: later calls keep the first helper, so the Context passed first is the one that
     * owns the database.
     */
    public static void initDatabase(Context aContext) {
        if (helper == null) {
            helper = new DatabaseHelper(aContext);
        }
    }

    /**
     * Merges rows from another database file into the local one, reading columns by position, so
     * the source tables must use the same column order that DatabaseHelper.onCreate creates.
     */
    public static void importDatabase(File dbFile) {
        SQLiteDatabase localDb = helper.getWritableDatabase();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        Cursor cursor = db.query("records", null, null, null, null, null, null);
        // A record counts as already present when type, start_time and duration all match; then
        // only its remark is overwritten. Otherwise a new row is inserted with a fresh id and the
        // source create_time, and the settlement columns take their defaults.
        while (cursor.moveToNext()) {
            int type = cursor.getInt(1);
            long startTime = cursor.getLong(2);
            long duration = cursor.getLong(3);
            String remark = cursor.getString(4);
            long createTime = cursor.getLong(5);
            ContentValues values = new ContentValues();
            values.put("remark", remark);
            long result = localDb.update("records", values, "type=? and start_time=? and duration=?",
                    new String[] {String.valueOf(type), String.valueOf(startTime), String.valueOf(duration)});
            if (result == 0) {
                values.put("type", type);
                values.put("start_time", startTime);
                values.put("duration", duration);
                values.put("create_time", createTime);
                localDb.insert("records", null, values);
            }
        }
        cursor.close();

        cursor = db.query("schedules", null, null, null, null, null, null);
        // Schedules are matched by remark alone: every column of each local schedule with the same
        // remark is overwritten, and a new row is inserted only when none matched.
        while (cursor.moveToNext()) {
            int type = cursor.getInt(1);
            String startTime = cursor.getString(2);
            int advanceHours = cursor.getInt(3);
            String remark = cursor.getString(4);
            long createTime = cursor.getLong(5);
            int lunar = cursor.getInt(6);
            int done = cursor.getInt(7);
            String ringtone = cursor.getString(8);
            long scheduleTime = cursor.getLong(9);

            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("start_time", startTime);
            values.put("advence_hours", advanceHours);
            values.put("remark", remark);
            values.put("create_time", createTime);
            values.put("lunar", lunar);
            values.put("done", done);
            values.put("ringtone", ringtone);
            values.put("schedule_time", scheduleTime);
            long result = localDb.update("schedules", values,"remark=?", new String[] {remark});
            if (result == 0) {
                values.put("remark", remark);
                localDb.insert("schedules", null, values);
            }
        }
        cursor.close();
    }

    /**
     * Returns true only if exactly one row was removed, so a missing id yields false.
     */
    public static boolean deleteRecord(int _id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int deleteCount = db.delete("records", "id = " + _id, null);
        return deleteCount == 1;
    }

    public static boolean updateRecordRemark(int _id, String _remark) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("remark", _remark);
        int updateCount = db.update("records", values, "id = " + _id, null);
        return updateCount == 1;
    }

    /**
     * The range is half-open: start_time >= start and < end, so a range ending at midnight
     * excludes records starting exactly at midnight. Returns true if at least one row was deleted.
     */
    public static boolean deleteRecordsBetween(Calendar startCal, Calendar endCal) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("records", "start_time>=? and start_time<?",
				new String[] { String.valueOf(startCal.getTimeInMillis()),
						String.valueOf(endCal.getTimeInMillis()) });
        return count >= 1;
    }

    /**
     * Same row matching as updateRecordSettlement (type 1, start_time and minutes), but sets
     * settlement_mode instead.
     */
    public static int updateRecordSettlementMode(long startTime, int minutes, int settlementMode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put("settlement_mode", settlementMode);
        return  db.update("records", newValues, "start_time = ? and type = 1 and minutes = ?",
                new String[] {String.valueOf(startTime), String.valueOf(minutes)});
    }

    public static long updateScheduleDone(int _id, int done) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("done", done);
        return db.update("schedules", values, "id = " + _id, null);
    }

    public static long updateScheduleRingtone(int _id, String ringtone) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ringtone", ringtone);
        return db.update("schedules", values, "id = " + _id, null);
    }

    /**
     * Uses the same half-open range as deleteRecordsBetween, newest first. The caller owns the
     * returned cursor and must close it.
     */
    public static Cursor queryRecordsBetween(Calendar startCal, Calendar endCal) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.rawQuery(
                "select * from records where start_time>=? and start_time<? order by start_time desc",
				new String[] { String.valueOf(startCal.getTimeInMillis()),
						String.valueOf(endCal.getTimeInMillis()) });
    }

    /**
     * Posting defers the lookup until after insert() has returned; if the schedule was deleted in
     * the meantime, findSchedule returns null and no alarm is scheduled.
     */
    private void triggerScheduleAlarm(final int id, final boolean creating) {
        handler.post(() -> {
            TimeSchedule schedule = ClockProvider.findSchedule(id);
            if (schedule != null) {
                schedule.scheduleAlarms(ClockProvider.this.getContext(), creating);
            }
        });
    }

    public static boolean deleteSchedule(int _id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("schedules", "id = " + _id, null);
        return count == 1;
    }

    /**
     * Builds a TimeSchedule from positional columns; returns null when no row has this id. Since
     * id is the primary key the loop runs at most once.
     */
    public static TimeSchedule findSchedule(int _id) {
        Cursor cursor = helper.getReadableDatabase().query("schedules", null, "id = " + _id, null, null, null, null);
        TimeSchedule schedule = null;
        while (cursor.moveToNext()) {
            int type = cursor.getInt(1);
            String startTime = cursor.getString(2);
            int advanceHours = cursor.getInt(3);
            String remark = cursor.getString(4);
            cursor.getInt(6);
            int done = cursor.getInt(7);
            String ringtone = cursor.getString(8);
            long scheduleTime = cursor.getLong(9);
            schedule = new TimeSchedule(_id, type, startTime, advanceHours,
                    remark, done, ringtone, scheduleTime);
        }
        cursor.close();
        return schedule;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Both the collection and the single-row URI of a table share one branch; buildSelection
        // adds the id clause only for the *_ID codes. Unknown URIs throw rather than returning 0.
        int uriId = URI_MATCHER.match(uri);
        SelectionBuilder builder;
        String tableName;
        switch(uriId) {
            case RECORDS_ID:
            case RECORDS:{
                tableName = "records";
                SQLiteDatabase db = ClockProvider.helper.getWritableDatabase();
                builder = buildSelection(uri, selection, selectionArgs, uriId);
                return db.delete(tableName, builder.getSelection(), builder.getSelectionArgs());
            }
            case SCHEDULES_ID:
            case SCHEDULES:{
                tableName = "schedules";
                SQLiteDatabase db = ClockProvider.helper.getWritableDatabase();
                builder = buildSelection(uri, selection, selectionArgs, uriId);
                return db.delete(tableName, builder.getSelection(), builder.getSelectionArgs());
            }
            default:
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case RECORDS: {
                SQLiteDatabase db = ClockProvider.helper.getReadableDatabase();
                long rowId = db.insert("records", null, values);
                if (rowId != -1) {
                    // The finally block sends the change notification after the returned URI has
                    // been built.
                    try {
                        return Uri.withAppendedPath(RECORDS_URI, String.valueOf(rowId));
                    } finally {
                        getContext().getContentResolver().notifyChange(RECORDS_URI, null);
                    }
                }
                break;
            }
            case SCHEDULES: {
                SQLiteDatabase db = ClockProvider.helper.getReadableDatabase();
                long rowId = db.insert("schedules", null, values);
                if (rowId != -1) {
                    // Alarm scheduling is queued on the handler with creating = true; the new row
                    // URI is returned without waiting for it.
                    triggerScheduleAlarm((int) rowId, true);
                    return Uri.withAppendedPath(SCHEDULES_URI, String.valueOf(rowId));
                }
                break;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Publishing the instance lets the static insertSettlementRecord send notifications;
        // initDatabase leaves any helper already created by earlier static use in place.
        ClockProvider.instance = this;
        handler = new Handler();
        initDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Stays null for unmatched URIs, so the caller gets null instead of an exception.
        Cursor c = null;
        int uriId = URI_MATCHER.match(uri);
        SelectionBuilder builder;
        SQLiteDatabase db;
        switch(uriId) {
            case RECORDS_ID:
            case RECORDS:
                db = helper.getReadableDatabase();
                builder = buildSelection(uri, selection, selectionArgs, uriId);
                c = db.query("records", projection, builder.getSelection(), builder.getSelectionArgs(), null, null, sortOrder);
                break;
            case SCHEDULES_ID:
            case SCHEDULES:
                db = helper.getReadableDatabase();
                builder = buildSelection(uri, selection, selectionArgs, uriId);
                // An empty or null sortOrder falls back to unfinished-first, then by
                // schedule_time.
                String order = TextUtils.isEmpty(sortOrder) ? "done asc,schedule_time asc" : sortOrder;
                c = db.query("schedules", projection, builder.getSelection(), builder.getSelectionArgs(), null, null, order);
                break;
        }
        if (c != null) {
            // The cursor from SQLiteDatabase.query is a window-backed cursor that implements
            // CrossProcessCursor, which the wrapper's cast requires.
            c = new CrossProcessCursorWrapper(c);
            // Observers are registered on the requested URI, so a notifyChange on RECORDS_URI
            // reaches cursors whose URI is RECORDS_URI or lies beneath it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Returns the number of rows changed; unknown URIs return 0 rather than throwing.
        int uriId = URI_MATCHER.match(uri);
        SelectionBuilder builder;
        SQLiteDatabase db;
        switch(uriId) {
            case RECORDS_ID:
            case RECORDS:
                db = helper.getReadableDatabase();
                builder = buildSelection(uri, selection, selectionArgs, uriId);
                return db.update("records", values, builder.getSelection(), builder.getSelectionArgs());
            case SCHEDULES_ID:
            case SCHEDULES:
                db = helper.getReadableDatabase();
                builder = buildSelection(uri, selection, selectionArgs, uriId);
                return db.update("schedules", values, builder.getSelection(), builder.getSelectionArgs());
        }
        return 0;
    }

    /**
     * Owns the schema of the db_clock file. Both tables use an autoincrement id at position 0, and
     * the static readers and importDatabase rely on the column positions that onCreate defines.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this triggers onUpgrade on existing installs; each new schema step needs a
         * matching case there.
         */
        private static final int VERSION = 4;
        private static final String DATABASE_NAME = "db_clock";
        private static final String TABLE_RECORDS = "records";
        private static final String _ID = "id";
        private static final String RECORD_TYPE = "type";
        private static final String START_TIME = "start_time";
        private static final String DURATION = "duration";
        private static final String REMARK = "remark";
        private static final String SETTLEMENT_MINUTES = "minutes";
        private static final String SETTLEMENT_ID = "settlement_id";
        private static final String SETTLEMENT_MODE = "settlement_mode";

        private static final String CREATE_TIME = "create_time";
        private static final String TABLE_SCHEDULES = "schedules";
        private static final String SCHEDULE_TYPE = "type";
        private static final String SCHEDULE_START_TIME = "start_time";
        private static final String SCHEDULE_ADVANCE_HOURS = "advence_hours";
        private static final String SCHEDULE_REMARK = "remark";
        private static final String LUNAR = "lunar";
        private static final String DONE = "done";
        private static final String RINGTONE = "ringtone";
        private static final String SCHEDULE_TIME = "schedule_time";

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // MessageFormat replaces {0}..{9} with the constants in argument order, so the column
            // order in the SQL text is the order cursors see. Settlement minutes and id default to
            // -1 and settlement mode to 0, matching what the upgrade path adds.
            db.execSQL(MessageFormat.format(
                    "create table {0} ("
                            + "{1} INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "{2} INTEGER, " + "{3} datetime, " + "{4} INTEGER, "
                            + "{5} VARCHAR(255), " + "{6} datetime, "
                            + "{7} INTEGER DEFAULT -1, "
                            + "{8} INTEGER DEFAULT -1, "
                            + "{9} INTEGER DEFAULT 0"
                            + ")", TABLE_RECORDS, _ID, RECORD_TYPE, START_TIME, DURATION, REMARK, CREATE_TIME,
                    SETTLEMENT_MINUTES, SETTLEMENT_ID, SETTLEMENT_MODE));
            db.execSQL(MessageFormat.format("create table {0} ("
                            + "{1} INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "{2} INTEGER, " + "{3} VARCHAR(32), " + "{4} INTERGER DEFAULT 12, "
                            + "{5} VARCHAR(255), " + "{6} datetime, " + "{7} INTEGER, "
                            + "{8} INTEGER DEFAULT 0, " + "{9} VARCHAR(255), " + "{10} datetime)",
                    TABLE_SCHEDULES, _ID, SCHEDULE_TYPE, SCHEDULE_START_TIME,
                    SCHEDULE_ADVANCE_HOURS, SCHEDULE_REMARK, CREATE_TIME, LUNAR, DONE, RINGTONE,
                    SCHEDULE_TIME));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cases fall through so that every step from oldVersion onward runs. From version 2,
            // for example, the minutes and settlement_id columns are added and then
            // settlement_mode. Versions 4 and above do nothing; newVersion is not read.
            switch (oldVersion) {
                case 1:
                    ContentValues values = new ContentValues();
                    values.put(DONE, 0);
                    // Fills done with 0 on schedules where it is null, so the "done asc" sort and
                    // done-based checks see a number.
                    db.update(TABLE_SCHEDULES, values, "done is null", null);
                    // fall through
                case 2:
                    db.execSQL("ALTER TABLE " + TABLE_RECORDS + " ADD COLUMN " + SETTLEMENT_MINUTES + " INTEGER NOT NULL DEFAULT -1");
                    db.execSQL("ALTER TABLE " + TABLE_RECORDS + " ADD COLUMN " + SETTLEMENT_ID + " INTEGER NOT NULL DEFAULT -1");
                    // fall through
                case 3:
                    db.execSQL("ALTER TABLE " + TABLE_RECORDS + " ADD COLUMN " + SETTLEMENT_MODE + " INTEGER NOT NULL DEFAULT 0");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the window-filling calls straight to the wrapped cursor so the provider's result can
     * be sent to another process through a CursorWindow. Every other call is forwarded by
     * CursorWrapper.
     */
    private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor crossProcessCursor;

        public CrossProcessCursorWrapper(Cursor cursor) {
            super(cursor);
            crossProcessCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            crossProcessCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return crossProcessCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return crossProcessCursor.onMove(oldPosition, newPosition);
        }
    }

    /**
     * Accumulates AND-joined WHERE clauses. The StringBuilder named selectionArgs holds the clause
     * text and the list named selection holds the argument strings, in the order the clauses were
     * added.
     */
    private static class SelectionBuilder {

        public StringBuilder selectionArgs = new StringBuilder();
        public List<String> selection = new ArrayList<>();

        /**
         * A null or empty clause is skipped together with its parameters, so the caller's args are
         * dropped when no selection text is given. Each clause is wrapped in parentheses so an OR
         * inside it cannot bind across the AND. A null parameter array adds no arguments.
         */
        public <T> void addClause(String conditionClause, T... parameter) {
            if (conditionClause == null || conditionClause.length() == 0) return;
            if (selectionArgs.length() != 0) selectionArgs.append(" AND ");
            selectionArgs.append("(").append(conditionClause).append(")");
            if (parameter != null) {
                for (Object object : parameter) {
                    selection.add(object.toString());
                }
            }
        }

        /**
         * Copies the collected arguments into an array in insertion order, matching the "?"
         * placeholders in getSelection.
         */
        public String[] getSelectionArgs() {
            String[] result = new String[selection.size()];
            return selection.toArray(result);
        }

        public String getSelection() {
            return selectionArgs.toString();
        }
    }
}
