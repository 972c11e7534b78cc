/*
 * Keeps a key and value map in memory, filled from a properties file when the helper is built and
 * written back whole on commit. One shared helper lives in a static field: load builds it from a
 * path and getInstance hands it out, so getInstance returns null until load has run. The getters
 * and setters touch only the in-memory map, and nothing reaches the disk until commit. All of them
 * synchronize on the helper, so a commit writes a consistent map.
 */
package com.elvator.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A small settings file of key and value pairs (the market's cache of category lists). load
 * opens it; changes are written back by commit.
 */
public class ConfigFileHelper {

    /**
     * Replaced by each load, so puts on the previous helper that were not committed are not
     * carried over.
     */
    private static ConfigFileHelper instance;

    private final File file;
    private final Properties values = new Properties();

    private ConfigFileHelper(File file) {
        this.file = file;
        // A missing file leaves the map empty, so every getter returns its default until something
        // is put.
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                values.load(in);
            } catch (IOException e) {
                // A read error is only logged; whatever keys were loaded before it remain, and the
                // helper stays usable.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public static synchronized void load(String path) {
        instance = new ConfigFileHelper(new File(path));
    }

    public static ConfigFileHelper getInstance() {
        return instance;
    }

    public synchronized int getInt(String key, int defValue) {
        String value = values.getProperty(key);
        // Absent and unparsable values both give defValue: "12a" falls back to the default, while
        // "-3" gives -3.
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public synchronized void putInt(String key, int value) {
        values.setProperty(key, String.valueOf(value));
    }

    public synchronized void putString(String key, String value) {
        // Null is turned into a removal because Properties cannot hold a null value.
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
    }

    public synchronized boolean commit() {
        // The parent directory is created first, so a first commit into a new folder can still
        // open the file.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The whole map overwrites the file, so keys removed with putString(key, null) also
            // disappear from disk; an IOException is only logged and reported as false.
            values.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
