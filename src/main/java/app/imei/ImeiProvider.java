/*
 * Obtains device identifiers (an MEID and up to two IMEIs) and delivers them through an
 * ImeiCallback, choosing the source by device model and platform level. Whitelisted models get an
 * immediate all-null result. On API 29 and later, values are read by reflection from fields of
 * another class, and if any is empty the provider binds to an external service whose connection
 * callback reports the two IMEIs. Below API 29, candidates are gathered from TelephonyManager. The
 * callback is kept in a field because the bound-service path reports asynchronously, so a later
 * request replaces the receiver of a pending result.
 */
package app.imei;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

public class ImeiProvider {

    public interface ImeiCallback {
        void onImeiResult(String meid, String imei0, String imei1);
    }

    /**
     * Matched by exact string equality against CommonUtils.getDeviceModel(). A hit skips all
     * identifier lookup.
     */
    private static final HashSet<String> whitelistedModels = new HashSet<>();

    static {
        whitelistedModels.add("rockchip_MR100_MR100");
        whitelistedModels.add("rockchip_rk322x-box_rk322x_box");
        whitelistedModels.add("HUAWEI_SCMR-W09_SCMR-W09");
        whitelistedModels.add("LENOVO_Lenovo TB-X605F_LenovoTB-X605F");
        whitelistedModels.add("HONOR_KJR-W09_KJR-W09");
        whitelistedModels.add("HUAWEI_AGR-W09HN_AGR-W09HN");
        whitelistedModels.add("HUAWEI_MRR-W29_MRR-W29");
    }

    private ImeiService service;
    private ImeiCallback callback;
    private static ImeiProvider instance;
    /**
     * Once bound, queries slots 0 and 1 and reports them with a null MEID. A RemoteException is
     * only printed, in which case the callback is never invoked for that request.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ImeiProvider.this.service = ImeiService.Stub.asInterface(iBinder);
            if (ImeiProvider.this.callback != null) {
                try {
                    String imei0 = ImeiProvider.this.service.getImei(0);
                    String imei1 = ImeiProvider.this.service.getImei(1);
                    ImeiProvider.this.callback.onImeiResult(null, imei0, imei1);
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the proxy makes the next fetchImeiFromService bind again instead of reusing
            // a disconnected binder.
            ImeiProvider.this.service = null;
        }
    };

    private ImeiProvider() {
    }


    /**
     * Lazily creates one shared instance, so the stored callback and service are shared by every
     * caller.
     */
    public static ImeiProvider getInstance() {
        if (instance == null)
            instance = new ImeiProvider();

        return instance;
    }

    /**
     * Reads the static mContext of that class, then the named field from that object;
     * setAccessible is applied only to the second field. Any exception, or a null mContext, yields
     * null, which requestImei treats as empty.
     */
    private String readPrivateField(String fieldName) {
        try {
            Class<?> clazz = Class.forName("com.elvator.phoneapp.SpeakServiceForApp");
            Object mContext = clazz.getDeclaredField("mContext").get(null);
            if (mContext != null) {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (String) field.get(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true at once when already bound, even if the remote calls fail. Otherwise it returns
     * the result of bindService, and values arrive later in onServiceConnected.
     */
    private boolean fetchImeiFromService(Context context) {
        if (service != null) {
            if (callback != null) {
                try {
                    String imei0 = service.getImei(0);
                    String imei1 = service.getImei(1);
                    callback.onImeiResult(null, imei0, imei1);
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
            return true;
        }

        Intent intent = new Intent("com.elvator.dmoption.action.getimei");
        intent.setPackage("com.elvator.dmoption");
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rejects null and any value starting with six zeros. It also returns false for a duplicate,
     * because HashSet.add does.
     */
    private boolean addValidImei(HashSet<String> imeis, String imei) {
        if (!(imei == null || imei.startsWith("000000"))) {
            return imeis.add(imei);
        }
        return false;
    }

    public static boolean isWhitelistedModel() {
        return whitelistedModels.contains(CommonUtils.getDeviceModel());
    }

    public boolean requestImei(Context context, ImeiCallback callback) {
        this.callback = callback;

        if (isWhitelistedModel()) {
            callback.onImeiResult(null, null, null);
            return true;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            String meid = readPrivateField("mMeid");
            String imei0 = readPrivateField("mImei0");
            String imei1 = readPrivateField("mImei1");

            // All three values must be non-empty to report directly. A single missing one sends
            // the request to the service, which supplies no MEID.
            if (TextUtils.isEmpty(meid) || TextUtils.isEmpty(imei0) || TextUtils.isEmpty(imei1)) {
                return fetchImeiFromService(context);
            }

            callback.onImeiResult(meid, imei0, imei1);
            return true;
        }

        HashSet<String> imeis = new HashSet<>();
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = null;
        try {
            // getDeviceId is called first, so its value is kept even if the reflective getImei
            // lookup then throws.
            deviceId = tm.getDeviceId();
            Method method = TelephonyManager.class.getDeclaredMethod("getImei", int.class);
            addValidImei(imeis, (String) method.invoke(tm, 0));
            addValidImei(imeis, (String) method.invoke(tm, 1));
        } catch (Exception e) {
            // not available on this device, ignore
        }
        addValidImei(imeis, deviceId);

        try {
            Method method2 = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
            addValidImei(imeis, (String) method2.invoke(tm, 0));
            addValidImei(imeis, (String) method2.invoke(tm, 1));
        } catch (Exception e) {
            // not available on this device, ignore
        }

        String imei0 = null;
        String imei1 = null;
        // Takes the first two entries in HashSet iteration order, which is not insertion order, so
        // imei0 need not come from slot 0. A third entry ends the loop.
        Iterator<String> it = imeis.iterator();
        while (it.hasNext()) {
            String imei = it.next();
            if (imei0 == null) {
                imei0 = imei;
            } else if (imei1 != null) {
                break;
            } else {
                imei1 = imei;
            }
        }

        // The callback runs even when nothing was found, with both IMEIs null. The return value
        // tells the caller whether any valid identifier was collected.
        callback.onImeiResult(null, imei0, imei1);
        return !imeis.isEmpty();
    }
}
