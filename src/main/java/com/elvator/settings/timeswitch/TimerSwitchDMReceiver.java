/*
 * Shuts the device down when a power-off alarm fires, unless the alarm is at least a minute late.
 * If a call is in progress, it waits until the phone is idle. onReceive stores the context and
 * TelephonyManager in static fields that the call-state listener and shutdownDevice read later.
 * shutdownDevice therefore needs onReceive to have set telephonyManager first.
 */
package com.elvator.settings.timeswitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TimerSwitchDMReceiver extends BroadcastReceiver{
	
	private static TelephonyManager telephonyManager;
	
	private static Context context;
	
	private static final String TAG = TimerSwitchDMReceiver.class.getSimpleName();
	private static PhoneStateListener phoneStateListener = new PhoneStateListener() {			
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			if (TelephonyManager.CALL_STATE_IDLE == state && null != telephonyManager) {
				shutdownDevice(context);
			}
		}
	};
	
	/**
	 * Stops listening to call state, closes system dialogs, and asks a service in a separate
	 * package to shut down through the "so" extra.
	 */
	public static void shutdownDevice(Context context){
		Log.d("Util_Time",TAG + ":Failed to parse the fireShutDown");
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        
		final Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
		intent.setPackage("com.elvator.dmoption");
		intent.putExtra("so", "shutdown");
		context.startService(intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		TimerSwitchDMReceiver.context = context;
			if(action.equals(TimeSwitchActions.powerOffAction)){
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int ringState = telephonyManager.getCallState();
				
				TimeSwitch timeSwitch = TimeSwitchAlarms.loadTimeSwitch(context,true);
				if(timeSwitch == null)
					return;
				// Minutes past the scheduled time, truncated toward zero. Being 90 s late gives 1
				// and skips the shutdown, while less than a minute late, or a time in the future,
				// gives 0 or less and proceeds.
				long timeClishu = (System.currentTimeMillis()-timeSwitch.getSwitchTime())/1000/60;
				//如果不是仅一次，安排其下一天的执行时间
				if(!timeSwitch.isOnlyonce()){
					// Repeating switches get their next alarm before the lateness check, so a
					// skipped run still leaves one scheduled.
					TimeSwitchAlarms.scheduleShutdown(TimerSwitchDMReceiver.context,timeSwitch);
				}
			
				if(timeClishu > 0){
				   return;
				}
			   // A non-idle call state hands the shutdown to the listener, which fires it once the
			   // state returns to idle.
			   if(ringState != 0){
				   telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			   }else{
				shutdownDevice(context);
			   }

			}
	}
	




}
