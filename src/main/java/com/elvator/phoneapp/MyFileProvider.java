/*
 * Runs the base attachInfo, printing and swallowing any exception it throws. It then calls
 * FileProvider's private getPathStrategy with the provider's authority and stores the result in
 * the private mStrategy field. Any reflection failure is also printed and ignored.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets up FileProvider's path strategy through reflection, even when the base attachInfo fails.
 */
public class MyFileProvider extends FileProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            Field mStrategyField = FileProvider.class.getDeclaredField("mStrategy");

            Class[] paramTypes = new Class[]{Context.class, String.class};

            Method getPathStrategyMethod = FileProvider.class.getDeclaredMethod("getPathStrategy", paramTypes);

            mStrategyField.setAccessible(true);

            getPathStrategyMethod.setAccessible(true);

            // This also runs when the base call succeeded, so mStrategy is always recomputed from
            // info.authority here.
            Object mStrategy = getPathStrategyMethod.invoke(this, context, info.authority);

            mStrategyField.set(this, mStrategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
}
