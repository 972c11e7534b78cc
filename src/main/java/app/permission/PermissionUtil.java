package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtil {

    /**
     * Below Android 6.0 permissions are granted at install, so this is always true there.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A request on behalf of activity; set the permissions, then setCallback sends it.
     */
    public static PermissionRequest request(Activity activity) {
        return new PermissionRequest(activity);
    }
}
