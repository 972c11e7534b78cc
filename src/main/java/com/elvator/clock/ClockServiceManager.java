/*
 * Singleton that binds the speech service in the phone app package and keeps the clock's countdown
 * and timekeeping states in a preferences file named Config. The bound interface sits in the
 * static service field and is passed to ConfigManager on both connect and disconnect.
 * connectSpeakService binds only while service is null; if a service is held, it just calls
 * keepAlive. States are saved as toRecordString strings and read back with parse, and an empty
 * string stands for no state.
 */
package com.elvator.clock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneServiceInterface;

public class ClockServiceManager {

	private static ClockServiceManager instance;
	private SharedPreferences prefs;
	private Context context;

	/**
	 * Static, so all callers share it. It is null until a connection is made and becomes null
	 * again on disconnect.
	 */
	public static PhoneServiceInterface service;

	public ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			service = PhoneServiceInterface.ToolboxServiceStub.asInterface(binder);
			ConfigManager.getInstance().setSpeakService(service, context, connection);
			try {
				service.keepAlive();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// On disconnect, the null service is passed to ConfigManager and the voice
			// configuration is set up again.
			service = null;
			ConfigManager.getInstance().setSpeakService(service, context, connection);
			AlarmHelper.initVoiceConfig();
		}
	};

	private ClockServiceManager() {
	}

	public static ClockServiceManager getInstance(Context context) {
		if (instance == null)
			instance = new ClockServiceManager();

		// Each call overwrites the stored context, so the connection callbacks use whichever
		// context was passed last.
		instance.context = context;

		return instance;
	}
	
	public void connectSpeakService(Context context) {
		// Binds only when both this package and the phone app package are available and no service
		// is held. If a service is held, it is only kept alive; in any other case nothing happens.
		if (CommonUtils.isPackageAvailable(context, context.getPackageName())
				&& CommonUtils.isPackageAvailable(context,"com.elvator.phoneapp.kc") && service == null) {
			Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
			intent.setPackage("com.elvator.phoneapp.kc");

			context.bindService(intent, getInstance(context).connection, Context.BIND_AUTO_CREATE);
		} else if (service != null) {
			try {
				service.keepAlive();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void saveRevertCounter(Context context, RevertCounterActivity.RevertCounterState state) {
		SharedPreferences prefs = getPrefs(context);
		// A null state is stored as an empty string, which getRevertCounter reads back as null.
		// UnkillService is then told about the change.
		prefs.edit().putString("com.elvator.revertcount", state == null ? "" : state.toRecordString()).commit();
		UnkillService.notifyTimekeepingChanged(context);
	}
	
	
	/**
	 * Unlike saveRevertCounter, this requires a non-null state, changes its subLevel before saving
	 * and sends no notification.
	 */
	public void saveRevertCounterHour(Context context, RevertCounterActivity.RevertCounterState revertCounterState, int subLevel) {
		revertCounterState.subLevel = subLevel;
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putString("com.elvator.revertcount", revertCounterState.toRecordString()).commit();
	}
	
	public void saveTimeKeeper(Context context, TimeKeepingActivity.TimeKeepingState timeKeepingState) {
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putString("com.elvator.timekeeper", timeKeepingState == null ? "" : timeKeepingState.toRecordString()).commit();
		UnkillService.notifyTimekeepingChanged(context);
	}
	
	public RevertCounterActivity.RevertCounterState getRevertCounter(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String state = prefs.getString("com.elvator.revertcount", null);
		if (state == null || state.length() == 0)
			return null;
		return RevertCounterActivity.RevertCounterState.parse(state);
	}
	
	public TimeKeepingActivity.TimeKeepingState getTimeKeeper(Context context) {
		String record = getPrefs(context).getString("com.elvator.timekeeper", null);
		if (record == null || record.length() == 0)
			return null;
		return TimeKeepingActivity.TimeKeepingState.parse(record);
	}

	public SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			// The file is opened once and cached for the life of the singleton, so context
			// arguments on later calls are ignored.
			Context ctx = Build.VERSION.SDK_INT >= 24 ? context.createDeviceProtectedStorageContext() : context.getApplicationContext(); // 使用能够在直接引导模式下读写的存储空间
			prefs = ctx.getSharedPreferences("Config", Context.MODE_PRIVATE);
		}
		return prefs;
	}
}
