/*
 * Process-wide wrapper around the clock's SharedPreferences file named by PREF_NAME. init creates
 * it once, after first preparing the clock database, and getInstance returns null until init has
 * run. Every put method commits synchronously, and importPrefs replaces the whole file with the
 * contents of another preferences set.
 */
package com.elvator.clock;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 读取设置参数的包装类
 *
 */
public class ClockPrefs {

	public static final String PREF_NAME = "dmclock";
	private final SharedPreferences prefs;
	/**
	 * Assigned only by init; nothing creates it lazily.
	 */
	private static ClockPrefs instance;

	public static void init(Application app) {
		ClockProvider.initDatabase(app);
		instance = new ClockPrefs(app);
	}
	
	public static ClockPrefs getInstance() {
		return instance;
	}
	
	private ClockPrefs(Context context) {
		// On API 24 and later, the file is moved into device-protected storage, which can be read
		// before the user unlocks the device, and is opened from there.
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			Context deviceContext = context.createDeviceProtectedStorageContext();
			deviceContext.moveSharedPreferencesFrom(context.getApplicationContext(), PREF_NAME);
			prefs = deviceContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		} else {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
	}
	
	public int getInt(String key, int defaultVal) {
		return prefs.getInt(key, defaultVal);
	}
	
	public void putInt(String key, int val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	public String getString(String key, String defaultVal) {
		return prefs.getString(key, defaultVal);
	}

	public void putString(String key, String val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	public boolean getBoolean(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}

	public void putBoolean(String key, boolean val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	public SharedPreferences getPrefs() {
		return prefs;
	}
	
	public void saveClockTime(int hr, int min) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("clockHours", hr);
		editor.putInt("clockMinutes", min);
		editor.commit();
	}
	
	/**
	 * Returns {hours, minutes}, and each value is -1 when no time has been saved.
	 */
	public int[] getClockTime() {
		int[] result = new int[2];
		result[0] = prefs.getInt("clockHours", -1);
		result[1] = prefs.getInt("clockMinutes", -1);
		return result;
	}
	
	/**
	 * Clears every existing key first, then copies Boolean, String, Integer and Float values.
	 * Other value types, such as Long or string sets, are dropped. Returns whether the commit
	 * succeeded.
	 */
	public boolean importPrefs(SharedPreferences data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		for (Map.Entry<String, ?> entry: data.getAll().entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			}
		}
		return editor.commit();
	}

}
