/*
 * Hashes a password with Md5.md5 and lower-cases the hex, turning null or empty input
 * (TextUtils.isEmpty) into an empty string instead of a hash.
 */
package com.elvator.common.util;

import android.text.TextUtils;

import com.elvator.support.Md5;

/**
 * The form in which a password is kept in the system account and sent to the cloud: its MD5 as
 * lower-case hex; an empty password stays empty.
 */
public class PasswordEncoder {

    public static String encode(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        return Md5.md5(password).toLowerCase();
    }
}
