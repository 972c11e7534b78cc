/*
 * Bound service that hands the system the binder of an AccountAuthenticator created in onCreate.
 * Android runs onCreate before onBind, so the binder is ready when requested. Log lines under the
 * "DMRC" tag appear only when verbose logging is enabled.
 */
package com.elvator.account.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service {
	private AccountAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		if (Log.isLoggable("DMRC", Log.VERBOSE)) {
			Log.v("DMRC", "getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
		}
		// The same authenticator instance serves every bind for the life of the service.
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		if (Log.isLoggable("DMRC", Log.VERBOSE)) {
			Log.v("DMRC", "SampleSyncAdapter Authentication Service started.");
		}
		authenticator = new AccountAuthenticator(this);
	}

	@Override
	public void onDestroy() {
		if (Log.isLoggable("DMRC", Log.VERBOSE)) {
			Log.v("DMRC", "SampleSyncAdapter Authentication Service stopped.");
		}
	}
}
