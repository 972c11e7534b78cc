/*
 * Stands in for the callback of an outside runtime-permission helper library (not served by any
 * registry), under the name SystemSettingActivity's PermissionCallback implements.
 */
package app.permission;

public interface PermissionListener {

    /** Every permission asked for is granted. */
    void onResult();

    /** At least one permission asked for was refused. */
    void onResult(PermissionResult result);
}
