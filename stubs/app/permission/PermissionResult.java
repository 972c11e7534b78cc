/*
 * Stands in for the refusal report of an outside runtime-permission helper library (not served by
 * any registry), under the name SystemSettingActivity's PermissionCallback takes.
 */
package app.permission;

import permission.request.core.DeniedPermissions;

public final class PermissionResult {

    private final DeniedPermissions mDenied;

    PermissionResult(DeniedPermissions denied) {
        mDenied = denied;
    }
}
