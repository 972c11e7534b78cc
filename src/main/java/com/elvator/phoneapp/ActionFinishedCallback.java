/*
 * Defines a one-method Binder interface that reports a finished action as an int code across
 * processes. A caller turns an IBinder into this interface with Stub.asInterface. Within the
 * Stub's own process it gets the Stub object itself; otherwise it gets a Proxy. The Proxy writes
 * the interface token and the code into a Parcel and sends it one-way. The receiving Stub's
 * onTransact checks the token, reads the int back in the same order and calls onActionFinished.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ActionFinishedCallback extends IInterface {

    public static abstract class Stub extends Binder implements ActionFinishedCallback {

        private static final String DESCRIPTOR = "com.elvator.phoneapp.IActionFinishedCallback";
        static final int TRANSACTION_onActionFinished = 1;

        private static class Proxy implements ActionFinishedCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onActionFinished(int actionCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(actionCode);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply Parcel is passed and a failure inside the receiver never reaches this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_onActionFinished, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ActionFinishedCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the Stub's own process this returns the Stub itself, so calls skip Parcel
            // marshalling entirely.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof ActionFinishedCallback)) {
                return (ActionFinishedCallback) iface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onActionFinished:
                    // The token check must come before reading the int because it consumes the
                    // header written by writeInterfaceToken; a mismatched descriptor makes it
                    // throw.
                    data.enforceInterface(DESCRIPTOR);
                    int actionCode = data.readInt();
                    onActionFinished(actionCode);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onActionFinished(int actionCode) throws RemoteException;
}
