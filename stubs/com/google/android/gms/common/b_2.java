/*
 * Stands in for GoogleApiAvailability of Play services, under the obfuscated name the code uses
 * (Play services are not on a public registry). It reports whether the Play services package is
 * installed and enabled on the device.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class b_2 {

    /** The services are there to use. */
    private static final int SUCCESS = 0;
    /** The services package is not installed. */
    private static final int SERVICE_MISSING = 1;
    /** The services package is installed but turned off. */
    private static final int SERVICE_DISABLED = 3;

    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 a() {
        return INSTANCE;
    }

    /** 0 when the services can be used, else the reason they cannot. */
    public int a(Context context) {
        final ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
        // This stub checks only whether the package is installed and enabled. Play services also
        // checks the installed version and can report that an update is required.
        return info.enabled ? SUCCESS : SERVICE_DISABLED;
    }
}
