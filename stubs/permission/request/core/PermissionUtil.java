/*
 * Stands in for the entry point of an outside runtime-permission helper library (not served by
 * any registry). It works on Context.checkSelfPermission and Activity.requestPermissions.
 */
package permission.request.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** Starts a permission request made from the activity. */
    public static PermissionRequest.Builder with(Activity activity) {
        return new PermissionRequest.Builder(activity);
    }

    /** Whether the app holds the permission. Before Android 6 every permission is held on install. */
    public static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
