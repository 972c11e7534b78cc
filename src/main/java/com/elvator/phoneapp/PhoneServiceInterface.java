/*
 * Defines the calls a client can make on the speech service and carries them over Binder. A client
 * turns the service's IBinder into this interface with asInterface. Each call then goes through
 * Proxy, which writes the descriptor token and the arguments into a Parcel and blocks on transact.
 * The service's ToolboxServiceStub subclass receives the call in onTransact, reads the same fields
 * in the same order, runs its implementation, and writes back a no-exception header and the
 * result. Callback arguments travel as binders and are rebuilt with each callback type's
 * asInterface. The two sides share only the descriptor string and the numeric codes.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Binder interface of the speech service (SpeakServiceForApp) in the AIDL-generated form. Apps and
 * screens bind to the service action com.elvator.phoneapp.SpeakServiceForApp and get this
 * interface through {@link ToolboxServiceStub#asInterface(IBinder)}. Both ends must use the same
 * DESCRIPTOR and transaction codes; the codes follow the order of the declarations below.
 */
public interface PhoneServiceInterface extends IInterface {

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class ToolboxServiceStub extends Binder implements PhoneServiceInterface {

		/**
		 * Every Proxy call writes this as the interface token, and every case checks it with
		 * enforceInterface, so a client built for another interface is refused. Changing it breaks
		 * every existing client.
		 */
		private static final String DESCRIPTOR = "com.elvator.phoneapp.PhoneServiceInterface";

		/**
		 * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 here to 60 for isReady. A new
		 * method needs the next free code, 61. Inserting one in the middle would shift every later
		 * code, and older clients would reach the wrong methods.
		 */
		static final int TRANSACTION_performAction = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_speakWithType = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getConfigInt = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_speakIndependentMain = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_speakIndependentN = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_handleFunction = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_speakIndependent = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_executeTaskForResult = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_playSoundAt = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_speakTest = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_playSound = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_registerIme = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_speakNowMinor = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_requestItemData = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_runOnMain = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_setSettingString = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_setTouchPassthrough = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_findWindowNode = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_queryItemData = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_queryItemDataEx = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_performNodeAction = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_getSettingBoolean = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_findNodeInfos = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_speakForScene = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_executeTask = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_speakWithThirdTts = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_getConfigString = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_vibrate = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_speakNow = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_onSystemEvent = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_runOnBackground = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_getConfigBoolean = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_speakIndependentK = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_setSpeakMode = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_getHardwareAddress = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_stopMain = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_setSettingInt = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_putConfigString = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_putConfigBoolean = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_queryTts = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_getSettingInt = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_getSettingString = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_stopSpeaking = IBinder.FIRST_CALL_TRANSACTION + 45;
		static final int TRANSACTION_speakNowToEnd = IBinder.FIRST_CALL_TRANSACTION + 46;
		static final int TRANSACTION_putConfigInt = IBinder.FIRST_CALL_TRANSACTION + 47;
		static final int TRANSACTION_setSettingBoolean = IBinder.FIRST_CALL_TRANSACTION + 48;
		static final int TRANSACTION_performBackupAction = IBinder.FIRST_CALL_TRANSACTION + 49;
		static final int TRANSACTION_isSpeaking = IBinder.FIRST_CALL_TRANSACTION + 50;
		static final int TRANSACTION_getVersionCode = IBinder.FIRST_CALL_TRANSACTION + 51;
		static final int TRANSACTION_isEvaluation = IBinder.FIRST_CALL_TRANSACTION + 52;
		static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 53;
		static final int TRANSACTION_getClientInfo = IBinder.FIRST_CALL_TRANSACTION + 54;
		static final int TRANSACTION_getExtraInfo = IBinder.FIRST_CALL_TRANSACTION + 55;
		static final int TRANSACTION_dumpWindowHierarchy = IBinder.FIRST_CALL_TRANSACTION + 56;
		static final int TRANSACTION_keepAlive = IBinder.FIRST_CALL_TRANSACTION + 57;
		static final int TRANSACTION_getExtraData = IBinder.FIRST_CALL_TRANSACTION + 58;
		static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 59;

		public ToolboxServiceStub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it when the
			// binder is used inside the service's own process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from the same process is returned as it is, so calls skip parceling. Any other
		 * binder is wrapped in a Proxy.
		 */
		public static PhoneServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface is non-null only for a Binder in this process that registered
			// the same descriptor. The caller then gets the object itself, and its calls run
			// directly on the caller's thread with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof PhoneServiceInterface) {
				return (PhoneServiceInterface) iin;
			}
			// A remote binder gets a new Proxy on every call. A proxy holds nothing but the
			// binder, so several proxies for one service behave the same.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// For remote calls this runs on a Binder thread of the service's process, so
			// implementations can be entered from several threads at once.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the platform's descriptor query, which getInterfaceDescriptor on a
				// remote binder relies on.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Code 1. Reads the event int, then the callback binder. A null binder yields a null
			// callback, and a binder from this same process comes back as the local object.
			case TRANSACTION_performAction: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				ActionFinishedCallback _arg1 = ActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.performAction(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 2. Reads type, text, mode and callback in the order Proxy.speakWithType writes
			// them. Parcel fields carry no names, so any change of order has to be made on both
			// sides together.
			case TRANSACTION_speakWithType: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				ISpeakCallback _arg3 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakWithType(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 3. Reads the key and the default int, then replies with one int after the
			// no-exception header; the Proxy reads the reply in that same order.
			case TRANSACTION_getConfigInt: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = this.getConfigInt(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 4. Text, mode and callback only: one string fewer than speakIndependentN, so a
			// parcel sent under the wrong code of the two would be misread.
			case TRANSACTION_speakIndependentMain: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				ISpeakCallback _arg2 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakIndependentMain(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 5. Key, text, mode, callback. speakWithThirdTts (code 28) and speakIndependentK
			// (code 35) share this exact layout, so only the code tells the three apart.
			case TRANSACTION_speakIndependentN: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				ISpeakCallback _arg3 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakIndependentN(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 6. Two strings and an ActionFinishedCallback rebuilt with its own asInterface.
			// The int result goes back before the client's call returns.
			case TRANSACTION_handleFunction: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				ActionFinishedCallback _arg2 = ActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.handleFunction(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 7. Three strings, then the mode int, then the callback: at five fields, the
			// widest of the speak layouts.
			case TRANSACTION_speakIndependent: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				int _arg3 = data.readInt();
				ISpeakCallback _arg4 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakIndependent(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 8. The task call that replies with a string. writeString carries a null result
			// as null, which the Proxy reads back unchanged.
			case TRANSACTION_executeTaskForResult: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ActionFinishedCallback _arg1 = ActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
				String _result = this.executeTaskForResult(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 9. Sound int, two floats, then a boolean sent as an int. Any nonzero value
			// reads as true, and the Proxy only ever writes 1 or 0.
			case TRANSACTION_playSoundAt: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				float _arg1 = data.readFloat();
				float _arg2 = data.readFloat();
				boolean _arg3 = data.readInt() != 0;
				this.playSoundAt(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			// Code 10. There is no result, yet the no-exception header is still written, because
			// the Proxy always calls readException on the reply.
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				this.stop(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 11. Type int, then prefix string; the reply carries only the header.
			case TRANSACTION_speakTest: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				this.speakTest(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 12. Sound int and the boolean flag as an int: playSoundAt's layout without the
			// two volumes.
			case TRANSACTION_playSound: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				boolean _arg1 = data.readInt() != 0;
				this.playSound(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 13. The binder is rebuilt with IIme.Stub.asInterface, so calls the service
			// makes on it travel back to the process that registered it.
			case TRANSACTION_registerIme: {
				data.enforceInterface(DESCRIPTOR);
				IIme _arg0 = IIme.Stub.asInterface(data.readStrongBinder());
				this.registerIme(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 14. The same single-binder layout as registerIme, rebuilt here as an
			// ISpeakServiceCallback; a null binder registers null.
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				ISpeakServiceCallback _arg0 = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 15. One string. speakNow (code 31) and speakNowToEnd (code 47) use the same
			// single-string layout.
			case TRANSACTION_speakNowMinor: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.speakNowMinor(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 16. A key string and an ISpeakItemDataCallback. Nothing is returned in the
			// reply, so any data has to come back through the callback.
			case TRANSACTION_requestItemData: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ISpeakItemDataCallback _arg1 = ISpeakItemDataCallback.Stub.asInterface(data.readStrongBinder());
				this.requestItemData(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 17. A string and an ISpeakServiceCallback; runOnBackground (code 33) has the
			// identical layout.
			case TRANSACTION_runOnMain: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ISpeakServiceCallback _arg1 = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
				this.runOnMain(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 18. Key and value strings. putConfigString (code 40) reads the same two
			// strings, so the two calls differ only by code.
			case TRANSACTION_setSettingString: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.setSettingString(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 19. One boolean, sent as an int.
			case TRANSACTION_setTouchPassthrough: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0 = data.readInt() != 0;
				this.setTouchPassthrough(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 20. Eight fields read in the order string, int, string, int, string, string,
			// int, int. The boolean result goes back as 1 or 0.
			case TRANSACTION_findWindowNode: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				int _arg3 = data.readInt();
				String _arg4 = data.readString();
				String _arg5 = data.readString();
				int _arg6 = data.readInt();
				int _arg7 = data.readInt();
				boolean _result = this.findWindowNode(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 21. Two strings and a callback; the boolean result is written as an int.
			case TRANSACTION_queryItemData: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				ISpeakItemDataCallback _arg2 = ISpeakItemDataCallback.Stub.asInterface(data.readStrongBinder());
				boolean _result = this.queryItemData(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 22. The layout of code 21 with a third string before the callback.
			case TRANSACTION_queryItemDataEx: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				ISpeakItemDataCallback _arg3 = ISpeakItemDataCallback.Stub.asInterface(data.readStrongBinder());
				boolean _result = this.queryItemDataEx(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 23. Four strings, then an action int; the boolean result is written as 1 or 0.
			case TRANSACTION_performNodeAction: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				int _arg4 = data.readInt();
				boolean _result = this.performNodeAction(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 24. A key and a boolean default sent as an int. getConfigBoolean (code 34) has
			// the same layout.
			case TRANSACTION_getSettingBoolean: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _arg1 = data.readInt() != 0;
				boolean _result = this.getSettingBoolean(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 25. createStringArray returns null when the client sent a null array. The
			// result is written with PARCELABLE_WRITE_RETURN_VALUE, which tells each node it is
			// being written as a return value; a null array is written as length -1.
			case TRANSACTION_findNodeInfos: {
				data.enforceInterface(DESCRIPTOR);
				String[] _arg0 = data.createStringArray();
				AccessibilityNodeInfo[] _result = this.findNodeInfos(_arg0);
				reply.writeNoException();
				reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			// Code 26. The same layout as speakWithType (code 2): type, text, mode, callback.
			case TRANSACTION_speakForScene: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				ISpeakCallback _arg3 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakForScene(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 27. A task string and a callback with an int result. executeTaskForResult (code
			// 8) reads the same fields but replies with a string.
			case TRANSACTION_executeTask: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ActionFinishedCallback _arg1 = ActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.executeTask(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 28. Key, text, mode, callback: the layout shared with codes 5 and 35.
			case TRANSACTION_speakWithThirdTts: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				ISpeakCallback _arg3 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakWithThirdTts(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 29. Key and default strings; the reply string may be null.
			case TRANSACTION_getConfigString: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _result = this.getConfigString(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 30. An effect int and a boolean flag as an int.
			case TRANSACTION_vibrate: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				boolean _arg1 = data.readInt() != 0;
				this.vibrate(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 31. A single text string, with no result.
			case TRANSACTION_speakNow: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.speakNow(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 32. Key string, then value int. setSettingInt (code 39) and putConfigInt (code
			// 48) share this layout.
			case TRANSACTION_onSystemEvent: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				this.onSystemEvent(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 33. A command string and an ISpeakServiceCallback, as in runOnMain.
			case TRANSACTION_runOnBackground: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ISpeakServiceCallback _arg1 = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
				this.runOnBackground(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 34. A key string and a boolean default; the result is written as 1 or 0.
			case TRANSACTION_getConfigBoolean: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _arg1 = data.readInt() != 0;
				boolean _result = this.getConfigBoolean(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 35. The four-field speak layout of codes 5 and 28.
			case TRANSACTION_speakIndependentK: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				ISpeakCallback _arg3 = ISpeakCallback.SpeakCallbackStub.asInterface(data.readStrongBinder());
				int _result = this.speakIndependentK(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 36. One boolean in, one int out.
			case TRANSACTION_setSpeakMode: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0 = data.readInt() != 0;
				int _result = this.setSpeakMode(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 37. One int in; the string out may be null.
			case TRANSACTION_getHardwareAddress: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _result = this.getHardwareAddress(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 38. No arguments, so after the token check the reply holds only the header.
			case TRANSACTION_stopMain: {
				data.enforceInterface(DESCRIPTOR);
				this.stopMain();
				reply.writeNoException();
				return true;
			}
			// Code 39. Key string, then value int.
			case TRANSACTION_setSettingInt: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				this.setSettingInt(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 40. Key and value strings; a null value arrives as null.
			case TRANSACTION_putConfigString: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.putConfigString(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 41. A key and a boolean value sent as an int.
			case TRANSACTION_putConfigBoolean: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _arg1 = data.readInt() != 0;
				this.putConfigBoolean(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 42. No arguments and one int result.
			case TRANSACTION_getStatus: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getStatus();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 43. Engine int in, int out.
			case TRANSACTION_queryTts: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _result = this.queryTts(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 44. A key and an int default with an int result, the same layout as
			// getConfigInt (code 3).
			case TRANSACTION_getSettingInt: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = this.getSettingInt(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 45. Key and default strings with a string result, as in getConfigString.
			case TRANSACTION_getSettingString: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _result = this.getSettingString(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 46. No arguments and no result.
			case TRANSACTION_stopSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				this.stopSpeaking();
				reply.writeNoException();
				return true;
			}
			// Code 47. A single text string.
			case TRANSACTION_speakNowToEnd: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.speakNowToEnd(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 48. Key string, then value int.
			case TRANSACTION_putConfigInt: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				this.putConfigInt(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 49. A key and a boolean value, as in putConfigBoolean.
			case TRANSACTION_setSettingBoolean: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _arg1 = data.readInt() != 0;
				this.setSettingBoolean(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Code 50. One mode int and no result.
			case TRANSACTION_performBackupAction: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.performBackupAction(_arg0);
				reply.writeNoException();
				return true;
			}
			// Code 51. Replies with the int itself rather than 1 or 0, so the client receives the
			// service's value unchanged.
			case TRANSACTION_isSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.isSpeaking();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 52. No arguments and one int.
			case TRANSACTION_getVersionCode: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getVersionCode();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// Code 53. No arguments; the boolean result is written as 1 or 0.
			case TRANSACTION_isEvaluation: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isEvaluation();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// Code 54. No arguments and no result.
			case TRANSACTION_refresh: {
				data.enforceInterface(DESCRIPTOR);
				this.refresh();
				reply.writeNoException();
				return true;
			}
			// Code 55. No arguments; the string result may be null.
			case TRANSACTION_getClientInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getClientInfo();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 56. The same shape as code 55.
			case TRANSACTION_getExtraInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getExtraInfo();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 57. No arguments; the whole string result travels in one reply parcel, whose
			// size Binder limits.
			case TRANSACTION_dumpWindowHierarchy: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.dumpWindowHierarchy();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 58. No arguments and no result, yet the client still waits for this empty
			// reply.
			case TRANSACTION_keepAlive: {
				data.enforceInterface(DESCRIPTOR);
				this.keepAlive();
				reply.writeNoException();
				return true;
			}
			// Code 59. No arguments and a string result.
			case TRANSACTION_getExtraData: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getExtraData();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Code 60, the highest code in use.
			case TRANSACTION_isReady: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isReady();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes not listed go to Binder.onTransact, which handles the platform's own codes and
			// returns false for anything else, so the caller learns the code was not handled.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The client side. Each method obtains two pooled parcels, writes the token and the
		 * arguments, and makes a blocking transact with flags 0. It then rethrows any exception
		 * the service reported through readException, reads the result, and recycles both parcels
		 * in finally. Every call blocks the calling thread until the service replies.
		 */
		private static class Proxy implements PhoneServiceInterface {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Writes the event and the callback's binder, or a null binder when cb is null, so the
			 * service sees null too.
			 */
			@Override
			public int performAction(int event, ActionFinishedCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(event);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					// Flags 0 makes the call synchronous, so this thread waits for the service's
					// reply. A dead service process surfaces here as DeadObjectException, a
					// RemoteException.
					mRemote.transact(TRANSACTION_performAction, _data, _reply, 0);
					// readException consumes the header the stub writes first and rethrows any
					// exception the service reported; only then is the result read.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					// Both parcels return to the pool in finally, even when transact or
					// readException throws. By then the result has already been copied out.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * The four fields go out in the order case code 2 reads them. Text may be null, since
			 * writeString encodes null.
			 */
			@Override
			public int speakWithType(int type, String text, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeString(text);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakWithType, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Sends the key and the default; the returned int is read straight from the reply
			 * after the header.
			 */
			@Override
			public int getConfigInt(String key, int defValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(defValue);
					mRemote.transact(TRANSACTION_getConfigInt, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Text, mode and callback binder; the int that comes back is whatever the service's
			 * speakIndependentMain returned.
			 */
			@Override
			public int speakIndependentMain(String text, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakIndependentMain, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Key, text, mode, callback: the layout also used by speakWithThirdTts and
			 * speakIndependentK, so a parcel sent under the wrong one of the three would still
			 * parse.
			 */
			@Override
			public int speakIndependentN(String key, String text, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(text);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakIndependentN, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * The parameter named data is a string argument written after name. It is unrelated to
			 * the _data request parcel.
			 */
			@Override
			public int handleFunction(String name, String data, ActionFinishedCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					_data.writeString(data);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_handleFunction, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Writes key, text and context as three strings before mode, the order case code 7
			 * reads them.
			 */
			@Override
			public int speakIndependent(String key, String text, String context, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(text);
					_data.writeString(context);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakIndependent, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Returns the reply string as read, so a null from the service comes back as null.
			 */
			@Override
			public String executeTaskForResult(String task, ActionFinishedCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(task);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_executeTaskForResult, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * The volumes go as raw floats with no range check on this side, and systemVol becomes
			 * 1 or 0.
			 */
			@Override
			public void playSoundAt(int sound, float leftVolume, float rightVolume, boolean systemVol) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sound);
					_data.writeFloat(leftVolume);
					_data.writeFloat(rightVolume);
					_data.writeInt(systemVol ? 1 : 0);
					mRemote.transact(TRANSACTION_playSoundAt, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Nothing is read after readException, yet the reply parcel is still passed, so the
			 * call waits for the service and sees its exceptions.
			 */
			@Override
			public void stop(int channel, int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(channel);
					_data.writeInt(mode);
					mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Type int, then prefix string, with no result.
			 */
			@Override
			public void speakTest(int type, String prefix) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeString(prefix);
					mRemote.transact(TRANSACTION_speakTest, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The sound int and systemVol as 1 or 0.
			 */
			@Override
			public void playSound(int sound, boolean systemVol) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sound);
					_data.writeInt(systemVol ? 1 : 0);
					mRemote.transact(TRANSACTION_playSound, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Sends the callback's binder so the service can call back into this process. A null
			 * callback is sent as a null binder.
			 */
			@Override
			public void registerIme(IIme callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_registerIme, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Works as registerIme does, for an ISpeakServiceCallback.
			 */
			@Override
			public void registerCallback(ISpeakServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * One string and no result; the call returns once the service's speakNowMinor has
			 * returned.
			 */
			@Override
			public void speakNowMinor(String text) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					mRemote.transact(TRANSACTION_speakNowMinor, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * A key and a callback binder. Any data comes back later through cb, not through this
			 * call's reply.
			 */
			@Override
			public void requestItemData(String key, ISpeakItemDataCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_requestItemData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * A string and a callback binder, the same shape as runOnBackground.
			 */
			@Override
			public void runOnMain(String text, ISpeakServiceCallback speakServiceCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					_data.writeStrongBinder(speakServiceCallback != null ? speakServiceCallback.asBinder() : null);
					mRemote.transact(TRANSACTION_runOnMain, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Key and value strings; a null value is sent as null.
			 */
			@Override
			public void setSettingString(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setSettingString, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * start is sent as 1 or 0.
			 */
			@Override
			public void setTouchPassthrough(boolean start) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(start ? 1 : 0);
					mRemote.transact(TRANSACTION_setTouchPassthrough, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Eight fields in the order string, int, string, int, string, string, int, int.
			 * Swapping two fields of the same type would still parse, and the service would
			 * receive them as other arguments.
			 */
			@Override
			public boolean findWindowNode(String type, int waitToFind, String opt, int executeType, String param, String winTitle, int winType1, int winType2) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeInt(waitToFind);
					_data.writeString(opt);
					_data.writeInt(executeType);
					_data.writeString(param);
					_data.writeString(winTitle);
					_data.writeInt(winType1);
					_data.writeInt(winType2);
					mRemote.transact(TRANSACTION_findWindowNode, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Two strings and a callback binder. The boolean comes back as an int, and any nonzero
			 * value is true.
			 */
			@Override
			public boolean queryItemData(String a, String b, ISpeakItemDataCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(a);
					_data.writeString(b);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_queryItemData, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Three strings and a callback binder, one string more than queryItemData; the result
			 * is nonzero-is-true.
			 */
			@Override
			public boolean queryItemDataEx(String a, String b, String c, ISpeakItemDataCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(a);
					_data.writeString(b);
					_data.writeString(c);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_queryItemDataEx, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Four strings, then the action int; the result is decoded as nonzero-is-true.
			 */
			@Override
			public boolean performNodeAction(String a, String b, String c, String d, int action) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(a);
					_data.writeString(b);
					_data.writeString(c);
					_data.writeString(d);
					_data.writeInt(action);
					mRemote.transact(TRANSACTION_performNodeAction, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * The key, and defaultValue as 1 or 0; the boolean result is decoded the same way.
			 */
			@Override
			public boolean getSettingBoolean(String type, boolean defaultValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeInt(defaultValue ? 1 : 0);
					mRemote.transact(TRANSACTION_getSettingBoolean, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * writeStringArray writes the length and then each string, or -1 for a null array.
			 * createTypedArray rebuilds each node through AccessibilityNodeInfo.CREATOR as a new
			 * object in this process, and returns null when the service sent a null array.
			 */
			@Override
			public AccessibilityNodeInfo[] findNodeInfos(String[] queries) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				AccessibilityNodeInfo[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringArray(queries);
					mRemote.transact(TRANSACTION_findNodeInfos, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArray(AccessibilityNodeInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Type, text, mode, callback: the layout of speakWithType, sent under code 26.
			 */
			@Override
			public int speakForScene(int type, String text, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeString(text);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakForScene, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * An op string and a callback binder. An int comes back here, where
			 * executeTaskForResult reads a string.
			 */
			@Override
			public int executeTask(String op, ActionFinishedCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(op);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_executeTask, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Key, text, mode and callback, sent under code 28.
			 */
			@Override
			public int speakWithThirdTts(String key, String text, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(text);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakWithThirdTts, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Key and default strings; the string result may be null.
			 */
			@Override
			public String getConfigString(String key, String defValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(defValue);
					mRemote.transact(TRANSACTION_getConfigString, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * The effect int, and checkEnabled as 1 or 0.
			 */
			@Override
			public void vibrate(int effect, boolean checkEnabled) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(effect);
					_data.writeInt(checkEnabled ? 1 : 0);
					mRemote.transact(TRANSACTION_vibrate, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * One text string; the caller blocks until the service's speakNow returns.
			 */
			@Override
			public void speakNow(String text) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					mRemote.transact(TRANSACTION_speakNow, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Key string, then value int, with no result.
			 */
			@Override
			public void onSystemEvent(String key, int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(value);
					mRemote.transact(TRANSACTION_onSystemEvent, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * A command string and a callback binder, the shape of runOnMain.
			 */
			@Override
			public void runOnBackground(String command, ISpeakServiceCallback speakServiceCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					_data.writeStrongBinder(speakServiceCallback != null ? speakServiceCallback.asBinder() : null);
					mRemote.transact(TRANSACTION_runOnBackground, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The key, and defaultValue as 1 or 0; the result is decoded as nonzero-is-true.
			 */
			@Override
			public boolean getConfigBoolean(String type, boolean defaultValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeInt(defaultValue ? 1 : 0);
					mRemote.transact(TRANSACTION_getConfigBoolean, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Key, text, mode and callback, sent under code 35.
			 */
			@Override
			public int speakIndependentK(String key, String text, int mode, ISpeakCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(text);
					_data.writeInt(mode);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_speakIndependentK, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * One boolean as 1 or 0, and an int comes back.
			 */
			@Override
			public int setSpeakMode(boolean dark) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(dark ? 1 : 0);
					mRemote.transact(TRANSACTION_setSpeakMode, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * One int in; the string result may be null.
			 */
			@Override
			public String getHardwareAddress(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					mRemote.transact(TRANSACTION_getHardwareAddress, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token is written, yet the reply still carries the header.
			 */
			@Override
			public void stopMain() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopMain, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Key string, then value int.
			 */
			@Override
			public void setSettingInt(String key, int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(value);
					mRemote.transact(TRANSACTION_setSettingInt, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Key and value strings under code 40. setSettingString sends the same fields under
			 * code 18.
			 */
			@Override
			public void putConfigString(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_putConfigString, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The key, and the value as 1 or 0.
			 */
			@Override
			public void putConfigBoolean(String key, boolean value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(value ? 1 : 0);
					mRemote.transact(TRANSACTION_putConfigBoolean, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Only the token is sent, and one int comes back.
			 */
			@Override
			public int getStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Engine int in, int out.
			 */
			@Override
			public int queryTts(int engine) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(engine);
					mRemote.transact(TRANSACTION_queryTts, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * A key and an int default: the layout of getConfigInt, sent under code 44.
			 */
			@Override
			public int getSettingInt(String key, int defValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(defValue);
					mRemote.transact(TRANSACTION_getSettingInt, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Key and default strings under code 45; the result may be null.
			 */
			@Override
			public String getSettingString(String key, String defValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(defValue);
					mRemote.transact(TRANSACTION_getSettingString, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token, and no result.
			 */
			@Override
			public void stopSpeaking() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopSpeaking, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * One text string under code 47.
			 */
			@Override
			public void speakNowToEnd(String text) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					mRemote.transact(TRANSACTION_speakNowToEnd, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The key and an int value under code 48.
			 */
			@Override
			public void putConfigInt(String key, int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(value);
					mRemote.transact(TRANSACTION_putConfigInt, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * The key, and the value as 1 or 0, under code 49.
			 */
			@Override
			public void setSettingBoolean(String key, boolean value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeInt(value ? 1 : 0);
					mRemote.transact(TRANSACTION_setSettingBoolean, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * One mode int and no result.
			 */
			@Override
			public void performBackupAction(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					mRemote.transact(TRANSACTION_performBackupAction, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Returns the int from the reply as it is; it is not reduced to a boolean.
			 */
			@Override
			public int isSpeaking() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isSpeaking, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token, and one int comes back.
			 */
			@Override
			public int getVersionCode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getVersionCode, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token; the result is true for any nonzero int.
			 */
			@Override
			public boolean isEvaluation() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isEvaluation, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token, and no result.
			 */
			@Override
			public void refresh() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_refresh, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Only the token; the string result may be null.
			 */
			@Override
			public String getClientInfo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getClientInfo, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * The same shape as getClientInfo, under code 56.
			 */
			@Override
			public String getExtraInfo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getExtraInfo, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token; the whole string comes back in one reply parcel, whose size Binder
			 * limits.
			 */
			@Override
			public String dumpWindowHierarchy() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_dumpWindowHierarchy, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token and no result, but still synchronous: the caller waits for the empty
			 * reply, so a dead service process surfaces here as a RemoteException.
			 */
			@Override
			public void keepAlive() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_keepAlive, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Only the token, and a string result.
			 */
			@Override
			public String getExtraData() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getExtraData, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Only the token, under code 60; the boolean is decoded as nonzero-is-true.
			 */
			@Override
			public boolean isReady() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isReady, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	/**
	 * A method added here needs a new TRANSACTION constant, a case in onTransact, and a Proxy
	 * method, all writing and reading the same fields in the same order.
	 */
	int performAction(int event, ActionFinishedCallback cb) throws RemoteException;

	int speakWithType(int type, String text, int mode, ISpeakCallback cb) throws RemoteException;

	int getConfigInt(String key, int defValue) throws RemoteException;

	int speakIndependentMain(String text, int mode, ISpeakCallback cb) throws RemoteException;

	int speakIndependentN(String key, String text, int mode, ISpeakCallback cb) throws RemoteException;

	int handleFunction(String name, String data, ActionFinishedCallback cb) throws RemoteException;

	int speakIndependent(String key, String text, String context, int mode, ISpeakCallback cb) throws RemoteException;

	String executeTaskForResult(String task, ActionFinishedCallback cb) throws RemoteException;

	void playSoundAt(int sound, float leftVolume, float rightVolume, boolean systemVol) throws RemoteException;

	void stop(int channel, int mode) throws RemoteException;

	void speakTest(int type, String prefix) throws RemoteException;

	void playSound(int sound, boolean systemVol) throws RemoteException;

	void registerIme(IIme callback) throws RemoteException;

	void registerCallback(ISpeakServiceCallback callback) throws RemoteException;

	void speakNowMinor(String text) throws RemoteException;

	void requestItemData(String key, ISpeakItemDataCallback cb) throws RemoteException;

	void runOnMain(String text, ISpeakServiceCallback speakServiceCallback) throws RemoteException;

	void setSettingString(String key, String value) throws RemoteException;

	void setTouchPassthrough(boolean start) throws RemoteException;

	boolean findWindowNode(String type, int waitToFind, String opt, int executeType, String param, String winTitle, int winType1, int winType2) throws RemoteException;

	boolean queryItemData(String a, String b, ISpeakItemDataCallback cb) throws RemoteException;

	boolean queryItemDataEx(String a, String b, String c, ISpeakItemDataCallback cb) throws RemoteException;

	boolean performNodeAction(String a, String b, String c, String d, int action) throws RemoteException;

	boolean getSettingBoolean(String type, boolean defaultValue) throws RemoteException;

	AccessibilityNodeInfo[] findNodeInfos(String[] queries) throws RemoteException;

	int speakForScene(int type, String text, int mode, ISpeakCallback cb) throws RemoteException;

	int executeTask(String op, ActionFinishedCallback cb) throws RemoteException;

	int speakWithThirdTts(String key, String text, int mode, ISpeakCallback cb) throws RemoteException;

	String getConfigString(String key, String defValue) throws RemoteException;

	void vibrate(int effect, boolean checkEnabled) throws RemoteException;

	void speakNow(String text) throws RemoteException;

	void onSystemEvent(String key, int value) throws RemoteException;

	void runOnBackground(String command, ISpeakServiceCallback speakServiceCallback) throws RemoteException;

	boolean getConfigBoolean(String type, boolean defaultValue) throws RemoteException;

	int speakIndependentK(String key, String text, int mode, ISpeakCallback cb) throws RemoteException;

	int setSpeakMode(boolean dark) throws RemoteException;

	String getHardwareAddress(int type) throws RemoteException;

	void stopMain() throws RemoteException;

	void setSettingInt(String key, int value) throws RemoteException;

	void putConfigString(String key, String value) throws RemoteException;

	void putConfigBoolean(String key, boolean value) throws RemoteException;

	int getStatus() throws RemoteException;

	int queryTts(int engine) throws RemoteException;

	int getSettingInt(String key, int defValue) throws RemoteException;

	String getSettingString(String key, String defValue) throws RemoteException;

	void stopSpeaking() throws RemoteException;

	void speakNowToEnd(String text) throws RemoteException;

	void putConfigInt(String key, int value) throws RemoteException;

	void setSettingBoolean(String key, boolean value) throws RemoteException;

	void performBackupAction(int mode) throws RemoteException;

	int isSpeaking() throws RemoteException;

	int getVersionCode() throws RemoteException;

	boolean isEvaluation() throws RemoteException;

	void refresh() throws RemoteException;

	String getClientInfo() throws RemoteException;

	String getExtraInfo() throws RemoteException;

	String dumpWindowHierarchy() throws RemoteException;

	void keepAlive() throws RemoteException;

	String getExtraData() throws RemoteException;

	/**
	 * True in the evaluation edition; the editor keeps its teleprompter, quick edit, split edit and
	 * content extraction closed while it is (and while no service is bound).
	 */
	boolean isReady() throws RemoteException;
}
