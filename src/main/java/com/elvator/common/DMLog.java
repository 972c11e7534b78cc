/*
 * Writes an error message to the Android log, passing it through String.valueOf so a null message
 * is logged as the text null.
 */
package com.elvator.common;

import android.util.Log;

/**
 * Error log of the app's own code.
 */
public class DMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
