/*
 * Turns byte counts and epoch milliseconds into display text, using the platform's size formatter
 * and a minute-precision date pattern in the default locale.
 */
package com.elvator.support.text;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of sizes and times shown in lists and spoken prompts.
 */
public class Formatter {

    /**
     * A byte count as the system writes it, for example "1.2 MB".
     */
    public static String formatSize(Context context, long bytes) {
        return android.text.format.Formatter.formatFileSize(context, bytes);
    }

    /**
     * Date and time to the minute, for example "2021-03-04 15:06".
     */
    public static String formatShortDateTime(long millis) {
        // A new SimpleDateFormat on each call means no formatter instance, which is not
        // thread-safe, is ever shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
