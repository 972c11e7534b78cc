/*
 * Stands in for the request of an outside runtime-permission helper library (not served by any
 * registry), under the obfuscated names the code uses. Hands on to the permission.request.core
 * stand-in.
 */
package c.l.a;

import permission.request.core.DeniedPermissions;
import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;

public final class e_2 {

    private e_2() {
    }

    /** One request: the permissions to ask for, then the call that asks. */
    public static final class b_2 {

        private final PermissionRequest.Builder mBuilder;

        b_2(PermissionRequest.Builder builder) {
            mBuilder = builder;
        }

        /** The permissions to ask for. */
        public b_2 a(String... permissions) {
            mBuilder.permissions(permissions);
            return this;
        }

        /**
         * Asks for the permissions not yet held. The callback hears a() when all are held, else
         * a(a_2) with the refusal once the user has answered.
         */
        public void a(int requestCode, final c_2 callback) {
            mBuilder.request(requestCode, new PermissionCallback() {

                @Override
                public void onGranted() {
                    callback.a();
                }

                @Override
                public void onDenied(DeniedPermissions denied) {
                    callback.a(new a_2(denied));
                }
            });
        }
    }
}
