/*
 * Reschedules itself every 200 ms while the last package reported by MyAccessibilityService is
 * "android", and finishes the given LaunchHelper once it is not.
 */
package com.elvator.phoneapp;

import android.text.TextUtils;

class ForegroundChecker implements Runnable
{
	final LaunchHelper launchHelper;

	ForegroundChecker(LaunchHelper launchHelper)
	{
		this.launchHelper = launchHelper;
	}

	public void run()
	{
		if(!TextUtils.equals("android", MyAccessibilityService.getLastPackageName()))
		{
			launchHelper.finish();
		}
		else
		{
			launchHelper.handler.postDelayed(this, 200);
		}
	}
}
