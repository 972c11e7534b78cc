/*
 * Seven weekdays from Monday to Sunday, each tied to a string resource that is resolved through
 * the application instance when getDescription is called.
 */
package com.elvator.settings.timeswitch;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.util.ArrayList;
import java.util.List;

public enum DayWeekType {
	/**
	 * Declaration order matters: TimeSwitch maps an ordinal to a Calendar day as (ordinal + 2) %
	 * 7, so Monday 0 gives 2 and Sunday 6 gives 1.
	 */
	week_monday(R.string.monday), 
	week_tuesday(R.string.tuesday), 
	week_wednesday(R.string.wednesday), 
	week_thursday(R.string.thursday), 
	week_friday(R.string.friday), 
	week_saturday(R.string.saturday), 
	week_sunday(R.string.sunday);
	
	/**
	 * The same seven values in declaration order; TimeSwitch.reset copies this list to select
	 * every day.
	 */
	public static List<DayWeekType> dayWeekTypes = new ArrayList<DayWeekType>();
	
	static{
		dayWeekTypes.add(week_monday);
		dayWeekTypes.add(week_tuesday);
		dayWeekTypes.add(week_wednesday);
		dayWeekTypes.add(week_thursday);
		dayWeekTypes.add(week_friday);
		dayWeekTypes.add(week_saturday);
		dayWeekTypes.add(week_sunday);
	}
	
	private int descriptionResId;
	
	private DayWeekType(int textRes) {
		this.descriptionResId = textRes;
	}
	
	public String getDescription() {
		return PhoneApp.instance.getString(descriptionResId);
	}
}
