package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface with one method, audioAvailable; the proxy sends each audio chunk to the binder one-way.
 */
public interface ISpeakItemDataCallback extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			ISpeakItemDataCallback {
		private static class Proxy2 implements ISpeakItemDataCallback {
			private IBinder mRemote;

			Proxy2(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void audioAvailable(byte[] buffer, int offset, int length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.elvator.phoneapp.ISpeakItemDataCallback");
					_data.writeByteArray(buffer, offset, length);
					_data.writeInt(0);
					_data.writeInt(length);
					mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		public Stub() {
			attachInterface(this, "com.elvator.phoneapp.ISpeakItemDataCallback");
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code == IBinder.FIRST_CALL_TRANSACTION) {
				// Read in the order the proxy writes: the chunk, then its offset and length.
				data.enforceInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
				byte[] buffer = data.createByteArray();
				int offset = data.readInt();
				this.audioAvailable(buffer, offset, data.readInt());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Cast an IBinder object into an
		 * com.elvator.phoneapp.ISpeakItemDataCallback interface,
		 * generating a proxy if needed.
		 */
		public static ISpeakItemDataCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// The descriptor string must equal the one the remote side attaches. Otherwise even
			// in-process objects get wrapped in Proxy2.
			IInterface iin = obj.queryLocalInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
			if (((iin != null) && (iin instanceof ISpeakItemDataCallback))) {
				return ((ISpeakItemDataCallback) iin);
			}
			return new Proxy2(obj);
		}
	}

	/**
	 * Receives a chunk of synthesized audio (16 kHz, 16-bit mono PCM).
	 */
	public void audioAvailable(byte[] buffer, int offset, int length) throws RemoteException;
}
