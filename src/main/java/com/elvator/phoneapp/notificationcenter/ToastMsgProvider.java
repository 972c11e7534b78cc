/*
 * Stores toast blacklist entries and toast history in two separate SQLite databases and exposes
 * them both as a ContentProvider and as static helpers that the UI calls directly. The static
 * helpers lazily create the shared database helpers from the application instance through
 * initHelpers, and the provider's onCreate does the same with its own context, so either entry
 * point leaves both set. Provider calls route by URI through URI_MATCHER and combine a caller's
 * filter with an id taken from the path via SelectionBuilder. History keeps only the newest fifty
 * distinct contents, and the blacklist can be saved to and restored from a JSON string in Config.
 */
package com.elvator.phoneapp.notificationcenter;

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
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.notificationcenter.bean.ToastBlackBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ToastMsgProvider extends ContentProvider {
    /**
     * Authority and paths match the URI_MATCHER entries below; appending a number selects one row
     * by id.
     */
    public static final Uri BLACKS_URI = Uri
            .parse("content://com.elvator.phoneapp.toast/toastblacks");
    public static final Uri RECORDS_URI = Uri
            .parse("content://com.elvator.phoneapp.toast/toastrecords");

    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Match codes returned by URI_MATCHER. The _ID forms add an id filter in buildSelection.
     */
    private static final int BLACKS = 1;
    private static final int BLACKS_ID = 2;
    private static final int RECORDS = 3;
    private static final int RECORDS_ID = 4;

    static {
        URI_MATCHER.addURI("com.elvator.phoneapp.toast", "toastblacks",
                BLACKS);
        URI_MATCHER.addURI("com.elvator.phoneapp.toast", "toastblacks/#",
                BLACKS_ID);
        URI_MATCHER.addURI("com.elvator.phoneapp.toast", "toastrecords",
                RECORDS);
        URI_MATCHER.addURI("com.elvator.phoneapp.toast", "toastrecords/#",
                RECORDS_ID);
    }

    /**
     * Inserts without checking for an existing entry, so the UI checks isBlacked first. Returns
     * the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public static long addBlack(final String app, final String content) {
        initHelpers(PhoneApp.instance);
        SQLiteDatabase db = blacksHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("app", app);
        cv.put("content", content);
        long id = db.insert("toastblacks", null, cv);
        return id;
    }

    public static long addRecord(final String app, final String pkg, final String content) {
        initHelpers(PhoneApp.instance);
        SQLiteDatabase db = recordsHelper.getWritableDatabase();
        // Deleting any earlier row with the same content first means a repeated toast moves to the
        // newest id instead of appearing twice.
        db.delete("toastrecords", "content=?", new String[] { content });
        ContentValues cv = new ContentValues();
        cv.put("app", app);
        cv.put("pkg", pkg);
        cv.put("content", content);
        // Stored as epoch milliseconds, which the list reads back with getLong. Supplying it here
        // means the column default is never used by this path.
        cv.put("cdate", System.currentTimeMillis());
        // Example: with ids 1 to 50 stored, this insert gets id 51 and the trim below drops id 1.
        long id = db.insert("toastrecords", null, cv);
        // 最多保存最近50条记录
        db.execSQL("delete from toastrecords where id not in (select id from toastrecords order by id desc limit 50)");
        return id;
    }

    private static class BlacksDbHelper extends SQLiteOpenHelper {
        private BlacksDbHelper(Context context) {
            // Database file name and version 1. onCreate below builds the table only when the file
            // does not exist yet.
            super(context, "db_toastblacks", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat
                    .format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} VARCHAR(20))",
                            "toastblacks", "id", "content", "app"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            return;
        }
    }

    private static class RecordsDbHelper extends SQLiteOpenHelper {
        private RecordsDbHelper(Context context) {
            super(context, "db_toastrecords", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column order id, content, app, pkg, cdate is what the positional getString and
            // getLong calls in BlackListFragment rely on.
            db.execSQL(MessageFormat
                    .format("create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} VARCHAR(20), {4} VARCHAR(20), {5} TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
                            "toastrecords", "id", "content", "app",
                            "pkg", "cdate"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            return;
        }
    }

    /**
     * Shared by all provider instances and static calls, and null until initHelpers runs.
     */
    private static BlacksDbHelper blacksHelper;
    private static RecordsDbHelper recordsHelper;

    private static class SelectionBuilder {
        public StringBuilder selectionBuilder = new StringBuilder();
        public List<String> selectionArgsList = new ArrayList<String>();

        /**
         * Each non-empty condition is wrapped in parentheses and ANDed onto the text so far, and
         * its arguments are appended in call order so the placeholders line up. A null or empty
         * condition adds neither text nor arguments. Example: "app=?" with ["x"] followed by "id =
         * ?" with "7" gives "(app=?) AND (id = ?)" with ["x", "7"].
         */
        public <T> void addCondition(String condition, T... selectionArgs) {
            if (condition == null || condition.length() == 0) {
                return;
            }
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append("(");
            selectionBuilder.append(condition);
            selectionBuilder.append(")");
            // A null String[] passed as the varargs array arrives as null, so no arguments are
            // added.
            if (selectionArgs != null) {
                for (T selectionArg : selectionArgs) {
                    selectionArgsList.add(selectionArg.toString());
                }
            }
        }

        public String[] getSelectionArgs() {
            String[] strArr = new String[selectionArgsList.size()];
            return selectionArgsList.toArray(strArr);
        }

        public String getSelection() {
            return selectionBuilder.toString();
        }
    }

    private SelectionBuilder buildSelection(Uri uri, String where,
            String[] selectionArgs, int uriType) {
        SelectionBuilder selection = new SelectionBuilder();
        selection.addCondition(where, selectionArgs);
        // Row URIs narrow the caller's filter to the id in the path.
        if (uriType == BLACKS_ID || uriType == RECORDS_ID) {
            String id = getIdFromUri(uri);
            selection.addCondition("id = ?", id);
        }
        return selection;
    }

    private String getIdFromUri(Uri uri) {
        // For the path toastblacks/7 the segments are [toastblacks, 7], so this returns "7".
        return uri.getPathSegments().get(1);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int affectedRows = 0;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case BLACKS:
            case BLACKS_ID:
                SQLiteDatabase db = blacksHelper.getWritableDatabase();
                SelectionBuilder selection = buildSelection(uri, where,
                        selectionArgs, uriType);
                affectedRows = db.delete("toastblacks", selection.getSelection(),
                        selection.getSelectionArgs());
                break;
            case RECORDS:
            case RECORDS_ID:
                db = recordsHelper.getWritableDatabase();
                selection = buildSelection(uri, where, selectionArgs, uriType);
                affectedRows = db.delete("toastrecords", selection.getSelection(),
                        selection.getSelectionArgs());
                break;
            default:
                // Unknown URIs throw here, whereas query and insert return null for them.
                throw new UnsupportedOperationException("Cannot delete URI: "
                        + uri);
        }
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URIs are accepted; an id-suffixed URI falls to default and returns null.
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase db;
        long id;
        switch (uriType) {
            case BLACKS:
                db = blacksHelper.getReadableDatabase();
                id = db.insert("toastblacks", null, values);
                // -1 is how SQLiteDatabase.insert reports failure; it becomes a null URI for the
                // caller.
                if (id == -1) {
                    return null;
                }
                return Uri.withAppendedPath(BLACKS_URI, String.valueOf(id));
            case RECORDS:
                db = recordsHelper.getReadableDatabase();
                id = db.insert("toastrecords", null, values);
                if (id == -1) {
                    return null;
                }
                return Uri.withAppendedPath(RECORDS_URI, String.valueOf(id));
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Sets both helpers, so provider methods called after creation find them non-null.
        initHelpers(getContext());
        return true;
    }

    public static void ensureInit(final Context context) {
        // A query through the resolver makes the system create the provider if needed, and its
        // onCreate sets both helpers. The cursor is closed at once because only that side effect
        // is wanted.
        if (blacksHelper == null || recordsHelper == null) {
            Cursor cursor = context.getContentResolver().query(BLACKS_URI, null, null, null, null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where,
            String[] selectionArgs, String sortBy) {
        int uriType = URI_MATCHER.match(uri);
        Cursor cursor = null;
        // Unmatched URIs leave the cursor null, and the method returns null.
        switch (uriType) {
            case BLACKS:
            case BLACKS_ID:
                SQLiteDatabase db = blacksHelper.getReadableDatabase();
                SelectionBuilder selection = buildSelection(uri, where,
                        selectionArgs, uriType);
                cursor = db.query("toastblacks", projection,
                        selection.getSelection(), selection.getSelectionArgs(),
                        null, null, sortBy);
                break;
            case RECORDS:
            case RECORDS_ID:
                db = recordsHelper.getReadableDatabase();
                selection = buildSelection(uri, where, selectionArgs, uriType);
                cursor = db.query("toastrecords", projection,
                        selection.getSelection(), selection.getSelectionArgs(),
                        null, null, sortBy);
                break;
            default:
                break;
        }
        if (cursor != null) {
            // Wrapping keeps the cross-process window methods available, and the notification URI
            // lets observers registered on this URI be told of changes.
            cursor = new CrossProcessCursorWrapper(cursor);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * A plain CursorWrapper lacks the CrossProcessCursor methods, so this forwards them to let the
     * framework fill windows directly when the cursor crosses processes. The constructor's cast
     * holds for cursors from SQLiteDatabase.query, whose AbstractCursor base implements
     * CrossProcessCursor.
     */
    private class CrossProcessCursorWrapper extends CursorWrapper implements
            CrossProcessCursor {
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

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes to the blacklist table whatever the URI is, with the caller's selection passed
        // through unchanged.
        SQLiteDatabase db = blacksHelper.getReadableDatabase();
        return db.update("toastblacks", values, selection, selectionArgs);
    }

    public static boolean isBlacked(final String content) {
        initHelpers(PhoneApp.instance);
        SQLiteDatabase db = blacksHelper.getReadableDatabase();
        Cursor c = db.query("toastblacks", null, "content=?", new String[] { content }, null, null, null);
        boolean blacked;
        // Counts exact content matches; any matching row counts as blacked.
        blacked = c.getCount() > 0;
        c.close();
        return blacked;
    }

    public static boolean isListEmpty(boolean records) {
        // Uses the same queries the list pages fill from, so emptiness matches what the screen
        // would show.
        Cursor cursor = records ? queryRecords() : queryBlacks();
        int count = cursor.getCount();
        cursor.close();
        return count == 0;
    }
    
    private static void initHelpers(Context context) {
        // Each helper is created once; later calls keep the existing one whatever context they
        // pass.
        if (blacksHelper == null) {
            blacksHelper = new BlacksDbHelper(context);
        }
        if (recordsHelper == null) {
            recordsHelper = new RecordsDbHelper(context);
        }
    }
    
    public static boolean clearBlacks() {
        initHelpers(PhoneApp.instance);
        // The 1=1 clause deletes every row and still yields a count, so the result is true only if
        // something was removed.
        return blacksHelper.getWritableDatabase().delete("toastblacks", "1=1",
                null) > 0;
    }

    public static boolean removeBlackById(int id) {
        initHelpers(PhoneApp.instance);
        // id is an int, so the built clause is a plain number. Returns true only when exactly one
        // row was deleted.
        return blacksHelper.getWritableDatabase().delete("toastblacks",
                "id = " + id, null) == 1;
    }

    public static boolean removeBlackByContent(final String content) {
        initHelpers(PhoneApp.instance);
        // Removes every row with this exact content, but returns true only when the count is
        // exactly one.
        return blacksHelper.getWritableDatabase().delete("toastblacks",
                "content=?", new String[] { content }) == 1;
    }
    
    public static boolean deleteRecordById(int id) {
        initHelpers(PhoneApp.instance);
        return recordsHelper.getWritableDatabase().delete("toastrecords",
                "id = " + id, null) == 1;
    }
    
    public static boolean clearRecords() {
        initHelpers(PhoneApp.instance);
        return recordsHelper.getWritableDatabase().delete("toastrecords", "1=1",
                null) > 0;
    }

    public static Cursor queryBlacks() {
        initHelpers(PhoneApp.instance);
        // Newest first, by id.
        return blacksHelper.getReadableDatabase().query("toastblacks",
                        null, null, null, null, null,
                        "id desc");
    }
    
    public static Cursor queryRecords() {
        initHelpers(PhoneApp.instance);
        return recordsHelper.getReadableDatabase().query("toastrecords",
                        null, null, null, null, null,
                        "id desc");
    }
    
    public static void backupBlacks() {
        List<ToastBlackBean> beans = new ArrayList<>();
        Cursor cursor = queryBlacks();
        // Columns 1 and 2 are content and app; rows are visited newest first.
        while (cursor.moveToNext()) {
            String content = cursor.getString(1);
            String app = cursor.getString(2);
            ToastBlackBean bean = new ToastBlackBean(app, content);
            beans.add(bean);
        }
        // Saved as a JSON array under one key, overwriting any earlier backup.
        Config.getInstance().PString("toast_blacks_backup", JSON.toJSONString(beans));
    }

    public static void restoreBlacks() {
        // Cleared first so the result holds exactly the backed-up entries; a missing or empty
        // backup leaves the blacklist empty.
        clearBlacks();
        String json = Config.getInstance().GString("toast_blacks_backup", null);
        if (!TextUtils.isEmpty(json)) {
            List<ToastBlackBean> beans = JSON.parseArray(json, ToastBlackBean.class);
            for (ToastBlackBean bean : beans) {
                // Beans were built as (app, content) in backupBlacks, so getA supplies the app and
                // getC the content.
                addBlack(bean.getA(), bean.getC());
            }
        }
    }

}
