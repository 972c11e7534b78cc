package app.permission;

/**
 * Result of a runtime permission request.
 */
public interface PermissionListener {
    /**
     * Every requested permission is granted.
     */
    void onResult();

    /**
     * At least one requested permission was denied; result names them.
     */
    void onResult(PermissionResult result);
}
