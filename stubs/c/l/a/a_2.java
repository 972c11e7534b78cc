/*
 * Stands in for the refusal report of an outside runtime-permission helper library (not served by
 * any registry), under the obfuscated name the code uses.
 */
package c.l.a;

import permission.request.core.DeniedPermissions;

public final class a_2 {

    private final DeniedPermissions mDenied;

    a_2(DeniedPermissions denied) {
        mDenied = denied;
    }
}
