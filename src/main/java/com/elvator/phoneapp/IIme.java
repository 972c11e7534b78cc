/*
 * Client side of a binder interface with four calls that show, hide and query an input method's
 * state. asInterface returns the same-process object when the binder has one registered under
 * DESCRIPTOR, and otherwise wraps the binder in Proxy2. Each Proxy2 method writes the interface
 * token, makes a blocking transact with its own code and rethrows any remote exception from the
 * reply. The two queries then also read a boolean back. The transaction numbers in Stub must match
 * those the receiving side dispatches on.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIme extends IInterface {

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IIme {
		private static class Proxy2 implements IIme {
			private IBinder mRemote;

			Proxy2(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void hide() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a two-way call, so the caller blocks until the remote
					// side has run hide and written its reply.
					mRemote.transact(Stub.TRANSACTION_hide, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isEnabled, _data, _reply,
							0);
					_reply.readException();
					// Booleans travel as an int, and any non-zero value reads as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isShown() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isShown, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void show() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_show, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.elvator.phoneapp.IIme";

		/**
		 * Cast an IBinder object into an com.elvator.phoneapp.IIme interface,
		 * generating a proxy if needed.
		 */
		public static IIme asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local object of another type under the same descriptor falls through to a new
			// proxy instead of a failed cast.
			if (((iin != null) && (iin instanceof IIme))) {
				return ((IIme) iin);
			}
			return new Proxy2(obj);
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and differ from declaration order:
		 * isEnabled is 0, show is 1, hide is 2 and isShown is 3.
		 */
		static final int TRANSACTION_hide = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_isEnabled = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isShown = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_show = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public boolean isEnabled() throws RemoteException;

	public boolean isShown() throws RemoteException;

	public void hide() throws RemoteException;

	public void show() throws RemoteException;
}
