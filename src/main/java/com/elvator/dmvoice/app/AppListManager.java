/*
 * Keeps a process-wide list of launchable installed apps, each paired with the alias saved under
 * its label, and resolves a spoken name to a package name. The list is a public static that
 * ApplicationNameActivity shares and edits in place. findPackageName loads it on first use through
 * ensureLoaded, and refresh empties it so the next load rebuilds it from PackageManager.
 */
package com.elvator.dmvoice.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;

import java.util.ArrayList;
import java.util.List;

public class AppListManager {
	/**
	 * Created on the first getInstance call. Every instance works on the same static list.
	 */
	private static AppListManager instance = null;
	public static List<AppItem2> installedApps = new ArrayList<AppItem2>();
	
	public static AppListManager getInstance(){
		if(instance == null){
			instance = new AppListManager();
		}
		return instance;
	}

	public static void refresh() {
		AppListManager instance = getInstance();
		// Clearing first makes ensureLoaded see an empty list and rescan, which picks up newly
		// installed apps and changed labels.
		instance.clear();
		instance.ensureLoaded();
	}
	public String findPackageName(String appName){
		ensureLoaded();
		String packageName = null;
		for(AppItem2 appItem : installedApps){
			String item = appItem.getLabel();
			String label = appItem.getAlias();
			// Matches the label or the alias, ignoring case. The first match in list order wins,
			// and null is returned when nothing matches.
			if(appName.equalsIgnoreCase(item) || appName.equalsIgnoreCase(label)){
				// An entry labelled 录音机 only counts when its package is com.elvator.recorder.
				// Same-labelled entries from other packages are skipped, so the search goes on to
				// later entries.
				if("录音机".equals(item) && !("com.elvator.recorder".equals(appItem.getPackageName()))){
					continue;
				}
				packageName = appItem.getPackageName();
				break;
			}
		}
		return packageName;
	}
	
	public void clear(){
		installedApps.clear();
	}
	/**
	 * load apps if not
	 */
	public synchronized void ensureLoaded(){
		// An empty list counts as not loaded, so the scan repeats on each call until at least one
		// entry exists.
		if(installedApps != null && installedApps.size() > 0){
			return;
		}
		loadApps();
	}
	
	public void loadApps() {
		// Clears first so that a direct call replaces the entries instead of appending duplicates.
		installedApps.clear();
		SharedPreferences sp = VoiceService.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
		PackageManager pm = VoiceService.getContext().getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);

		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo packageInfo = pinfo.get(i);
			String appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
			String packageName = packageInfo.applicationInfo.packageName;
			Log.d("appdev", appName +":" + packageName);
			// Only packages with a launch intent are listed. Anything without a launcher entry is
			// dropped.
			if(pm.getLaunchIntentForPackage(packageName) != null){
				// Looks the alias up by label, the same key AppItem2.setAlias writes. A missing
				// key gives an empty alias.
				String alias = sp.getString(appName, "");
				AppItem2 appItem = new AppItem2(appName, packageName, alias);
				installedApps.add(appItem);
				
				// Adds extra labelled entries for this package, each carrying the alias stored
				// under its own label.
				if(TextUtils.equals(packageName, "com.elvator.toolbox.kc"))
				{
					// Each added entry reuses the toolbox package but has its own label and its
					// own saved alias. findPackageName therefore maps each of these names to that
					// one package.
					installedApps.add(new AppItem2(
							VoiceService.getContext().getString(StringRes.app_jzb), packageName, sp.getString(VoiceService.getContext().getString(StringRes.app_jzb), "")));
					installedApps.add(new AppItem2(
							VoiceService.getContext().getString(StringRes.app_notepad), packageName, sp.getString(VoiceService.getContext().getString(StringRes.app_notepad), "")));
					installedApps.add(new AppItem2(
							VoiceService.getContext().getString(StringRes.app_filemanager), packageName, sp.getString(VoiceService.getContext().getString(StringRes.app_filemanager), "")));
					installedApps.add(new AppItem2(
							VoiceService.getContext().getString(StringRes.app_tkq), packageName, sp.getString(VoiceService.getContext().getString(StringRes.app_tkq), "")));
					installedApps.add(new AppItem2(
							VoiceService.getContext().getString(StringRes.app_jsq), packageName, sp.getString(VoiceService.getContext().getString(StringRes.app_jsq), "")));
					installedApps.add(new AppItem2(
							VoiceService.getContext().getString(StringRes.app_lyj), packageName, sp.getString(VoiceService.getContext().getString(StringRes.app_lyj), "")));
				}
			}
		}
	}
}
