/*
 * Turns an untyped value into the matching Settings.System put call, after first checking the
 * runtime write permission. Failures are only logged, and neither method reports whether the value
 * was stored, so callers cannot tell a skipped write from a stored one.
 */
package com.elvator.phoneapp.permissions;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * Writes values into the system settings table (Settings.System), where the settings pages and
 * the service read them back with Settings.System.getInt / getString under the same names.
 *
 * Writing needs the WRITE_SETTINGS permission, which from Android 6.0 on is granted by the user
 * in the system's "modify system settings" screen; names that are not public system settings can
 * only be written by a system app. A write that is not allowed is left out and logged, so the
 * caller carries on with the setting unchanged.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * The class has only static methods and no instances.
     */
    private PermissionHelper() {
    }

    /**
     * Stores value under name: an Integer (or Short, Byte) with putInt, a Long with putLong, a
     * Float or Double with putFloat, a Boolean as 1 or 0, anything else as its text. A null
     * value is stored as null text.
     */
    public static void putSystemSetting(Context context, String name, Object value) {
        // canWrite exists only from API 23 on, so older releases skip the check and rely on the
        // install-time permission. Without the permission, nothing is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Log.w(TAG, "no permission to write system setting " + name);
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // Short and Byte are widened through Number.intValue, so a Byte 5 is stored as the int
            // 5.
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                Settings.System.putInt(resolver, name, ((Number) value).intValue());
            } else if (value instanceof Long) {
                Settings.System.putLong(resolver, name, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                // A Double is narrowed to float, so 0.1 is stored as the nearest float and can
                // read back slightly different.
                Settings.System.putFloat(resolver, name, ((Number) value).floatValue());
            } else if (value instanceof Boolean) {
                Settings.System.putInt(resolver, name, (Boolean) value ? 1 : 0);
            } else {
                // Strings and any other type, such as an enum, are stored as their toString()
                // text.
                Settings.System.putString(resolver, name, value == null ? null : value.toString());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Thrown for names that only the system may write.
            Log.w(TAG, "cannot write system setting " + name, e);
        }
    }

    /**
     * The same as putSystemSetting; the service's flags are read back from Settings.System too.
     */
    public static void putSetting(Context context, String name, Object value) {
        // Callers using either name write to the same Settings.System table under the same rules.
        putSystemSetting(context, name, value);
    }
}
