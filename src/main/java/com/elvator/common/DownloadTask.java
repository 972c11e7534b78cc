/*
 * Streams an HTTP resource into a file on the calling thread and reports to an optional Handler.
 * run first creates the target directory, then opens the connection with fixed timeouts and
 * rejects any status other than 200. It copies the body in 8 KiB chunks while turning the byte
 * count into a percentage, and sends the done message only after the file is flushed and closed.
 * Any IOException on the way deletes the target file and sends the failure message with the
 * exception text; the finally block then releases the streams and the connection.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into a directory, on the calling thread. The handler is told the progress
 * (message 2, arg1 the percentage, in steps of ten), the end (message 1) or the failure (message
 * 3, obj the reason).
 */
public class DownloadTask implements Runnable {

    private static final int MSG_DONE = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_FAILED = 3;

    private final String url;
    private final String directory;
    private final String fileName;
    private final Handler handler;
    private final long expectedLength;

    /**
     * @param expectedLength the file's size when known, -1 to take the size the server gives
     */
    public DownloadTask(String url, String directory, String fileName, Handler handler, long expectedLength) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.handler = handler;
        this.expectedLength = expectedLength;
    }

    @Override
    public void run() {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // A positive expectedLength wins over the server's value. getContentLength gives -1
            // when the server sends no length; total then stays at or below zero and no progress
            // messages are sent at all.
            long total = expectedLength > 0 ? expectedLength : connection.getContentLength();
            in = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long done = 0;
            int reported = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Worked example: total 1000 and done 350 give percent 35, which is at least 0
                    // + 10, so reported becomes 30 and is sent; the next report needs 40 or more.
                    // A chunk that jumps several steps is reported once, rounded down to its
                    // multiple of ten. 100 is never sent as progress, because completion is the
                    // done message.
                    int percent = (int) (done * 100 / total);
                    if (percent >= reported + 10 && percent < 100) {
                        reported = percent - percent % 10;
                        send(Message.obtain(handler, MSG_PROGRESS, reported, 0));
                    }
                }
            }
            out.flush();
            out.close();
            // Clearing out keeps the finally block from closing the stream a second time.
            out = null;
            send(Message.obtain(handler, MSG_DONE));
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is removed, so a failed download leaves no truncated file under the
            // final name.
            target.delete();
            send(Message.obtain(handler, MSG_FAILED, e.toString()));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Messages are only sent when a handler was given; without one the task downloads silently.
     */
    private void send(Message msg) {
        if (handler != null) {
            msg.sendToTarget();
        }
    }
}
