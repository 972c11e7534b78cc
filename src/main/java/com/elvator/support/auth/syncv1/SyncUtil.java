package com.elvator.support.auth.syncv1;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers for backup files: text packed with GZIP, and the working folders for one kind of data.
 */
public class SyncUtil {

    /**
     * The text in the given charset, GZIP-compressed; null when it cannot be packed.
     */
    public static byte[] compressToByte(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(text.getBytes(charset));
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The UTF-8 text packed by compressToByte; null when the data is not GZIP.
     */
    public static String uncompressToString(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The folder sync/name under the app's files folder, made when missing.
     */
    public static File syncDir(Context context, String name) {
        File dir = new File(new File(context.getFilesDir(), "sync"), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
