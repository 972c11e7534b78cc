/*
 * One-way binder callback that tells a listener speaking has finished. Proxy2 sends
 * onSpeakCompleted as a one-way transaction with no reply parcel. Stub.onTransact checks the
 * interface token and calls the local onSpeakCompleted. asInterface returns the local object when
 * one is registered under DESCRIPTOR, or a proxy otherwise.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakServiceCallback extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			ISpeakServiceCallback {
		private static class Proxy2 implements ISpeakServiceCallback {
			private IBinder mRemote;

			Proxy2(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onSpeakCompleted() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.elvator.phoneapp.ISpeakServiceCallback");
					// The literal 1 equals FIRST_CALL_TRANSACTION, which onTransact matches as
					// TRANSACTION_onSpeakCompleted. FLAG_ONEWAY returns without waiting, so the
					// caller does not see exceptions thrown by the listener.
					mRemote.transact(1, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakServiceCallback";

		static final int TRANSACTION_onSpeakCompleted = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this,  "com.elvator.phoneapp.ISpeakServiceCallback");
		}

		/**
		 * Cast an IBinder object into an
		 * com.elvator.phoneapp.ISpeakServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static ISpeakServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISpeakServiceCallback))) {
				return ((ISpeakServiceCallback) iin);
			}
			return new Proxy2(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the descriptor query binder uses to identify the interface; no token
				// check applies to this code.
				reply.writeString("com.elvator.phoneapp.ISpeakServiceCallback");
				return true;
			}
			case TRANSACTION_onSpeakCompleted: {
				data.enforceInterface("com.elvator.phoneapp.ISpeakServiceCallback");
				this.onSpeakCompleted();
				return true;
			}
			}
			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	public void onSpeakCompleted() throws RemoteException;
}
