/*
 * Hashes text with MD5 from java.security and writes the digest out through toHex, two hex
 * characters per byte.
 */
package com.elvator.support;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes, as 32 upper-case hex digits (callers lower-case it where the
 * server wants that).
 */
public class Md5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String md5(String text) {
        if (text == null) {
            // A null text is hashed as the empty string, so md5(null) equals md5("").
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            return toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is reached only on a platform that
            // breaks that rule.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first. Masking with 0x0f undoes sign extension: byte 0xA7
            // (-89) gives (-89 >> 4) & 0x0f = 10, which is 'A', then -89 & 0x0f = 7, so the result
            // is "A7".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
