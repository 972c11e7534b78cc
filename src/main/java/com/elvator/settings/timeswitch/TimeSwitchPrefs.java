/*
 * Stores two time strings, one per switch type, in a SharedPreferences instance shared through a
 * singleton.
 */
package com.elvator.settings.timeswitch;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.eyesfree.utils.l;

public class TimeSwitchPrefs {

    private static final String RESUME_BY_ALARM_TIME_KEY = "RESUME_BY_ALARM_TIME_KEY";
    private static final String TIMED_SHUTDOWN_TIME_KEY = "TIMED_SHUTDOWN_TIME_KEY";

    /**
     * Set from l.a on the first getInstance call and reused afterwards; contexts passed on later
     * calls are ignored.
     */
    private static SharedPreferences prefs;
    
    private static TimeSwitchPrefs shPrefs;
    
    /**
     * Synchronized so that concurrent first calls create one instance and one prefs reference.
     */
    public static synchronized TimeSwitchPrefs getInstance(Context context) {
        if (shPrefs == null) {
        	shPrefs = new TimeSwitchPrefs();
        }
        if (prefs == null) {
            prefs = l.a(context);
        }
        return shPrefs;
    }
    

    public String getResumeByAlarmTime() {
        // Returns an empty string when nothing has been stored.
        return prefs.getString(RESUME_BY_ALARM_TIME_KEY, "");
    }
	
	public void setResumeByAlarmTime(String timeStr) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(RESUME_BY_ALARM_TIME_KEY, timeStr);
		
		// commit writes to disk before returning.
		editor.commit();
	}
	
	public String getTimedShutdownTime() {

        return prefs.getString(TIMED_SHUTDOWN_TIME_KEY, "");
	}
	
	public void setTimedShutdownTime(String timeStr) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TIMED_SHUTDOWN_TIME_KEY, timeStr);
		
		editor.commit();
	}
}
