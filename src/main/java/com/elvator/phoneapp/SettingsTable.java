/*
 * Wraps the preferences store that Config owns and reads and writes its values by key through one
 * lazily created instance. Every call fetches the store from Config again, so Config must be ready
 * before the first read or write. Writes go through apply, which changes the in-memory values at
 * once and writes them to disk in the background.
 */
package com.elvator.phoneapp;

import android.content.SharedPreferences;

/**
 * The table of run-time states the service shares with the other parts of the app
 * (VoiceClosed, TouchExplorationState, the last screen and package, and so on). It lives in the
 * same store as Config, so ConfigManager reads these states under the same keys.
 */
public class SettingsTable {

    private static SettingsTable instance;

    private SettingsTable() {
    }

    public static synchronized SettingsTable getInstance() {
        if (instance == null) {
            instance = new SettingsTable();
        }
        return instance;
    }

    /**
     * No store reference is kept in this class, so each read and write asks Config for the store.
     */
    private SharedPreferences prefs() {
        return Config.getInstance().getSharedPreferences();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInteger(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void setInteger(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void setString(String key, String value) {
        // A null string removes the key, so a later getString returns the caller's default instead
        // of null.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String under key; null removes the key.
     */
    public void setValue(String key, Object value) {
        // One editor collects the single change, and one apply writes it.
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its string form. For example, a Double 1.5 becomes "1.5"
            // and must be read back with getString.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Same as setValue. For example, put("k", 3) stores an int that getInteger can read.
     */
    public void put(String key, Object value) {
        setValue(key, value);
    }
}
