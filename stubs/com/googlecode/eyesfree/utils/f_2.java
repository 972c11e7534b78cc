/*
 * Stands in for the class-loading manager of the old accessibility utilities (an outside library
 * with no Maven artifact). It loads the classes that on-screen nodes name, from the framework or
 * from the package that drew them, and keeps them until a package changes.
 */
package com.googlecode.eyesfree.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class f_2 {

    private static f_2 sInstance;

    /** Classes loaded so far, keyed by class name. */
    private final Map<String, Class<?>> mLoadedClasses = new HashMap<String, Class<?>>();

    /** Class names that could not be loaded, so the lookup is not repeated. */
    private final Set<String> mNotFoundClasses = new HashSet<String>();

    private Context mContext;

    /** Any package that is added, removed or replaced may change what a class name resolves to. */
    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearCache();
        }
    };

    public static synchronized f_2 c() {
        if (sInstance == null) {
            sInstance = new f_2();
        }
        return sInstance;
    }

    /** Starts watching package changes. A second call only swaps the context. */
    public synchronized void a(Context context) {
        if (mContext != null) {
            a();
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        mContext.registerReceiver(mPackageReceiver, filter);
    }

    /** Stops watching package changes and forgets every loaded class. */
    public synchronized void a() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mPackageReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered.
            }
            mContext = null;
        }
        clearCache();
    }

    /**
     * Returns the class named className, tried first with this application's class loader (which
     * holds the framework widgets) and then with the code of packageName. Returns null when
     * neither has it.
     */
    synchronized Class<?> loadOrGetCachedClass(Context context, CharSequence className,
            CharSequence packageName) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        final String name = className.toString();
        final Class<?> cached = mLoadedClasses.get(name);
        if (cached != null) {
            return cached;
        }
        if (mNotFoundClasses.contains(name)) {
            return null;
        }

        Class<?> loaded = null;
        try {
            loaded = Class.forName(name, false, f_2.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            // Not a class this application can see; try the owning package below.
        }

        if (loaded == null && context != null && !TextUtils.isEmpty(packageName)) {
            try {
                final Context packageContext = context.createPackageContext(
                        packageName.toString(),
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                loaded = Class.forName(name, false, packageContext.getClassLoader());
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException
                    | LinkageError | SecurityException e) {
                // The package is gone or does not hold the class.
            }
        }

        if (loaded == null) {
            mNotFoundClasses.add(name);
        } else {
            mLoadedClasses.put(name, loaded);
        }
        return loaded;
    }

    private synchronized void clearCache() {
        mLoadedClasses.clear();
        mNotFoundClasses.clear();
    }
}
