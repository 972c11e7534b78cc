/*
 * Stores downloads in one SQLite table and serves it through two address families, my_downloads
 * and all_downloads, each with a single-row form ending in an id. whereWithId turns a row address
 * into an extra "_id=?" condition that query, update and delete share. Insert fills defaults,
 * stamps the time, announces the new row and starts DownloadService. Update also starts the
 * service when it sets a row back to pending, so callers never start the service themselves.
 */
package com.elvator.market.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.market.download.DownloadUris;

/**
 * The market's table of downloads. Each row holds the address to fetch, the request headers,
 * where the file goes, the owner package, the progress and a status code (STATUS_*). A new row,
 * or a row set back to pending, starts DownloadService. Every change is announced on the row's
 * address under DownloadUris.CONTENT_URI.
 */
public class DownloadProvider extends ContentProvider {
    public static final String TABLE = "downloads";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    /** Where the file is to go: a file path, or a folder path ending with "/". */
    public static final String COLUMN_HINT = "hint";
    /** Path of the downloaded file. */
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_MIME_TYPE = "mimetype";
    /** Request headers as a JSON object. */
    public static final String COLUMN_HEADERS = "headers";
    public static final String COLUMN_PACKAGE = "notificationpackage";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_LAST_MODIFICATION = "lastmod";
    public static final String COLUMN_DELETED = "deleted";
    /** 0 for none; otherwise how InstallService installs the downloaded APK. */
    public static final String COLUMN_AUTO_INSTALL = "auto_install";

    /**
     * These are the internal codes; DownloadManagerHelper maps them to its public flag values.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    /** Statuses from 400 on are failures; these are the ones the service sets itself. */
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    public static final int MY_DOWNLOADS = 1;
    public static final int MY_DOWNLOADS_ID = 2;
    public static final int ALL_DOWNLOADS = 3;
    public static final int ALL_DOWNLOADS_ID = 4;

    /**
     * Both families accept a numeric id suffix, which whereWithId reads back with
     * getLastPathSegment.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(DownloadUris.AUTHORITY, "my_downloads", MY_DOWNLOADS);
        uriMatcher.addURI(DownloadUris.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
        uriMatcher.addURI(DownloadUris.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        uriMatcher.addURI(DownloadUris.AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // lastmod is filled by insert, while deleted and auto_install default to 0 when a row
            // does not set them.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_URI + " TEXT, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_DESCRIPTION + " TEXT, "
                    + COLUMN_HINT + " TEXT, "
                    + COLUMN_DATA + " TEXT, "
                    + COLUMN_MIME_TYPE + " TEXT, "
                    + COLUMN_HEADERS + " TEXT, "
                    + COLUMN_PACKAGE + " TEXT, "
                    + COLUMN_STATUS + " INTEGER, "
                    + COLUMN_TOTAL_BYTES + " INTEGER, "
                    + COLUMN_CURRENT_BYTES + " INTEGER, "
                    + COLUMN_LAST_MODIFICATION + " INTEGER, "
                    + COLUMN_DELETED + " INTEGER DEFAULT 0, "
                    + COLUMN_AUTO_INSTALL + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The row address under DownloadUris.CONTENT_URI.
     */
    public static Uri rowUri(long id) {
        return ContentUris.withAppendedId(DownloadUris.CONTENT_URI, id);
    }

    /**
     * Adds "_id=?" for a row address to the caller's selection.
     */
    private static String whereWithId(Uri uri, String selection, String[] selectionArgs, String[][] argsOut) {
        // Unknown addresses throw, so query, update and delete all reject them before touching the
        // database.
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown download address " + uri);
        }
        // argsOut lets the method return the selection arguments alongside the selection. For
        // example, the selection "status=?" with ["190"] on .../my_downloads/5 becomes "(status=?)
        // AND _id=?" with ["190","5"].
        argsOut[0] = selectionArgs;
        if (match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID) {
            String id = uri.getLastPathSegment();
            String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
            }
            args[args.length - 1] = id;
            argsOut[0] = args;
            // The caller's selection is wrapped in parentheses so an OR inside it cannot escape
            // the id condition.
            return TextUtils.isEmpty(selection) ? COLUMN_ID + "=?" : "(" + selection + ") AND " + COLUMN_ID + "=?";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[][] args = new String[1][];
        String where = whereWithId(uri, selection, selectionArgs, args);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where, args[0], null, null, sortOrder);
        // Watches CONTENT_URI with its descendants, so a change announced on any row address under
        // it reaches this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), DownloadUris.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Anything that is not a single-row address, including an unmatched one, is reported as a
        // directory type.
        int match = uriMatcher.match(uri);
        if (match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID) {
            return "vnd.android.cursor.item/download";
        }
        return "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Works on a copy so the defaults added below do not change the caller's values.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(COLUMN_STATUS)) {
            row.put(COLUMN_STATUS, STATUS_PENDING);
        }
        if (!row.containsKey(COLUMN_TOTAL_BYTES)) {
            row.put(COLUMN_TOTAL_BYTES, -1);
        }
        if (!row.containsKey(COLUMN_CURRENT_BYTES)) {
            row.put(COLUMN_CURRENT_BYTES, 0);
        }
        // Always overwritten with the current time, even if the caller supplied a value.
        row.put(COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri rowUri = rowUri(id);
        // The change is announced and the service started only after a successful insert; a failed
        // insert returns null with neither.
        getContext().getContentResolver().notifyChange(rowUri, null);
        startService();
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[][] args = new String[1][];
        String where = whereWithId(uri, selection, selectionArgs, args);
        int count = helper.getWritableDatabase().update(TABLE, values, where, args[0]);
        // An update that matches no row announces nothing and does not start the service, for
        // example resume on a row that is not paused.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            Integer status = values.getAsInteger(COLUMN_STATUS);
            // Only setting the status to pending starts the service; other updates, such as a
            // pause, only announce the change.
            if (status != null && status == STATUS_PENDING) {
                startService();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[][] args = new String[1][];
        String where = whereWithId(uri, selection, selectionArgs, args);
        int count = helper.getWritableDatabase().delete(TABLE, where, args[0]);
        // Deletion removes rows outright rather than setting the deleted column.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private void startService() {
        Context context = getContext();
        // Called after every new row and every return to pending; startService is called each
        // time, even if the service is already running.
        context.startService(new Intent(context, DownloadService.class));
    }
}
