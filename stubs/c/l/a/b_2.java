/*
 * Stands in for the entry point of an outside runtime-permission helper library (not served by
 * any registry), under the obfuscated name the code uses. Hands on to the permission.request.core
 * stand-in.
 */
package c.l.a;

import android.app.Activity;
import android.content.Context;

import permission.request.core.PermissionUtil;

public final class b_2 {

    private b_2() {
    }

    /** Whether the app holds the permission. */
    public static boolean a(Context context, String permission) {
        return PermissionUtil.isGranted(context, permission);
    }

    /** Starts a permission request made from the activity. */
    public static e_2.b_2 a(Activity activity) {
        return new e_2.b_2(PermissionUtil.with(activity));
    }
}
