/*
 * Stands in for the entry point of an outside runtime-permission helper library (not served by
 * any registry), under the names SystemSettingActivity calls. Hands on to the
 * permission.request.core stand-in.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** Whether the app holds the permission. */
    public static boolean hasPermission(Context context, String name) {
        return permission.request.core.PermissionUtil.isGranted(context, name);
    }

    /** Starts a permission request made from the activity. */
    public static PermissionRequest request(Activity activity) {
        return new PermissionRequest(permission.request.core.PermissionUtil.with(activity));
    }
}
