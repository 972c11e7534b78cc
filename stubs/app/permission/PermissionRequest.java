/*
 * Stands in for the request of an outside runtime-permission helper library (not served by any
 * registry), under the names SystemSettingActivity calls. Hands on to the
 * permission.request.core stand-in.
 */
package app.permission;

import permission.request.core.DeniedPermissions;
import permission.request.core.PermissionCallback;

public final class PermissionRequest {

    private final permission.request.core.PermissionRequest.Builder mBuilder;

    PermissionRequest(permission.request.core.PermissionRequest.Builder builder) {
        mBuilder = builder;
    }

    /** The permissions to ask for. */
    public PermissionRequest setPermissions(String... permissions) {
        mBuilder.permissions(permissions);
        return this;
    }

    /**
     * Asks for the permissions not yet held. The listener hears onResult() when all are held, else
     * onResult(result) with the refusal once the user has answered.
     */
    public void setCallback(int requestCode, final PermissionListener listener) {
        mBuilder.request(requestCode, new PermissionCallback() {

            @Override
            public void onGranted() {
                listener.onResult();
            }

            @Override
            public void onDenied(DeniedPermissions denied) {
                listener.onResult(new PermissionResult(denied));
            }
        });
    }
}
