/*
 * Works through the rows the provider marks pending, lowest id first, on one worker thread started
 * by onStartCommand, and stops the service once a pass ends with no new start request. For each
 * row it reads the fields, marks the row running, and fetches the address with the row's stored
 * headers. A JSON answer is followed to the real file. The body is then streamed to a target file
 * while progress is written back. The row status is the channel shared with other components: a
 * pause or delete made elsewhere ends the copy at its next check, and the worker only overwrites a
 * status that is still running.
 */
package com.elvator.market.providers.downloads;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elvator.market.InstallService;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.market.download.DownloadUris;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Runs the pending downloads of DownloadProvider one after another on a worker thread, then
 * stops. Progress goes into the row as it arrives. A row that is paused or deleted meanwhile
 * stops its download. When a download ends well the row gets the file's path,
 * "com.elvator.action.DOWNLOAD_COMPLETE" is broadcast to this app with the id in
 * "extra_download_id", and a row marked for installation goes to InstallService. The market
 * server may answer a download address with {"success":true,"path":...} instead of the file; the
 * file is then fetched from that path.
 */
public class DownloadService extends Service {
    /**
     * setPackage in download limits this broadcast to receivers in this app.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.elvator.action.DOWNLOAD_COMPLETE";

    /**
     * Static and volatile so isRunning can be read from any thread without a service instance. It
     * is set in onCreate and cleared in onDestroy, so it covers the life of the service object,
     * not only the time a download is in progress.
     */
    private static volatile boolean running;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * worker and rescan are read and written only under this service's monitor. rescan records
     * that a start command arrived, so a request made while a pass is under way leads to one more
     * pass instead of a stop.
     */
    private Thread worker;
    private boolean rescan;

    /**
     * True while the service is working through downloads.
     */
    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // rescan is set under the lock before worker is checked, so a start cannot be lost in
            // a race with the worker's exit. Either the worker still sees rescan and loops, or it
            // has already cleared worker and a new thread is started here.
            rescan = true;
            if (worker == null) {
                worker = new Thread(this::work, "DownloadService");
                worker.start();
            }
        }
        // Not sticky: if the process is killed the system does not restart the service, and rows
        // stay pending in the provider until the next start.
        return START_NOT_STICKY;
    }

    private void work() {
        while (true) {
            synchronized (this) {
                if (!rescan) {
                    worker = null;
                    // worker is cleared under the lock before stopSelf is posted, because stopSelf
                    // has to run on the main thread.
                    mainHandler.post(this::stopSelf);
                    return;
                }
                rescan = false;
            }
            long id;
            // The pending query is repeated after each download, so rows added during a pass are
            // also taken, in id order.
            while ((id = nextPending()) != -1) {
                download(id);
            }
        }
    }

    private long nextPending() {
        // Only the id column of the pending rows is asked for, sorted ascending, and only the
        // first row is read.
        Cursor cursor = getContentResolver().query(DownloadUris.CONTENT_URI, new String[] { DownloadProvider.COLUMN_ID },
                DownloadProvider.COLUMN_STATUS + "=?", new String[] { String.valueOf(DownloadProvider.STATUS_PENDING) },
                DownloadProvider.COLUMN_ID + " ASC");
        // A null cursor from the resolver counts as nothing pending, which ends the pass.
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The row's status, or -1 when the row is gone.
     */
    private int currentStatus(Uri row) {
        // -1 comes back both for a null cursor and for no matching row; callers read it as
        // deleted.
        Cursor cursor = getContentResolver().query(row, new String[] { DownloadProvider.COLUMN_STATUS }, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private void setStatus(Uri row, int status) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, status);
        // Every status change also stamps the modification time.
        values.put(DownloadProvider.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        getContentResolver().update(row, values, null, null);
    }

    private void download(long id) {
        Uri row = DownloadProvider.rowUri(id);
        String address;
        String title;
        String hint;
        String headers;
        String owner;
        int autoInstall;
        // getColumnIndexOrThrow below throws IllegalArgumentException when a column is missing,
        // and that exception is not caught in this method.
        Cursor cursor = getContentResolver().query(row, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            address = cursor.getString(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_URI));
            title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_TITLE));
            hint = cursor.getString(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_HINT));
            headers = cursor.getString(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_HEADERS));
            owner = cursor.getString(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_PACKAGE));
            autoInstall = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadProvider.COLUMN_AUTO_INSTALL));
        } finally {
            cursor.close();
        }

        // The row is marked running before any network work. The checks in copy and in the catch
        // block act only while the status is still running, so a pause or delete written after
        // this point takes precedence.
        setStatus(row, DownloadProvider.STATUS_RUNNING);
        File target = null;
        HttpURLConnection connection = null;
        try {
            connection = open(address, headers);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // An error code of 400 or more is stored as the status itself, for example 404.
                // Any other code that is not 200, for example 204, becomes STATUS_HTTP_DATA_ERROR.
                setStatus(row, code >= 400 ? code : DownloadProvider.STATUS_HTTP_DATA_ERROR);
                return;
            }
            String type = connection.getContentType();
            // Matches any JSON content type, for example "application/json; charset=utf-8".
            if (type != null && type.contains("json")) {
                // The server named where the file is instead of sending it.
                String path = readPath(connection);
                // The first connection is closed here because the variable is reassigned below;
                // the finally block then closes only the second one.
                connection.disconnect();
                if (TextUtils.isEmpty(path)) {
                    setStatus(row, DownloadProvider.STATUS_HTTP_DATA_ERROR);
                    return;
                }
                address = new URL(new URL(address), path).toString();
                connection = open(address, headers);
                // The second answer is not checked for JSON again, and any non-200 code here
                // becomes a data error rather than keeping the HTTP code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    setStatus(row, DownloadProvider.STATUS_HTTP_DATA_ERROR);
                    return;
                }
                type = connection.getContentType();
            }

            target = targetFile(hint, owner, title, address, connection.getHeaderField("Content-Disposition"));
            // getContentLength is -1 when the server sends no length. The -1 is stored as is and
            // later replaced by the real size when the download succeeds.
            long total = connection.getContentLength();
            ContentValues start = new ContentValues();
            start.put(DownloadProvider.COLUMN_TOTAL_BYTES, total);
            start.put(DownloadProvider.COLUMN_CURRENT_BYTES, 0);
            getContentResolver().update(row, start, null, null);

            // copy returns false only after it has seen a status other than running.
            if (!copy(connection.getInputStream(), target, row)) {
                // Paused or deleted meanwhile: a deleted download leaves no partial file.
                if (currentStatus(row) == -1) {
                    target.delete();
                }
                return;
            }

            ContentValues done = new ContentValues();
            done.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_SUCCESS);
            done.put(DownloadProvider.COLUMN_DATA, target.getAbsolutePath());
            // Both byte counts are set to the size actually written, which also corrects a -1
            // total.
            done.put(DownloadProvider.COLUMN_CURRENT_BYTES, target.length());
            done.put(DownloadProvider.COLUMN_TOTAL_BYTES, target.length());
            done.put(DownloadProvider.COLUMN_MIME_TYPE, mimeType(target, type));
            done.put(DownloadProvider.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
            getContentResolver().update(row, done, null, null);

            Intent complete = new Intent(ACTION_DOWNLOAD_COMPLETE);
            complete.setPackage(getPackageName());
            complete.putExtra("extra_download_id", id);
            sendBroadcast(complete);
            if (autoInstall != 0) {
                InstallService.startInstall(this, id);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            if (currentStatus(row) == DownloadProvider.STATUS_RUNNING) {
                setStatus(row, target == null ? DownloadProvider.STATUS_HTTP_DATA_ERROR : DownloadProvider.STATUS_FILE_ERROR);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String address, String headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // The timeouts are 15 s to connect and 30 s for each read; they do not limit the length of
        // the whole download.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        if (!TextUtils.isEmpty(headers)) {
            // Headers are stored as a JSON object, for example {"Cookie":"a=b"}. Each non-null
            // value is sent using its toString, and null values are skipped. Malformed JSON throws
            // a JSONException, which download catches.
            JSONObject object = JSON.parseObject(headers);
            if (object != null) {
                for (Map.Entry<String, Object> header : object.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue().toString());
                    }
                }
            }
        }
        return connection;
    }

    private static String readPath(HttpURLConnection connection) throws IOException {
        // The whole body is read into memory and decoded as UTF-8.
        InputStream in = connection.getInputStream();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        JSONObject answer = JSON.parseObject(new String(bytes.toByteArray(), "UTF-8"));
        // A missing "success" key reads as false. Both that case and a missing path lead download
        // to record a data error.
        if (answer == null || !answer.getBooleanValue("success")) {
            return null;
        }
        return answer.getString("path");
    }

    /**
     * The file to write: the row's hint when it names a file; otherwise, in the hint's folder (or
     * the owner's download folder), the name the server gives, the last part of the address or
     * the title.
     */
    private File targetFile(String hint, String owner, String title, String address, String disposition) {
        // A hint ending in "/" names a folder. "/sdcard/apps/" becomes the folder, while
        // "/sdcard/apps/a.apk" is used as the file itself.
        if (!TextUtils.isEmpty(hint) && !hint.endsWith("/")) {
            return new File(hint);
        }
        File folder = TextUtils.isEmpty(hint)
                ? new File(DownloadManagerHelper.getDefaultPath(this, owner == null ? getPackageName() : owner))
                : new File(hint);
        String name = null;
        if (disposition != null) {
            int at = disposition.indexOf("filename=");
            if (at >= 0) {
                // For `attachment; filename="app%20v2.apk"` the text after "filename=" has its
                // quotes removed, giving app%20v2.apk, and decoding gives "app v2.apk". Anything
                // after a ';' is dropped first.
                name = disposition.substring(at + 9).replace("\"", "").trim();
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                try {
                    // URLDecoder also turns '+' into a space. If decoding fails, the undecoded
                    // name is kept.
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (Exception ignored) {
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            String last = Uri.parse(address).getLastPathSegment();
            // The last segment of the address is used only if it has a dot and does not end in
            // ".do". ".../app.apk" gives app.apk, while ".../get.do" falls back to the title.
            name = (last != null && last.contains(".") && !last.endsWith(".do")) ? last : title;
        }
        if (TextUtils.isEmpty(name)) {
            // When there is no header name, no usable segment and no title, a name based on the
            // current time is used.
            name = "download" + System.currentTimeMillis();
        }
        // Replacing '/' keeps a header or title name a single file name inside folder.
        return new File(folder, name.replace('/', '_'));
    }

    /**
     * Writes the stream to the file, putting the progress into the row about twice a second.
     * Returns false when the row was paused or deleted meanwhile.
     */
    private boolean copy(InputStream in, File target, Uri row) throws IOException {
        // The file is opened without append, so a download that runs again starts from zero bytes.
        OutputStream out = FileWriteHelper.getOutputStream(this, target);
        long received = 0;
        long lastReport = SystemClock.elapsedRealtime();
        try {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                long now = SystemClock.elapsedRealtime();
                // The status check and the progress write happen at most once every 500 ms. A
                // pause is therefore noticed within about half a second plus the time of one read.
                if (now - lastReport >= 500) {
                    lastReport = now;
                    if (currentStatus(row) != DownloadProvider.STATUS_RUNNING) {
                        return false;
                    }
                    ContentValues progress = new ContentValues();
                    progress.put(DownloadProvider.COLUMN_CURRENT_BYTES, received);
                    getContentResolver().update(row, progress, null, null);
                }
            }
        } finally {
            // Both streams are closed on every exit, including an early return for a pause.
            out.close();
            in.close();
        }
        // This last check catches a pause or delete made during the final interval, after the last
        // throttled check.
        return currentStatus(row) == DownloadProvider.STATUS_RUNNING;
    }

    private static String mimeType(File file, String contentType) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // The extension is lower-cased before lookup, so "A.APK" and "a.apk" give the same
            // type. Without a known extension, the server's content type is returned, which may
            // include parameters or be null.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return contentType;
    }
}
