/*
 * Turns navigation, place search and my-location requests into a launch of one of two map apps. If
 * the first package is installed, it is sent a plain action intent. Otherwise the second app is
 * sent an explicit intent with a mode ordinal. prepare must run before describe so that the start,
 * end and place fields hold the current request. Any other operation is routed through
 * dispatchKeyword with the recognized text.
 */
package com.elvator.dmvoice.skill;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.entity.SemanticResult;

/**
 * 地图跳转意图，支持导航、搜索地址和我的位置
 *
 */
public class NavigationSkill extends BaseIntent {
	
	/**
	 * The mode is sent as its ordinal, so the order of constants is part of what the map app
	 * receives: LOCATION 0, SEARCH 1, NAVIGATION 2, NEARBY 3. Reordering the constants changes the
	 * values sent.
	 */
	public enum MapMode {
		LOCATION, SEARCH, NAVIGATION, NEARBY
	}
	
	private String startLocation;
	private String endLocation;
	private String poiName;
	
	/**
	 * Uses an explicit component. key1 and key2 carry origin and destination for navigation, key1
	 * carries the place name for search, and both are null for location.
	 */
	public static void startMapApp(Context context, MapMode mapMode, String originName, String endName) {
		Intent intent = new Intent("map.dmrjkj.cn.audio.control");
		intent.setComponent(new ComponentName("com.dm.dmmapnavigation", "com.dm.dmmapnavigation.activity.WelcomeActivity"));
		intent.putExtra("type", mapMode.ordinal());
		intent.putExtra("key1", originName);
		intent.putExtra("key2", endName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LaunchHelper.launchWithIntent(context, intent);
	}
	
	/**
	 * The action alone selects the map screen. A null start location is sent as "CURRENT_POI",
	 * which the display text shows as 我的位置.
	 */
	private void launchMapAction(Context context, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("contentStartLoc", startLocation == null ? "CURRENT_POI" : startLocation);
		intent.putExtra("contentEndLoc", endLocation);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LaunchHelper.launchWithIntent(context, intent);
	}
	
	@Override
	public String describe(Context context) {
		// If "com.elvator.dmnavigation" is installed, it is used. Otherwise the other map app is
		// used, but only at version code 3191 or later.
		if (CommonUtils.isAppInstalled(context, "com.elvator.dmnavigation")) {
			// "startLoc" and "Navigation" are both handled as a navigation request.
			if ("startLoc".equals(operation) || "Navigation".equals(operation)) { // 导航请求
				launchMapAction(context, "com.elvator.dmvoice.navigation");
				return "搜索地址：从<font color='red'>" + (startLocation == null ? "我的位置" : startLocation) + "</font>到<font color='red'>" + endLocation + "</font>";
			} else if ("SearchPoi".equals(operation)) { // 搜索地址
				launchMapAction(context, "com.elvator.dmvoice.sideradar");
				return "搜索地址：<font color='red'>" + poiName + "</font>";
			} else if ("Mylocation".equals(operation)) { // 我的位置
				launchMapAction(context, "com.elvator.dmvoice.mylocation");
				return colorText("好的，正在为您定位！", "#FFE4C4");
			} else {
				// Unmatched operations return null after dispatching the raw text.
				dispatchKeyword(result.getText());
			}
		} else if (AppUtil.getVersionCode(context, "com.dm.dmmapnavigation") >= 3191) {
			if ("startLoc".equals(operation) || "Navigation".equals(operation)) { // 导航请求
				startMapApp(context, MapMode.NAVIGATION, startLocation, endLocation);
				return "搜索地址：从<font color='red'>" + (startLocation == null ? "我的位置" : startLocation) + "</font>到<font color='red'>" + endLocation + "</font>";
			} else if ("SearchPoi".equals(operation)) { // 搜索地址
				startMapApp(context, MapMode.SEARCH, poiName, null);
				return "搜索地址：<font color='red'>" + poiName + "</font>";
			} else if ("Mylocation".equals(operation)) { // 我的位置
				startMapApp(context, MapMode.LOCATION, null, null);
				return colorText("好的，正在为您定位！", "#FFE4C4");
			} else {
				dispatchKeyword(result.getText());
			}
		} else {
			// Reached when neither map app is usable. This returns null without launching
			// anything.
			DeviceUtil2.searchAppInMarket("示例导航");
		}
		return null;
	}

	@Override
	public void prepare(SemanticResult result) {
		super.prepare(result);
		// Each prepare overwrites all three fields from the new result.
		startLocation = result.getParam("startLoc");
		endLocation = result.getParam("endLoc");
		poiName = result.getParam("poi");
	}
	
}
