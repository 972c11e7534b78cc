/*
 * Stands in for a vendor telephony service interface (a binder interface of the phone system
 * service, obfuscated name, not served by any registry). The stand-in does not know the vendor's
 * transaction codes, so its proxy ends no call and answers false.
 */
package c.c.a.a;

import android.os.IBinder;
import android.os.RemoteException;

public interface a_2 {

    /** Ends the current call. Returns whether it did. */
    boolean endCall() throws RemoteException;

    final class a_3 {

        private a_3() {
        }

        /** The interface over the service's binder, or null without one. */
        public static a_2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new a_2() {
                @Override
                public boolean endCall() {
                    return false;
                }
            };
        }
    }
}
