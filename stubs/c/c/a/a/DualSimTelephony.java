/*
 * Stands in for a vendor dual-SIM telephony service interface (a binder interface, not served by
 * any registry). The stand-in does not know the vendor's transaction codes, so its proxy ends no
 * call and answers false.
 */
package c.c.a.a;

import android.os.IBinder;
import android.os.RemoteException;

public interface DualSimTelephony {

    /** Ends the current call on the SIM slot. Returns whether it did. */
    boolean endCall(int slot) throws RemoteException;

    final class Stub {

        private Stub() {
        }

        /** The interface over the service's binder, or null without one. */
        public static DualSimTelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new DualSimTelephony() {
                @Override
                public boolean endCall(int slot) {
                    return false;
                }
            };
        }
    }
}
