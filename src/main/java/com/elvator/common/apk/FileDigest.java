/*
 * Computes the file's MD5 through MessageDigestUtil and turns its null failure result into an
 * empty string, so callers need no null check.
 */
package com.elvator.common.apk;

import com.elvator.common.digest.MessageDigestUtil;

/**
 * The hash that the download server gives for a file: its MD5 as lower-case hex.
 */
public class FileDigest {

    /**
     * The MD5 of the file at path, or "" when it cannot be read.
     */
    public static String compute(String path) {
        String md5 = MessageDigestUtil.digest(path, "MD5");
        return md5 != null ? md5 : "";
    }
}
