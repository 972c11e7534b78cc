/*
 * Stands in for the callback of an outside runtime-permission helper library (not served by any
 * registry).
 */
package permission.request.core;

public interface PermissionCallback {

    /** Every permission asked for is granted. */
    void onGranted();

    /** At least one permission asked for was refused. */
    void onDenied(DeniedPermissions denied);
}
