/*
 * Broadcast receiver that speaks text from intent extras. It checks speakNow, speakNowToEnd and
 * speakIndependent separately, so one intent can trigger several of them. speakNow is skipped
 * while the time is being reported.
 */
package com.elvator.phoneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.marvin.talkback.RingerModeAndScreenMonitor;

public class SpeakReceiverForApp extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("speakNow");
		if (msg != null && !RingerModeAndScreenMonitor.isCurrentTimeReporting()) {
			SpeakServiceForApp.speakNow(msg);
		}

		String msg2 = intent.getStringExtra("speakNowToEnd");
		if (msg2 != null) {
			SpeakServiceForApp.speakNowToEnd(msg2);
		}

		String msg3 = intent.getStringExtra("speakIndependent");
		if (msg3 != null) {
			SpeakServiceForApp.speakWithVoice(2, msg3, 3, null);
		}
	}
}
