/*
 * Builds one multipart POST per image and returns the raw reply text for the caller to parse. Each
 * call opens its own connection, so the shared general instance keeps no state between calls.
 */
package com.elvator.ai.ocr;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.settings.bean.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Client of the OCR server's text recognition. An image file goes out as a multipart request (a
 * "message" part that describes the request and a "file" part with the image); the answer is the
 * recognition JSON (see com.elvator.ai.naver.bean.GeneralResponse). The OCR user's token, when
 * one is signed in, goes with the request; the server decides whether to serve it.
 */
public class OcrClient {

    /**
     * Recognition of all text in an image.
     */
    public static final OcrClient general = new OcrClient("general");

    /**
     * Appended as it is to the server base, so the base must end with a slash: the default base
     * plus "general" ends in "/dmocr/general".
     */
    private final String path;

    OcrClient(String path) {
        this.path = path;
    }

    /**
     * Base address of the OCR server; the system property com.elvator.ocr.server points it
     * elsewhere.
     */
    public static String getServer() {
        return System.getProperty("com.elvator.ocr.server", "http://ocr.example:8080/dmocr/");
    }

    /**
     * Sends the JPEG at imagePath and returns the server's answer. Blocks; call it off the main
     * thread. An answer other than HTTP 200 is an IOException.
     */
    public String recognize(String imagePath) throws IOException {
        File image = new File(imagePath);
        JSONObject imageInfo = new JSONObject();
        // The format is always declared as jpg, whatever the file holds.
        imageInfo.put("format", "jpg");
        imageInfo.put("name", image.getName());
        JSONArray images = new JSONArray();
        images.add(imageInfo);
        JSONObject message = new JSONObject();
        message.put("version", "V2");
        message.put("requestId", UUID.randomUUID().toString());
        message.put("timestamp", System.currentTimeMillis());
        message.put("images", images);

        // The boundary is four dashes and a UUID's 32 hex digits, new for each request, so it is
        // unlikely to occur in the image bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(getServer() + path).openConnection();
        try {
            // Allows 10 s to connect and 30 s for each read; running out shows up as an
            // IOException from recognize.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Without a signed-in user the token header is left out and the request still goes
            // out.
            User user = User.parseUser();
            if (user != null && user.hasLogin()) {
                connection.setRequestProperty("token", user.getLastToken());
            }
            OutputStream out = connection.getOutputStream();
            // The message part comes first and the file part second, each opened by two dashes and
            // the boundary.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"message\"\r\n\r\n"
                    + message.toJSONString() + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + image.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The image is copied in 8 KB chunks rather than read whole, and its stream is closed
            // even when a write fails.
            InputStream in = new FileInputStream(image);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The closing delimiter is the boundary with two dashes on both sides, after the CRLF
            // that ends the image bytes.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();

            // Reading the status finishes the request; an IOException here or earlier leaves
            // recognize through the finally below, which disconnects.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("OCR server answered " + code);
            }
            InputStream reply = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = reply.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            reply.close();
            // The whole reply is held in memory and decoded as UTF-8, whatever charset the server
            // names.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
