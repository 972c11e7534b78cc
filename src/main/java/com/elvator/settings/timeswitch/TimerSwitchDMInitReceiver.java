/*
 * Re-registers the stored switch alarms when its broadcast arrives, logging the action first.
 */
package com.elvator.settings.timeswitch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.elvator.common.CommonUtils;

public class TimerSwitchDMInitReceiver extends BroadcastReceiver{
	@SuppressLint("NewApi")
	@Override
	public void onReceive(final Context context, Intent intent){
		final String action=intent.getAction();
		CommonUtils.log("Util_Time","AlarmInitReceiver "+action);
		// goAsync keeps the broadcast open after onReceive returns. The posted runnable runs
		// restoreAlarms on the receiving thread's looper, then calls finish to release the
		// broadcast.
		final PendingResult pendingResult = goAsync();
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				TimeSwitchAlarms.restoreAlarms(context);
				pendingResult.finish();
				return;
			}
		});
	}

}
