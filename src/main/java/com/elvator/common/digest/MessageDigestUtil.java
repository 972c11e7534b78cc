/*
 * Hashes a file by streaming it through java.security.MessageDigest and writes the result as hex.
 * The static digest does the work, and an instance only remembers a path for getMd5.
 */
package com.elvator.common.digest;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of a file, as lower-case hex.
 */
public class MessageDigestUtil {

    private final String path;

    private MessageDigestUtil(String path) {
        this.path = path;
    }

    public static MessageDigestUtil create(Context context, String path) {
        return new MessageDigestUtil(path);
    }

    /**
     * The file's MD5, or null when it cannot be read.
     */
    public String getMd5() {
        return digest(path, "MD5");
    }

    public static String digest(String path, String algorithm) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(path);
            // Reading in 8 KB chunks keeps memory flat whatever the file's size.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and a close error is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low, each as a lower-case digit: byte 0x3A gives
            // "3a" and byte -1 gives "ff", so the output is always twice the input length.
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }
}
