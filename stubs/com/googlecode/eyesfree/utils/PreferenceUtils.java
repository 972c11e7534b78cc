/*
 * Stands in for PreferenceUtils of the old accessibility utilities (an outside library with no
 * Maven artifact): the default shared preferences and typed reads keyed by resources.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** The application's default shared preferences. */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The boolean stored under the key string keyResId, or the boolean resource defaultResId. */
    public static boolean getBoolean(SharedPreferences prefs, Resources res, int keyResId,
            int defaultResId) {
        return prefs.getBoolean(res.getString(keyResId), res.getBoolean(defaultResId));
    }
}
