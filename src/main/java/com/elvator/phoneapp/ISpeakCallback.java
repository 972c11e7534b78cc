/*
 * Carries one call, onFinished, across processes. A local class extends SpeakCallbackStub and
 * implements onFinished; the stub's onTransact unpacks the two ints, and the Proxy on the calling
 * side packs them in the same order. asInterface chooses between the local object and a Proxy.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback told when a speak request ends, in the AIDL-generated form. onFinished gets the
 * utterance id that the speak call returned and the end reason: 0 when everything was spoken, 1
 * when a newer request interrupted it, 2 when it was stopped.
 */
public interface ISpeakCallback extends IInterface {

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class SpeakCallbackStub extends Binder implements ISpeakCallback {

		private static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakCallback";

		/**
		 * FIRST_CALL_TRANSACTION is 1, so onFinished travels as code 1, and both sides must agree
		 * on that.
		 */
		static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION;

		public SpeakCallbackStub() {
			// Registering the descriptor lets queryLocalInterface find this object when the binder
			// is used inside its own process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from the same process is returned as it is. Any other binder is wrapped in a
		 * Proxy.
		 */
		public static ISpeakCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISpeakCallback) {
				return (ISpeakCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the platform's descriptor query with DESCRIPTOR.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onFinished: {
				// enforceInterface throws SecurityException when the caller wrote a different
				// token, so a mismatched client is rejected before any int is read.
				data.enforceInterface(DESCRIPTOR);
				// The utterance id comes first and the reason second, the order the Proxy writes
				// them.
				int utteranceId = data.readInt();
				int reason = data.readInt();
				this.onFinished(utteranceId, reason);
				return true;
			}
			}
			// Unknown codes fall to Binder.onTransact, which returns false for them.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISpeakCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onFinished(int utteranceId, int reason) throws RemoteException {
				// No reply parcel is obtained: a one-way call gets none, so an exception on the
				// receiving side never reaches this caller.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(utteranceId);
					_data.writeInt(reason);
					// One-way: the speech thread does not wait for the remote side.
					mRemote.transact(TRANSACTION_onFinished, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycled in finally, so the pooled parcel is returned even when transact
					// throws.
					_data.recycle();
				}
			}
		}
	}

	public void onFinished(int utteranceId, int reason) throws RemoteException;
}
