/*
 * Sends a spoken keyword to the browser package as a search Intent. It first checks that the
 * keyword is present, then that the service is bound, then that the browser is installed, and each
 * failed check ends the request early.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.content.Intent;

import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.support.Fusion;

// 打开网页或者搜索
public class WebSearchSkill extends BaseIntent {

	@Override
	public String describe(Context context) {
		String r = result.getParam("keyword");
		// Missing or empty keyword returns a usage hint instead of searching.
		if(Fusion.isEmpty(r)) {
			return "您可以这样说：(网页搜索远航公司)";
		}
		

		if(!VoiceService.bound) {
			VoiceRequestFactory.send(VoiceState.WAITTING, "您还没有安装远航安卓，请先安装好再试！");
			return null;
		}
		VoiceRequestFactory.send(VoiceState.WAITTING, "");
		// If the browser has no launch intent, a market search for it is opened instead and null
		// is returned.
		if(context.getPackageManager().getLaunchIntentForPackage("com.elvator.browser") == null) {
			DeviceUtil2.searchAppInMarket("远航浏览器");
			return null;
		}
		
		Intent intent = new Intent("com.elvator.dmvoice.searchwebsite");
		intent.putExtra("WebAddress", r);
		intent.putExtra("searchmode", 3);
		// FLAG_ACTIVITY_NEW_TASK is set so the activity can be started from a context that is not
		// an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LaunchHelper.launchWithIntent(context, intent);
		return null;
	}
	
} // end of WebSearchSkill
