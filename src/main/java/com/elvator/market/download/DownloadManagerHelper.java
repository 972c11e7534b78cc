/*
 * Wraps the download table behind DownloadUris for callers. Requests become provider rows through
 * their a(String) method, stamped with this helper's package b. A DownloadQuery is turned into a
 * parameterized selection, and the provider's rows are copied into a cursor with public column
 * names and public status values. Pause, resume and retry update one row address at a time, and
 * the provider itself starts the download service whenever a row is set back to pending.
 */
package com.elvator.market.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.elvator.common.ConfigManager;
import com.elvator.market.providers.downloads.DownloadProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The market's download manager, over DownloadProvider. Downloads are queued with enqueue and
 * read with query, whose cursor has the public columns (_id, title, description, uri,
 * media_type, total_size, bytes_so_far, local_uri, local_filename, last_modified_timestamp,
 * status, reason). Its status is one of STATUS_PENDING (1), STATUS_RUNNING (2), STATUS_PAUSED (4),
 * STATUS_SUCCESSFUL (8) and STATUS_FAILED (16).
 */
public class DownloadManagerHelper {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DESCENDING = 2;

    /** Key under which ConfigManager.saveDefaultPath keeps a package's download folder. */
    private static final String DEFAULT_PATH_KEY = "download_default_path_";

    /**
     * Fixes the column order of query's result cursor; the values in query's addRow must stay in
     * this same order.
     */
    private static final String[] COLUMNS = { "_id", "title", "description", "uri", "media_type", "total_size",
            "bytes_so_far", "local_uri", "local_filename", "last_modified_timestamp", "status", "reason" };

    /**
     * Which downloads a query returns.
     */
    public static class DownloadQuery {
        /**
         * A null ids array means no id filter, while an empty array yields "_id IN ()".
         */
        private long[] ids;
        private String packageName;
        private int statusFlags;
        private boolean onlyOwn;
        /**
         * By default results are newest first by last modification time.
         */
        private String orderColumn = DownloadProvider.COLUMN_LAST_MODIFICATION;
        private int orderDirection = ORDER_DESCENDING;

        public DownloadQuery setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }

        /**
         * Only the downloads queued by this package.
         */
        public DownloadQuery filterByPackage(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Only the downloads whose status is one of the flags (STATUS_* values or-ed together).
         */
        public DownloadQuery filterByStatus(int flags) {
            this.statusFlags = flags;
            return this;
        }

        /**
         * Only the downloads queued by the helper's own package.
         */
        public DownloadQuery setOnlyOwn(boolean onlyOwn) {
            this.onlyOwn = onlyOwn;
            return this;
        }

        /**
         * Sorts by a public column: last_modified_timestamp or total_size.
         */
        public DownloadQuery orderBy(String column, int direction) {
            // Any column other than total_size, including null or misspelled names, falls back to
            // sorting by last modification.
            if ("total_size".equals(column)) {
                orderColumn = DownloadProvider.COLUMN_TOTAL_BYTES;
            } else {
                orderColumn = DownloadProvider.COLUMN_LAST_MODIFICATION;
            }
            orderDirection = direction;
            return this;
        }
    }

    /**
     * A download to queue: the address, its title and where the file goes.
     */
    public static class DownloadRequestBase {
        final Uri uri;
        private String title;
        private String description;
        private String destination;

        public DownloadRequestBase(Uri uri) {
            this.uri = uri;
        }

        public DownloadRequestBase setTitle(String title) {
            this.title = title;
            return this;
        }

        public DownloadRequestBase setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Puts the file in the package's download folder: name is a file name, or a sub-folder
         * when it ends with "/" (the file then takes the name the server gives it).
         */
        public DownloadRequestBase setDestination(Context context, String name, String packageName) {
            String folder = getDefaultPath(context, packageName);
            // new File drops a trailing slash, so it is added back to mark a folder. For example,
            // with folder /storage/Download and name "apps/" the destination is
            // /storage/Download/apps/, and with "a.apk" it is /storage/Download/a.apk.
            destination = name.endsWith("/") ? new File(folder, name).getAbsolutePath() + "/"
                    : new File(folder, name).getAbsolutePath();
            return this;
        }

        /**
         * The provider row for this request, owned by packageName.
         */
        ContentValues a(String packageName) {
            // Title, description and destination may still be null here if their setters were
            // never called, and they are stored as nulls.
            ContentValues values = new ContentValues();
            values.put(DownloadProvider.COLUMN_URI, uri.toString());
            values.put(DownloadProvider.COLUMN_TITLE, title);
            values.put(DownloadProvider.COLUMN_DESCRIPTION, description);
            values.put(DownloadProvider.COLUMN_HINT, destination);
            values.put(DownloadProvider.COLUMN_PACKAGE, packageName);
            // The row is always created pending, so inserting it starts the download service.
            values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PENDING);
            return values;
        }
    }

    /**
     * A download request that also sends headers.
     */
    public static class DownloadRequest extends DownloadRequestBase {
        private final List<Pair<String, String>> headers;

        public DownloadRequest(Uri uri, List<Pair<String, String>> headers) {
            super(uri);
            // A null header list becomes empty, and the row then stores the JSON text "{}".
            this.headers = headers == null ? new ArrayList<Pair<String, String>>() : headers;
        }

        @Override
        ContentValues a(String packageName) {
            ContentValues values = super.a(packageName);
            JSONObject object = new JSONObject();
            for (Pair<String, String> header : headers) {
                // If the same header name appears twice, the later value replaces the earlier one
                // in the JSON object.
                object.put(header.first, header.second);
            }
            values.put(DownloadProvider.COLUMN_HEADERS, object.toJSONString());
            return values;
        }
    }

    // MarketHelper.enqueueDownload reads these two, and the requests' a(String), by name through
    // reflection.
    private final ContentResolver a;
    private final String b;
    /**
     * When set, this applies to every query, in addition to any query's own setOnlyOwn flag.
     */
    private boolean onlyOwn;

    public DownloadManagerHelper(ContentResolver resolver, String packageName) {
        this.a = resolver;
        this.b = packageName;
    }

    /**
     * Limits every query to the downloads of this helper's package.
     */
    public void setOnlyOwn(boolean onlyOwn) {
        this.onlyOwn = onlyOwn;
    }

    /**
     * The download folder of a package: the one saved for it in the download settings, or else
     * the public Download folder (this app's own one when all-files access is missing).
     */
    public static String getDefaultPath(Context context, String packageName) {
        // A non-empty saved path is returned as stored, with no check that the folder exists.
        String saved = ConfigManager.getInstance().getString(DEFAULT_PATH_KEY + packageName, null);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        File folder;
        // isExternalStorageManager exists only from Android R, so the version is tested first.
        // Without all-files access from R on, the app's own external Downloads folder is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // getExternalFilesDir returns null when external storage is unavailable, so the path
            // falls back to a Downloads folder in internal storage.
            if (folder == null) {
                folder = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
            }
        } else {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return folder.getAbsolutePath();
    }

    /**
     * Queues the request for this helper's package and returns its id, or -1.
     */
    public long enqueue(DownloadRequestBase request) {
        Uri row = a.insert(DownloadUris.CONTENT_URI, request.a(b));
        // The provider returns null when the database insert fails. Otherwise its last path
        // segment is the new row id.
        return row == null ? -1 : Long.parseLong(row.getLastPathSegment());
    }

    public Cursor query(DownloadQuery query) {
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (query.ids != null) {
            StringBuilder in = new StringBuilder();
            for (long id : query.ids) {
                // Builds one placeholder per id, giving "?,?,?" for three ids, with the ids passed
                // as arguments rather than written into the SQL text.
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(String.valueOf(id));
            }
            conditions.add(DownloadProvider.COLUMN_ID + " IN (" + in + ")");
        }
        if (query.packageName != null) {
            conditions.add(DownloadProvider.COLUMN_PACKAGE + "=?");
            args.add(query.packageName);
        }
        // If both package filters apply, both conditions are ANDed together, so differing packages
        // match no rows.
        if (onlyOwn || query.onlyOwn) {
            conditions.add(DownloadProvider.COLUMN_PACKAGE + "=?");
            args.add(b);
        }
        if (query.statusFlags != 0) {
            conditions.add(statusCondition(query.statusFlags));
        }
        // Rows marked deleted are always left out, whatever else the query asks for.
        conditions.add(DownloadProvider.COLUMN_DELETED + "=0");
        // Any direction other than ORDER_ASCENDING sorts descending.
        String order = query.orderColumn + (query.orderDirection == ORDER_ASCENDING ? " ASC" : " DESC");
        Cursor raw = a.query(DownloadUris.CONTENT_URI, null, TextUtils.join(" AND ", conditions),
                args.toArray(new String[0]), order);
        if (raw == null) {
            return null;
        }
        // The result is a copy made here from the provider cursor, which is then closed. It does
        // not update when rows change, so callers must query again to see progress.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        try {
            while (raw.moveToNext()) {
                String data = raw.getString(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_DATA));
                int status = raw.getInt(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_STATUS));
                cursor.addRow(new Object[] {
                        raw.getLong(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_ID)),
                        raw.getString(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_TITLE)),
                        raw.getString(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_DESCRIPTION)),
                        raw.getString(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_URI)),
                        raw.getString(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_MIME_TYPE)),
                        raw.getLong(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_TOTAL_BYTES)),
                        raw.getLong(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_CURRENT_BYTES)),
                        data == null ? null : Uri.fromFile(new File(data)).toString(),
                        data,
                        raw.getLong(raw.getColumnIndexOrThrow(DownloadProvider.COLUMN_LAST_MODIFICATION)),
                        publicStatus(status),
                        reason(status) });
            }
        } finally {
            raw.close();
        }
        return cursor;
    }

    /**
     * Maps public flag bits to internal status codes. For example, flags 17 (STATUS_PENDING |
     * STATUS_FAILED) give "(status=190 OR status>=400)". Flags with none of the five bits give
     * "0", which matches no row.
     */
    private static String statusCondition(int flags) {
        List<String> parts = new ArrayList<>();
        if ((flags & STATUS_PENDING) != 0) {
            parts.add(DownloadProvider.COLUMN_STATUS + "=" + DownloadProvider.STATUS_PENDING);
        }
        if ((flags & STATUS_RUNNING) != 0) {
            parts.add(DownloadProvider.COLUMN_STATUS + "=" + DownloadProvider.STATUS_RUNNING);
        }
        if ((flags & STATUS_PAUSED) != 0) {
            parts.add(DownloadProvider.COLUMN_STATUS + "=" + DownloadProvider.STATUS_PAUSED);
        }
        if ((flags & STATUS_SUCCESSFUL) != 0) {
            parts.add(DownloadProvider.COLUMN_STATUS + "=" + DownloadProvider.STATUS_SUCCESS);
        }
        if ((flags & STATUS_FAILED) != 0) {
            parts.add(DownloadProvider.COLUMN_STATUS + ">=400");
        }
        return parts.isEmpty() ? "0" : "(" + TextUtils.join(" OR ", parts) + ")";
    }

    private static int publicStatus(int status) {
        switch (status) {
            case DownloadProvider.STATUS_PENDING:
                return STATUS_PENDING;
            case DownloadProvider.STATUS_RUNNING:
                return STATUS_RUNNING;
            case DownloadProvider.STATUS_PAUSED:
                return STATUS_PAUSED;
            case DownloadProvider.STATUS_SUCCESS:
                return STATUS_SUCCESSFUL;
            default:
                // Unknown codes below 400, such as 195, are reported as pending, and any code from
                // 400 up is reported as failed.
                return status >= 400 ? STATUS_FAILED : STATUS_PENDING;
        }
    }

    /**
     * For a failed download its status code; 0 otherwise.
     */
    private static int reason(int status) {
        return status >= 400 ? status : 0;
    }

    private int update(long[] ids, ContentValues values, String extraCondition) {
        int count = 0;
        for (long id : ids) {
            // Each id is updated through its own row address, so the provider adds "_id=?" to
            // extraCondition and may start the service once for each row set to pending.
            count += a.update(DownloadProvider.rowUri(id), values, extraCondition, null);
        }
        return count;
    }

    /**
     * Deletes the download records (not the files); a running download stops.
     */
    public int removeDownloads(long[] ids) {
        int count = 0;
        for (long id : ids) {
            // Deletes through each row address and adds up how many rows went away; ids with no
            // row contribute 0.
            count += a.delete(DownloadProvider.rowUri(id), null, null);
        }
        return count;
    }

    public void pause(long[] ids) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PAUSED);
        // Only pending or running rows become paused; paused, finished and failed rows are left
        // alone.
        update(ids, values, DownloadProvider.COLUMN_STATUS + " IN (" + DownloadProvider.STATUS_PENDING + ","
                + DownloadProvider.STATUS_RUNNING + ")");
    }

    public void resume(long id) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PENDING);
        // Only a paused row is set back to pending, and that update is what restarts the download
        // service.
        update(new long[] { id }, values, DownloadProvider.COLUMN_STATUS + "=" + DownloadProvider.STATUS_PAUSED);
    }

    /**
     * Downloads again from the start, whatever the state of the downloads.
     */
    public void retry(long[] ids) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PENDING);
        // Resets progress to the same defaults a new row gets in insert, and clears the data path
        // so the file path is decided again.
        values.put(DownloadProvider.COLUMN_CURRENT_BYTES, 0);
        values.put(DownloadProvider.COLUMN_TOTAL_BYTES, -1);
        values.putNull(DownloadProvider.COLUMN_DATA);
        update(ids, values, null);
    }

    /**
     * Deletes the records of the package's pending, running and paused downloads.
     */
    public void removeRunning(String packageName) {
        removeWhere(packageName, DownloadProvider.COLUMN_STATUS + " IN (" + DownloadProvider.STATUS_PENDING + ","
                + DownloadProvider.STATUS_RUNNING + "," + DownloadProvider.STATUS_PAUSED + ")");
    }

    public void removeFailed(String packageName) {
        removeWhere(packageName, DownloadProvider.COLUMN_STATUS + ">=400");
    }

    public void removeSuccessful(String packageName) {
        removeWhere(packageName, DownloadProvider.COLUMN_STATUS + "=" + DownloadProvider.STATUS_SUCCESS);
    }

    private void removeWhere(String packageName, String statusCondition) {
        // Goes through the table address without a row id, so the provider applies exactly this
        // selection, with packageName as its single argument.
        a.delete(DownloadUris.CONTENT_URI, DownloadProvider.COLUMN_PACKAGE + "=? AND " + statusCondition,
                new String[] { packageName });
    }
}
