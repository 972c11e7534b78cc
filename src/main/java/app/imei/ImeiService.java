/*
 * Binder interface for fetching an IMEI by slot index, in the shape AIDL generates. asInterface
 * returns a local implementation when the binder lives in this process, and otherwise a proxy that
 * marshals the call.
 */
package app.imei;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ImeiService extends IInterface {
    String getImei(int index) throws RemoteException;

    public static abstract class Stub extends Binder implements ImeiService {
        public static ImeiService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only if it is attached under this exact
            // descriptor, the same one the proxy writes as its interface token.
            IInterface iin = obj.queryLocalInterface("com.elvator.telephony.IImei");
            if (iin != null && iin instanceof ImeiService) {
                return (ImeiService) iin;
            }
            return new Proxy2(obj);
        }

        private static class Proxy2 implements ImeiService {
            private IBinder remote;
            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getImei(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.telephony.IImei");
                    data.writeInt(slotId);
                    // Transaction code 1 with flags 0 makes a blocking call. readException
                    // rethrows any exception the remote side wrote before the string is read, and
                    // the finally block recycles both parcels.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
