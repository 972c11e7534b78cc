/*
 * Thin wrappers over android.util.Log that fill in a fixed tag for the one-argument form.
 */
package com.elvator.support;

/**
 * Debug log of the support library. The one-argument forms log under the library's own tag.
 */
public class Log {

    private static final String TAG = "elvator";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches
        // android.util.Log.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
