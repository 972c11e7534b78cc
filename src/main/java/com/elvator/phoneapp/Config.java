/*
 * Holds one SharedPreferences file behind a process-wide singleton: initialize opens it from a
 * context, getInstance hands out the object, and the G and P methods read and write single keys.
 * The P methods and remove go through apply, which updates memory at once and writes to disk later
 * without reporting failure. removeAll and resetSharedPreferences use commit instead and return
 * whether the disk write worked. getInstance returns null until initialize has run, so every
 * caller depends on that call coming first.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.Set;

/**
 * The app's settings store: the "Config" preferences file, kept in device-protected storage from
 * API 24 on so it can be read before the user unlocks the device (ClockServiceManager,
 * CheckConfigActivity and ConfigBackupManager open the same file by name).
 * ConfigManager, SettingsTable and PreferenceStore read and write this same file, so a value
 * written through any of them is read back through any other.
 */
public class Config {

    private static final String PREFS_NAME = "Config";

    private static Config instance;

    private final SharedPreferences prefs;

    private Config(Context context) {
        // From API 24 the device-protected context puts the file in storage that can be read
        // before the user first unlocks the device; below API 24 the application context is used.
        Context storage = Build.VERSION.SDK_INT >= 24 ? context.createDeviceProtectedStorageContext()
                : context.getApplicationContext();
        prefs = storage.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called once from PhoneApp.onCreate. A later call opens the store again with the new context.
     */
    public static synchronized void initialize(Context context) {
        instance = new Config(context);
    }

    public static Config getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    /**
     * Each getter returns defValue for an absent key. A key stored under another type throws
     * ClassCastException, for example GInt on a key written with PLong.
     */
    public boolean GBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int GInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long GLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public float GFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public String GString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Each setter opens and applies its own editor, so two calls are two separate writes.
     */
    public void PBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void PInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void PLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void PFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void PString(String key, String value) {
        // A null value goes through remove, so afterwards contains(key) is false and GString
        // returns its default.
        if (value == null) {
            remove(key);
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Clears every setting, as a restore to defaults.
     */
    public boolean removeAll() {
        // commit writes on the calling thread and returns false when the disk write fails.
        return prefs.edit().clear().commit();
    }

    /**
     * Replaces every setting with the values held in source (a restored backup).
     */
    @SuppressWarnings("unchecked")
    public boolean resetSharedPreferences(SharedPreferences source) {
        Map<String, ?> values = source.getAll();
        // A null or empty source returns false before any editor opens, so the current settings
        // are kept rather than cleared.
        if (values == null || values.isEmpty()) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // At commit an editor's clear runs before its puts, whatever order they were called in, so
        // the copied values stay and keys missing from source are dropped.
        editor.clear();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        // One commit covers the clear and every put together.
        return editor.commit();
    }
}
