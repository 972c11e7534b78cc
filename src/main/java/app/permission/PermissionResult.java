package app.permission;

import java.util.List;

/**
 * The denied part of a permission request.
 */
public class PermissionResult {
    private final int requestCode;
    private final List<String> deniedPermissions;

    PermissionResult(int requestCode, List<String> deniedPermissions) {
        this.requestCode = requestCode;
        this.deniedPermissions = deniedPermissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<String> getDeniedPermissions() {
        return deniedPermissions;
    }
}
