/*
 * Binder interface to a system-level service that answers whether accessibility is on, whether the
 * device is rooted and whether a permission is granted. It can also set a property or force-stop a
 * package. Stub and Proxy2 follow the same pattern as FileOperation under their own descriptor.
 * Each call writes the token and its arguments, sends a fixed transaction code (4, 11, 12, 14 or
 * 15) and reads the remote exception before any result. Proxy2 does not override the two toggle
 * methods, so they throw through a proxy as well.
 */
package app.remote.operation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemOperation extends IInterface {

    boolean isAccessibilityOn() throws RemoteException;

    boolean isRooted() throws RemoteException;

    void setProperty(String key, String value) throws RemoteException;

    void forceStop(String packageName) throws RemoteException;

    boolean checkPermission(String permission) throws RemoteException;

    /**
     * Switches the mobile data network on or off. The option service's transaction for this call
     * is not known to this interface, so it fails as a failed remote call does.
     */
    default void toggleMobileData() throws RemoteException {
        // Since Proxy2 leaves this default in place, a proxy obtained from asInterface throws here
        // without sending any transaction.
        throw new RemoteException("toggleMobileData: transaction not known");
    }

    /**
     * Switches the location service on or off. Like toggleMobileData, its transaction is not
     * known, so it fails as a failed remote call does.
     */
    default void toggleLocation() throws RemoteException {
        throw new RemoteException("toggleLocation: transaction not known");
    }

    abstract class Stub extends Binder implements SystemOperation {
        /**
         * A null binder gives null; a same-process implementation registered under this descriptor
         * is returned directly; anything else is wrapped in a proxy.
         */
        public static SystemOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.elvator.dmoption.ISystemOperation");
            if (iin != null && iin instanceof SystemOperation) {
                return (SystemOperation) iin;
            }
            return new Proxy2(obj);
        }

        /**
         * Holds the remote binder, and each method below is one blocking round trip to it.
         */
        private static class Proxy2 implements SystemOperation {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isAccessibilityOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    // Only the interface token is sent, because the query takes no arguments.
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    // The service answers with an int, and any nonzero value counts as true, so 1
                    // and -1 both mean accessibility is on.
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isRooted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    // Code 12 is a separate transaction from code 11, so the two queries cannot be
                    // told apart by their empty payloads, only by the code.
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void setProperty(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    data.writeString(key);
                    data.writeString(value);
                    // Key and value are written in that order, and the service must read them in
                    // the same order, or the two strings end up swapped.
                    remote.transact(14, data, reply, 0);
                    // The reply carries no value, but readException is still needed so that a
                    // failure on the service side reaches the caller as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forceStop(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    data.writeString(packageName);
                    // The package name is the only argument, and no result is read beyond the
                    // exception status.
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkPermission(String permission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean isGranted;
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    data.writeString(permission);
                    // Codes follow the service's numbering rather than declaration order, so this
                    // check uses 4 even though it is declared last.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    isGranted = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return isGranted;
            }

        }
    }
}
