/*
 * Stands in for the request of an outside runtime-permission helper library (not served by any
 * registry). The permissions not yet held are asked for through a fragment without a view that
 * is added to the activity for the request and removed once the answer comes, so the activity
 * does not have to pass the answer on.
 */
package permission.request.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {

    private static final String FRAGMENT_TAG = "permission.request.core.PermissionRequest";

    private PermissionRequest() {
    }

    public static class Builder {

        private final Activity mActivity;
        private String[] mPermissions = new String[0];

        Builder(Activity activity) {
            mActivity = activity;
        }

        /** The permissions to ask for. */
        public Builder permissions(String... permissions) {
            mPermissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        /**
         * Asks for the permissions not yet held. The callback hears at once when all are held,
         * else once the user has answered.
         */
        public void request(int requestCode, PermissionCallback callback) {
            final List<String> missing = new ArrayList<String>();
            for (String permission : mPermissions) {
                if (!PermissionUtil.isGranted(mActivity, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                callback.onGranted();
                return;
            }

            final FragmentManager manager = mActivity.getFragmentManager();
            final RequestFragment fragment = new RequestFragment();
            fragment.mCallback = callback;
            fragment.mRequestCode = requestCode;
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /** Receives the user's answer for one request, then removes itself. */
    public static class RequestFragment extends Fragment {

        PermissionCallback mCallback;
        int mRequestCode;

        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            if (requestCode != mRequestCode) {
                return;
            }

            final List<String> denied = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length
                        || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }

            final PermissionCallback callback = mCallback;
            mCallback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback == null) {
                return;
            }
            // An empty answer means the request was interrupted; nothing was granted.
            if (denied.isEmpty() && permissions.length > 0) {
                callback.onGranted();
            } else {
                callback.onDenied(new DeniedPermissions(denied));
            }
        }
    }
}
