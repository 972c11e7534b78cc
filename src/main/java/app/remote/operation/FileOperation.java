/*
 * Binder interface for file operations carried out in another process: opening a file by path,
 * writing bytes to an int descriptor, and reading a descriptor's state. Stub.asInterface hands
 * back a local implementation when one exists. Otherwise it wraps the binder in Proxy2, which
 * marshals each call into a Parcel. Each call writes the interface token, its arguments and its
 * transaction code (1, 2 or 3). It then reads any remote exception before the int result.
 */
package app.remote.operation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileOperation extends IInterface {

    int openFile(String filePath, boolean bWrite) throws RemoteException;

    int writeBytes(int fileDes, byte[] bytes, int start, int end) throws RemoteException;

    int getFileState(int fileDes) throws RemoteException;

    abstract class Stub extends Binder implements FileOperation {
        /**
         * A null binder yields null, so callers must check the result before using it.
         */
        public static FileOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process this returns the service object itself, so calls skip
            // parceling; this descriptor must match the token written in every proxy call.
            IInterface iin = obj.queryLocalInterface("com.elvator.dmoption.IFileOperation");
            if (iin != null && iin instanceof FileOperation) {
                return (FileOperation) iin;
            }
            return new Proxy2(obj);
        }

        /**
         * Client-side proxy: each method performs one synchronous transact on the remote binder it
         * holds.
         */
        private static class Proxy2 implements FileOperation {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int openFile(String filePath, boolean bWrite) throws RemoteException {
                // Both Parcels come from the shared pool and are recycled in the finally block, so
                // they are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    data.writeString(filePath);
                    // The boolean travels as an int, 1 for true and 0 for false, which the
                    // receiving side must read back with the same encoding.
                    data.writeInt(bWrite?1:0);
                    // Flag 0 makes the call block until the remote side replies; code 1 and the
                    // argument order must match how the service reads them.
                    remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the service wrote, and it must come
                    // before readInt because the status precedes the result in the reply.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int writeBytes(int fileDes, byte[] bytes, int start, int end) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    data.writeInt(fileDes);
                    // writeByteArray sends the whole array, while start and end go as separate
                    // ints, so the full buffer crosses the process boundary even when the range is
                    // small.
                    data.writeByteArray(bytes);
                    data.writeInt(start);
                    data.writeInt(end);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getFileState(int fileDes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    data.writeInt(fileDes);
                    // Code 3 carries only the descriptor, and the reply holds a single int.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
}
