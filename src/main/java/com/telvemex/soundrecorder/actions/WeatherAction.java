/*
 * Posts a wait notice, then passes city and date unchanged to WeatherRequest.findWeather; this
 * action posts no result itself.
 */
package com.telvemex.soundrecorder.actions;

import android.util.Log;

import com.telvemex.soundrecorder.http.WeatherRequest;
import com.elvator.dmvoice.StringRes;

import lombok.Data;

@Data
public class WeatherAction extends BaseAction {

	/** 日期 */
	private String date;
	/** 城市名 */
	private String city;

	@Override
	public void perform() {
		postDoneEvent(getString(StringRes.traffic_query_wait), "#1c98fd");
		Log.d("devtag", "WeatherAction: " + date + " " + city);
		WeatherRequest.findWeather(city, date);
	}
}
