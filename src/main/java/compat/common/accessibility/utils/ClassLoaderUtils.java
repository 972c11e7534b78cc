/*
 * Looks up an optional class by name through this class's own loader and gives null instead of an
 * error when the class is absent.
 */
package compat.common.accessibility.utils;

import android.util.Log;

/**
 * Loads classes by name without failing when they do not exist, for class checks against views
 * of other vendors.
 */
public class ClassLoaderUtils {

    private static final String TAG = "ClassLoaderUtils";

    /**
     * The class of that name, or null when it cannot be loaded.
     */
    public static Class<?> loadClass(String className) {
        try {
            // false skips static initialisation. Catching Throwable also covers linkage errors,
            // not only ClassNotFoundException.
            return Class.forName(className, false, ClassLoaderUtils.class.getClassLoader());
        } catch (Throwable e) {
            Log.v(TAG, "Class not found: " + className);
            return null;
        }
    }
}
