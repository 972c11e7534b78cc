/*
 * A base service that starts crash reporting in onCreate for every subclass that calls through.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Service;

import app.crash.CrashReporter;

@SuppressLint("NewApi")
public abstract class CommonService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReporter.init(this);
	}
}
