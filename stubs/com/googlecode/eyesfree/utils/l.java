/*
 * Stands in for the shared-preferences helper of the old accessibility utilities (an outside
 * library with no Maven artifact, obfuscated name): the default preferences and boolean reads and
 * writes keyed by resources.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class l {

    private l() {
    }

    /** The application's default shared preferences. */
    public static SharedPreferences a(Context context) {
        return PreferenceUtils.getPreferences(context);
    }

    /** The boolean stored under the key string keyResId, or the boolean resource defaultResId. */
    public static boolean a(SharedPreferences prefs, Resources res, int keyResId, int defaultResId) {
        return PreferenceUtils.getBoolean(prefs, res, keyResId, defaultResId);
    }

    /** Stores value under the key string keyResId. */
    public static void a(SharedPreferences prefs, Resources res, int keyResId, boolean value) {
        prefs.edit().putBoolean(res.getString(keyResId), value).apply();
    }
}
