/*
 * Builds the string to sign from the request's fields and the app's package name, then returns its
 * lower-case MD5.
 */
package com.elvator.support;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a cloud request: the MD5 of the request's fields in key order ("k=v" joined by "&",
 * secret_key itself left out) followed by the calling app's package name. Callers set every
 * other field, including the "temp" time stamp, before asking for the key.
 */
public class SecretUtil {

    public static String getSecrectKey(Context context, Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            // The TreeMap copy sorts keys in String order, so insertion order does not matter:
            // {b=2, a=1} becomes "a=1&b=2".
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet()) {
                if ("secret_key".equals(entry.getKey())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value contributes "key=" with nothing after the equals sign.
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The package name is appended with no separator, directly after the last value.
        sb.append(context.getPackageName());
        return Md5.md5(sb.toString()).toLowerCase();
    }
}
