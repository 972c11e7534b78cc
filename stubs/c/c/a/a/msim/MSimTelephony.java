/*
 * Stands in for a vendor multi-SIM telephony service interface (a binder interface, not served by
 * any registry). The stand-in does not know the vendor's transaction codes, so its proxy ends no
 * call and answers false.
 */
package c.c.a.a.msim;

import android.os.IBinder;
import android.os.RemoteException;

public interface MSimTelephony {

    /** Ends the current call on the SIM slot. Returns whether it did. */
    boolean endCall(int slot) throws RemoteException;

    final class Stub {

        private Stub() {
        }

        /** The interface over the service's binder, or null without one. */
        public static MSimTelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new MSimTelephony() {
                @Override
                public boolean endCall(int slot) {
                    return false;
                }
            };
        }
    }
}
