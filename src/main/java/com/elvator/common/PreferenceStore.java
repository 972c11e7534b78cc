/*
 * Passes each read and write straight to ConfigManager; the singleton keeps no values of its own,
 * so both classes always see the same settings.
 */
package com.elvator.common;

/**
 * Settings that the speak service reloads when they change (the reading revisions). They are
 * written through ConfigManager, so a bound service is told of the change.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    private PreferenceStore() {
    }

    /**
     * Lazily created, synchronized single instance.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return ConfigManager.getInstance().getString(key, defValue);
    }

    public void putString(String key, String value) {
        ConfigManager.getInstance().putString(key, value);
    }
}
