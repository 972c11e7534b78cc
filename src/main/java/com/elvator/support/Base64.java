/*
 * Decodes Base64 text to bytes through android.util.Base64.
 */
package com.elvator.support;

/**
 * Base64 text as the server sends it (standard alphabet, padding and line breaks allowed).
 */
public class Base64 {

    /**
     * Returns the decoded bytes, or an empty array for null or empty input.
     */
    public static byte[] decode(String base64) {
        if (base64 == null || base64.length() == 0) {
            return new byte[0];
        }
        // The DEFAULT flag accepts padding and line breaks; malformed input makes
        // android.util.Base64 throw IllegalArgumentException.
        return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
    }
}
