/*
 * Builds a URL-encoded form from the fields in the order they were set. connect sends it as a POST
 * body or appends it to a GET query, and the subclass reuses connect. The reply is read fully as
 * UTF-8 text before handleResponse sees it, and its returned code goes to AsyncTaskDialog, which
 * picks onSuccess or onFail on the main thread.
 */
package com.elvator.support.app;

import android.content.Context;

import com.elvator.support.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the fields set with setHeader to a URL while showing progress, as a form POST (request) or
 * as query parameters of a GET (requestGet). The reply text goes to the task's handleResponse off
 * the main thread; the code it returns decides, on the main thread, between onSuccess (200) and
 * onFail (any other code). A failed connection, a reply other than HTTP 200, or an exception from
 * handleResponse also leads to onFail. When onSuccess or onFail returns false, the dialog speaks
 * the action name followed by "success" or "failed".
 */
public class AsyncPostDialog extends AsyncTaskDialog {

    /**
     * handleResponse returns the result code, where 200 means success; it runs off the main
     * thread.
     */
    public interface IAsyncPostTask {
        int handleResponse(String response) throws Exception;

        boolean onFail();

        boolean onSuccess();
    }

    /**
     * Milliseconds: up to 10 seconds to connect and up to 20 seconds waiting on each read.
     */
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 20000;

    /**
     * Package-private so that AsyncDownloadDialog can pass it to open.
     */
    final String actionName;
    /**
     * Insertion order sets the form order; setting a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public AsyncPostDialog(Context context, String title, String actionName) {
        super(context, title, actionName + context.getString(R.string.please_wait));
        this.actionName = actionName;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The fields set so far, in the order they were first set.
     */
    public Map<String, String> getHeaders() {
        // The live map is returned, not a copy, so changes made through it affect the next
        // request.
        return headers;
    }

    public void request(String url, IAsyncPostTask task) {
        send(url, true, task);
    }

    public void requestGet(String url, IAsyncPostTask task) {
        send(url, false, task);
    }

    private void send(final String url, final boolean post, final IAsyncPostTask task) {
        open(actionName, new IAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                String response;
                HttpURLConnection connection = null;
                try {
                    connection = connect(url, post);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // A non-200 status is returned as the result, but onFail below never sees
                        // the code.
                        return code;
                    }
                    // The whole reply is read before the finally block disconnects.
                    response = readText(connection.getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                try {
                    // Runs after the connection is closed. Any exception it throws becomes result
                    // -1, which leads to onFail.
                    return task.handleResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public boolean onSuccess() {
                return task.onSuccess();
            }

            @Override
            public boolean onFail(int result) {
                return task.onFail();
            }
        });
    }

    /**
     * Opens the connection and, for a POST, writes the form; the caller reads the reply.
     */
    HttpURLConnection connect(String url, boolean post) throws IOException {
        // The form is rebuilt on every call, so it reflects the fields as they are when the
        // request starts.
        String form = encodeForm();
        if (!post && !form.isEmpty()) {
            // Example: url "host/a.do?x=1" with the field id=7 becomes "host/a.do?x=1&id=7";
            // without '?' it would be "host/a.do?id=7".
            url = url + (url.indexOf('?') < 0 ? '?' : '&') + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (post) {
            // Method, output flag, headers and the fixed length must all be set before
            // getOutputStream, which starts the connection. The fixed length sends Content-Length
            // instead of buffering the body.
            byte[] body = form.getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private String encodeForm() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : headers.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder gives form encoding, with a space as '+': {name="a b", k=null} becomes
            // "name=a+b&k=".
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=');
            if (field.getValue() != null) {
                form.append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The reply is always decoded as UTF-8, whatever charset the server declares.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
