/*
 * Triggers accessibility global action 4, calling it directly when possible and otherwise going
 * through this short-lived helper activity. On API 28+, openNotificationBar performs the action
 * itself; otherwise it launches this activity through a PendingIntent. Once resumed, the activity
 * performs the action after 100 ms and finishes on most API levels. After 300 ms it publishes
 * itself in instance and calls scheduleRefresh; finishHelper closes that published helper, and
 * every new helper calls it in onCreate.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.googlecode.eyesfree.utils.WeakReferenceHandler;

public class OpenNotifycationBarHelper extends Activity {
	private static class BarHandler extends WeakReferenceHandler<OpenNotifycationBarHelper> {
		public BarHandler(OpenNotifycationBarHelper openNotifycationBarHelper) {
			super(openNotifycationBarHelper);
		}

		/**
		 * Ignores the message content; the only message sent is what 1, 300 ms after the API 29+
		 * finish.
		 */
		protected void handleMessage(Message message, OpenNotifycationBarHelper openNotifycationBarHelper) {
			MyAccessibilityService.instance.scheduleRefresh();
		}
	}

	public static OpenNotifycationBarHelper instance;
	private BarHandler handler;

	public OpenNotifycationBarHelper() {
		this.handler = new BarHandler(this);
	}

	public static void finishHelper() {
		if (instance != null) {
			instance.finish();
			instance = null;
		}
	}

	@SuppressLint({ "NewApi" })
	public static void openNotificationBar(Context context) {
		if (MyAccessibilityService.instance == null) {
			return;
		}
		// A false result from the action on API 28+ falls through to the activity route.
		if (Build.VERSION.SDK_INT >= 28 && MyAccessibilityService.instance.performGlobalAction(4)) {
			return;
		}
		Intent intent = new Intent(context, OpenNotifycationBarHelper.class);
		intent.addFlags(268533760);
		PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
		try {
			activity.send();
		} catch (Exception e) {
			// If sending the PendingIntent throws, the same intent is started directly instead.
			context.startActivity(intent);
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		finishHelper();
	}

	protected void onPause() {
		super.onPause();
		finish();
	}

	@SuppressLint({ "NewApi" })
	protected void onResume() {
		super.onResume();
		this.handler.postDelayed(new Runnable() {
			public void run() {
				MyAccessibilityService.instance.performGlobalAction(4);
				// API 23 skips finishing here, so that helper closes only through onPause or
				// finishHelper.
				if (Build.VERSION.SDK_INT != 23) {
					if (Build.VERSION.SDK_INT >= 29) {
						handler.postDelayed(new Runnable() {
							public void run() {
								OpenNotifycationBarHelper.this.finish();
								handler.sendEmptyMessageDelayed(1, 300);
							}
						}, 50);
					} else {
						OpenNotifycationBarHelper.this.finish();
					}
				}
			}
		}, 100);
		this.handler.postDelayed(new Runnable() {
			public void run() {
				OpenNotifycationBarHelper.instance = OpenNotifycationBarHelper.this;
				MyAccessibilityService.instance.scheduleRefresh();
			}
		}, 300);
	}
}
