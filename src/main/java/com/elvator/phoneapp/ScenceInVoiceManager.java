/*
 * Holds voice-preference objects for each built-in scene and for each app package, plus an on/off
 * switch stored in Config. The package list is kept in Config as a JSON array and read once by the
 * constructor to fill the package map. getAppPreference adds a package to the list and the map
 * only when its preference's handler fires, and then rewrites the JSON. getPreference returns null
 * whenever Tts.Dm_c() is true.
 */
package com.elvator.phoneapp;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.phoneapp.bean.ScenceInVoicePreference;
import com.iflytek.tts.TtsService.Tts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenceInVoiceManager {

	private final ScenceInVoicePreference fullScreenReadPreference;
	private final ScenceInVoicePreference dmEditorPreference;
	private final ScenceInVoicePreference editTextPreference;
	private final ScenceInVoicePreference inCallPreference;
	private final ScenceInVoicePreference webPreference;
	private final Context context;
	private final List<String> packageNames;
	/**
	 * Each key's preference is named "ScenceInVoice_" plus that package name.
	 */
	private final Map<String, ScenceInVoicePreference> preferencesByPackage;
	private boolean enabled;

	public ScenceInVoiceManager(Context context) {
		this.context = context;
		preferencesByPackage = new HashMap<>();
		fullScreenReadPreference = new ScenceInVoicePreference(context, "ScenceInVoice_fullscreenread");
		dmEditorPreference = new ScenceInVoicePreference(context, "ScenceInVoice_dmeditor");
		editTextPreference = new ScenceInVoicePreference(context, "ScenceInVoice_edittext");
		inCallPreference = new ScenceInVoicePreference(context, "ScenceInVoice_incall");
		webPreference = new ScenceInVoicePreference(context, "ScenceInVoice_web");
		final String appPackageNames = Config.getInstance().GString("ScenceInVoice_appPackageNames", null);
		// Missing or empty JSON gives an empty list that can still be added to.
		packageNames = TextUtils.isEmpty(appPackageNames) ? new ArrayList<>() : JSON.parseArray(appPackageNames,
				String.class);
		for (String packageName : packageNames) {
			preferencesByPackage.put(packageName,
					new ScenceInVoicePreference(context, "ScenceInVoice_" + packageName));
		}
		enabled = Config.getInstance().GBool("ScenceInVoice_enable", false);
	}
	
	public ScenceInVoicePreference getPreference(ScenceInVoiceType type) {
		return getPreference(type, null);
	}

	/**
	 * App needs a non-empty package name and yields null for packages not yet registered, unlike
	 * getAppPreference.
	 */
	public ScenceInVoicePreference getPreference(ScenceInVoiceType type, String packageName) {
		if(Tts.Dm_c()) {
			return null;
		}
		ScenceInVoicePreference preference;
		switch (type) {
			case DMEditer:
				preference = dmEditorPreference;
				break;
			case EditText:
				preference = editTextPreference;
				break;
			case FullScreenRead:
				preference = fullScreenReadPreference;
				break;
			case App:
				if (TextUtils.isEmpty(packageName)) {
					preference = null;
				} else {
					preference = preferencesByPackage.get(packageName);
				}
				break;
			case InCall:
				preference = inCallPreference;
				break;
			case Web:
				preference = webPreference;
				break;
			default :
				preference = null;
				break;
		}
		return preference;
	}

	/**
	 * For an unknown package it returns a new, unregistered preference, and every call before
	 * registration creates another one; once its handler runs, e.g. for "x.y", the name is added
	 * to the list and the map and saved as JSON.
	 */
	public ScenceInVoicePreference getAppPreference(final String packageName) {
		if (!preferencesByPackage.containsKey(packageName)) {
			ScenceInVoicePreference preference = new ScenceInVoicePreference(context,
					"ScenceInVoice_" + packageName);
			preference.setHandler((pos) -> {
			    packageNames.add(packageName);
				preferencesByPackage.put(packageName, preference);
			    Config.getInstance().PString("ScenceInVoice_appPackageNames", JSON.toJSONString(packageNames));
			});
			return preference;
		} else {
			return preferencesByPackage.get(packageName);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// The value is written to both the field and Config, so it survives a new manager.
		Config.getInstance().PBool("ScenceInVoice_enable", enabled);
	}

	public boolean isEnabled() {
		return enabled;
	}
}
