/*
 * Stands in for the permission check of an outside runtime-permission helper library (not served
 * by any registry). Hands on to the permission.request.core stand-in.
 */
package app.lib.permission;

import android.content.Context;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** Whether the app holds the permission. */
    public static boolean hasPermission(Context context, String name) {
        return permission.request.core.PermissionUtil.isGranted(context, name);
    }
}
