package com.elvator.support.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. Headers, timeouts and form fields are collected first;
 * the request goes out on the first call that needs the answer (ok, code, body, stream or
 * buffer). Form fields are sent url-encoded as the body of a POST. Network failures surface as
 * the unchecked HttpRequestException.
 */
public class HttpRequest {

    public static class HttpRequestException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public HttpRequestException(IOException cause) {
            super(cause);
        }

        @Override
        public synchronized IOException getCause() {
            return (IOException) super.getCause();
        }
    }

    private static final String CHARSET = "UTF-8";

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final StringBuilder form = new StringBuilder();
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    private HttpURLConnection connection;
    private int code = -1;

    private HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public HttpRequest connectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpRequest readTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    public HttpRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest form(String name, String value) {
        try {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name, CHARSET)).append('=');
            if (value != null) {
                form.append(URLEncoder.encode(value, CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    public HttpRequest form(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            form(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * Sends the request when it has not gone out yet and returns the status code.
     */
    public int code() {
        send();
        return code;
    }

    /**
     * True when the server answered 200.
     */
    public boolean ok() {
        return code() == HttpURLConnection.HTTP_OK;
    }

    /**
     * The response body (or the error body for a failed status) as a stream.
     */
    public InputStream stream() {
        send();
        try {
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in != null ? in : new java.io.ByteArrayInputStream(new byte[0]);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public BufferedInputStream buffer() {
        return new BufferedInputStream(stream(), 8192);
    }

    /**
     * The whole response body as text, in the charset the server names (UTF-8 when none).
     */
    public String body() {
        InputStream in = buffer();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString(responseCharset());
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String responseCharset() {
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String charset = part.substring(8).replace("\"", "").trim();
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return CHARSET;
    }

    private synchronized void send() {
        if (connection != null) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if ("POST".equals(method) && form.length() > 0) {
                byte[] body = form.toString().getBytes(CHARSET);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            code = conn.getResponseCode();
            connection = conn;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }
}
