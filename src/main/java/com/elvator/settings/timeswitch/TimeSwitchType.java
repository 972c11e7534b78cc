/*
 * Two switch kinds, alarm resume and timed shutdown, each with a label resolved from resources on
 * every getDescription call.
 */
package com.elvator.settings.timeswitch;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public enum TimeSwitchType {
	RESUME_BY_ALARM(R.string.timed_startup),
	TIMED_SHOTDOWN(R.string.scheduled_shutdown_5);
	
	private int descriptionResId;
	
	private TimeSwitchType(int descriptionResId) {
		this.descriptionResId = descriptionResId;
	}
	
	public String getDescription() {
		return PhoneApp.instance.getString(descriptionResId);
	}
}
