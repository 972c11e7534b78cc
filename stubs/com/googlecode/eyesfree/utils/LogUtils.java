/*
 * Stands in for LogUtils of the old accessibility utilities (an outside library with no Maven
 * artifact): formatted logging tagged with the caller's class.
 */
package com.googlecode.eyesfree.utils;

import android.util.Log;

import java.util.IllegalFormatException;

public class LogUtils {

    /** Messages below this priority are dropped. */
    private static final int MIN_LOG_LEVEL = Log.WARN;

    private LogUtils() {
    }

    /**
     * Logs format, filled in with args, at the given priority. The tag is the simple name of
     * source, or of its class when source is not a Class.
     */
    public static void log(Object source, int priority, String format, Object... args) {
        if (priority < MIN_LOG_LEVEL) {
            return;
        }

        final String tag;
        if (source instanceof Class) {
            tag = ((Class<?>) source).getSimpleName();
        } else if (source != null) {
            tag = source.getClass().getSimpleName();
        } else {
            tag = "LogUtils";
        }

        String message;
        if (args == null || args.length == 0) {
            message = format;
        } else {
            try {
                message = String.format(format, args);
            } catch (IllegalFormatException e) {
                message = format;
            }
        }

        Log.println(priority, tag, String.valueOf(message));
    }
}
