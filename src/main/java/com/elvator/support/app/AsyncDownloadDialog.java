/*
 * Reuses AsyncPostDialog's connect to POST the fields, then streams the reply into a temporary
 * file in the app's cache folder. The percent is updated as bytes arrive whenever the length is
 * known. After the connection closes, handleDownload runs on the same background thread, and the
 * code it returns is the dialog's result. The file reaches onSuccess through a shared one-element
 * array.
 */
package com.elvator.support.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Posts the fields set with setHeader to a URL and saves the reply to a new file in the cache
 * folder, showing the percent received. The file goes to the task's handleDownload off the main
 * thread; the code it returns decides, on the main thread, between onSuccess(file) (200) and
 * onFail (any other code). A failed connection or a reply other than HTTP 200 also leads to
 * onFail.
 */
public class AsyncDownloadDialog extends AsyncPostDialog {

    public static abstract class DefaultAsyncDownloadTask {
        /**
         * Works on the saved file off the main thread; the default accepts it as it is.
         */
        public int handleDownload(File saveFile) {
            return 200;
        }

        public abstract boolean onSuccess(File saveFile);

        public abstract boolean onFail();
    }

    public AsyncDownloadDialog(Context context, String title, String actionName) {
        super(context, title, actionName);
        // A horizontal bar from 0 to 100 receives the percent values from save.
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
    }

    /**
     * ext is the saved file's extension, without the dot.
     */
    public void download(final String url, final String ext, final DefaultAsyncDownloadTask task) {
        // The file is written by the background code and read later in onSuccess on the main
        // thread; a one-element array gives both anonymous methods a final holder for it.
        final File[] saved = new File[1];
        open(actionName, new IAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                HttpURLConnection connection = null;
                try {
                    connection = connect(url, true);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // A non-200 reply is returned as the result without creating a file, so
                        // onSuccess is not called.
                        return code;
                    }
                    saved[0] = File.createTempFile("download", "." + ext, getContext().getCacheDir());
                    // getContentLength is -1 when the server sends no length; save then copies
                    // without reporting any percent.
                    save(connection.getInputStream(), connection.getContentLength(), saved[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs after the connection is closed and still off the main thread; returning
                // anything other than 200 sends the download to onFail.
                return task.handleDownload(saved[0]);
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public boolean onSuccess() {
                return task.onSuccess(saved[0]);
            }

            @Override
            public boolean onFail(int result) {
                // The result code is not passed on to the task.
                return task.onFail();
            }
        });
    }

    private void save(InputStream in, int length, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        long received = 0;
        int percent = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                // Example: with length 2000 and received 500, 500 * 100 / 2000 = 25. The long
                // arithmetic keeps received * 100 from overflowing on large files. A new value is
                // posted only when the percent changes.
                if (length > 0 && received * 100 / length != percent) {
                    percent = (int) (received * 100 / length);
                    setPercent(percent);
                }
            }
        } finally {
            out.close();
            // The reply stream is closed here too, so callers need not close it.
            in.close();
        }
    }
}
