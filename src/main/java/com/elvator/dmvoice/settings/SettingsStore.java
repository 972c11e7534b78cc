/*
 * Wraps the app's private "dmvoice" SharedPreferences in one eagerly created instance, offering
 * typed getters, setters that commit at once, and named flags for calling and result copying. The
 * InVoicePreference is built over the same preferences object. Every write here uses commit(),
 * which blocks until the value is stored.
 */
package com.elvator.dmvoice.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvator.dmvoice.VoiceService;
import com.elvator.support.tts.InVoicePreference;

public class SettingsStore
{
	private final SharedPreferences preferences;
	private final InVoicePreference voicePreference;
	
	/**
	 * Created when the class loads, so VoiceService.getContext() must already return a context
	 * before SettingsStore is first used.
	 */
	private static final SettingsStore instance = new SettingsStore();

	private SettingsStore()
	{
		Context context = VoiceService.getContext();
		preferences = context.getSharedPreferences("dmvoice", Context.MODE_PRIVATE);
		voicePreference = new InVoicePreference(preferences);
	}

	public synchronized static SettingsStore getInstance()
	{
		return instance;
	}

	public int getInt(String key, int defaultValue)
	{
		return preferences.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue)
	{
		return preferences.getLong(key, defaultValue);
	}

	public InVoicePreference getVoicePreference()
	{
		return voicePreference;
	}
	
	public void setAutoCopyResult(boolean on){
		preferences.edit().putBoolean("auto_copy_result", on).commit();
	}
	
	/**
	 * One-shot flag: the first call for a key returns true (the default) and stores false, so
	 * later calls return false until the key is set again.
	 */
	public boolean takeBoolean(String key){
		boolean ret = preferences.getBoolean(key, true);
		preferences.edit().putBoolean(key, false).commit();
		return ret;
	}
	
	public boolean getBoolean(String key, boolean dft){
		return preferences.getBoolean(key, dft);
	}
	
	public SharedPreferences getPreferences(){
		return preferences;
	}

	/**
	 * Written with commit() like every setter here, so the value is stored before the method
	 * returns.
	 */
	public void putInt2(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}

	public void putLong2(String key, long value)
	{
		preferences.edit().putLong(key, value).commit();
	}
	
	public void putBoolean2(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}
	
	//*****************************各个模块的配置项*********************//
	//*****************************电话*********************//
	public void setCallAnswer(boolean b){
		preferences.edit().putBoolean("call_answer", b).commit();
	}
	
	public boolean isCallAnswer(){
		return preferences.getBoolean("call_answer", false);
	}
	
	/**
	 * The setter and isConfirmBeforeDial share the key "confirm_before_dail", so any other reader
	 * must use that exact spelling; it defaults to false.
	 */
	public void setConfirmBeforeDial(boolean b){
		preferences.edit().putBoolean("confirm_before_dail", b).commit();
	}
	
	public boolean isConfirmBeforeDial(){
		return preferences.getBoolean("confirm_before_dail", false);
	}

	public boolean isAutoCopyResult(){
		return preferences.getBoolean("auto_copy_result", false);
	}
}
