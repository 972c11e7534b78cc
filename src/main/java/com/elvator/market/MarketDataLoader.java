/*
 * Runs one market request off the UI thread and hands a status code to a callback when it
 * finishes. Type -1 calls the last-update endpoint and keeps the raw body in lastUpdateResponse.
 * Every other type posts to the category endpoint, pushes the parsed page onto the static
 * responses history (except type 2) and caches the body through MarketHelper; type 0 also fetches
 * each listed category's apps into the static apps list. Callers use responses as a navigation
 * stack through the static push, peek and pop helpers, and clearResponses empties both lists.
 */
package com.elvator.market;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneServiceInterface;
import com.elvator.support.net.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketDataLoader extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * onResult is called from onPostExecute on the UI thread with the request type and the code
	 * that doInBackground returned.
	 */
	public static interface LoadCallback {
		void onResult(int requestType, int result);
		void onResponse(String rawResponse);
	}

	private LoadCallback callback = null;

	private MarketDataLoader(Context context, LoadCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	private Context context = null;

	public final static ArrayList<JSONObject> responses = new ArrayList<JSONObject>();

	public final static List<DMMarketApkInfo> apps = new ArrayList<DMMarketApkInfo>();

	private int requestType;

	public static String lastUpdateResponse;

	/**
	 * On API 14 and later each call gets a fresh cached thread pool, so loaders run in parallel
	 * instead of queuing on AsyncTask's shared serial executor.
	 */
	@SuppressLint("NewApi")
	public static MarketDataLoader start(Context context, LoadCallback callback,
			int requestType) {
		MarketDataLoader p = new MarketDataLoader(context, callback);
		if (Build.VERSION.SDK_INT >= 14)
			p.executeOnExecutor(Executors.newCachedThreadPool(), requestType);
		else
			p.execute(requestType);
		return p;
	}

	public static void clearResponses() {
		responses.clear();
		apps.clear();
	}

	public static void addResponse(JSONObject response) {
		responses.add(response);
	}

	/**
	 * With a history of [A, B, C] this returns B, the page one level up; with fewer than two
	 * entries it returns null.
	 */
	public static JSONObject getPreviousResponse() {
		if (responses.size() >= 2) {
			return responses.get(responses.size() - 2);
		}
		return null;
	}

	public static JSONObject getLatestResponse() {
		if (responses.size() > 0) {
			return responses.get(responses.size() - 1);
		}
		return null;
	}

	/**
	 * It never removes the last remaining entry, so a history of one page keeps that page.
	 */
	public static void removeLatestResponse() {
		if (responses.size() > 1) {
			responses.remove(responses.size() - 1);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		requestType = params[0];

		// The code stays -1 after an exception or a reply with valid 0, and becomes -2 on an HTTP
		// failure or empty content, 5 for a last-update fetch, and otherwise the reply's
		// content_type.
		int statusCode = -1;
		try {
			String url = null;
			if (requestType == -1) {
				url = MarketHelper.getMarketServer() + "market/lastupdateko.do";
			} else {
				url = MarketHelper.getMarketServer() + "market/categoryko.do";
			}

			HttpRequest request = HttpRequest.post(url);
			request.readTimeout(5000);
			request.connectTimeout(5000);
			request.form("id", String.valueOf(requestType));
			request.form("clientVersionCode", "2");
			
			// Each identifier read is wrapped so that a refused permission or missing hardware
			// only leaves it null, and null is sent as the literal text "null".
			String imei = null;
	        try {
	        	TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
	        	imei = tm.getDeviceId();
	        } catch (Throwable t) {
	        	
	        }
	        request.form("imei", imei == null ? "null" : imei);
	        
	        String macAddress = null;
	        try{
	        	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		        WifiInfo wifiInfo = wifiMgr.getConnectionInfo(); 
		        macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : null;
	        } catch (Throwable t) {
	        	
	        }
	        request.form("mac", macAddress == null ? "null" : macAddress);
	        
	        String bt = null;
	        try {
		        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	        	bt = adapter.getAddress();
	        } catch (Throwable t) {
	        	
	        }
	        request.form("bt", bt == null ? "null" : bt);
	        
	        PhoneServiceInterface service = ConfigManager.getInstance().getPhoneService();
	        request.form("valid", service == null || service.isEvaluation() ? "0" : "1");
	        request.form("bk", CommonUtils.getBrand());
	        String pn = context.getPackageName();
	        request.form("pn", pn);
	        int pv = -1;
	        try {
	        	pv = context.getPackageManager().getPackageInfo(pn, PackageManager.GET_SIGNATURES).versionCode;
	        } catch (Throwable t) {
	        	
	        }
	        request.form("pv", String.valueOf(pv));
			
			if (!request.ok() || request.code() != 200) {
				statusCode = -2;
				return statusCode;
			}
			String body = request.body();
			if (requestType == -1) {
				lastUpdateResponse = body;
				statusCode = 5;
				return statusCode;
			}
			
			JSONObject obj = new JSONObject(body);
			// A valid 0 reply carries a message that is spoken, and the load ends with -1 without
			// touching the history or the cache.
			if (obj.has("valid") && obj.getInt("valid") == 0) {
				String content = obj.getString("content");
				ConfigManager.getInstance().speak(content);
				return statusCode;
			}
			
			int contentType = obj.getInt("content_type");
			JSONArray array = obj.getJSONArray("content");
			
			if (array.length() <= 0) {
				statusCode = -2;
				return statusCode;
			}

			// Type 2 is cached but kept out of the history; getCachedCategoryId reads back only
			// type 2.
			if (requestType != 2) {
				responses.add(obj);
			}
			
			MarketHelper.cacheCategory(requestType, body);
			statusCode = contentType;
			
			// 当请求的是应用类的，继续请求应用
			if (requestType == 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject profileObj = array.getJSONObject(i);
					int id = profileObj.getInt("id");
					if (id == -1) {
						continue;
					}
					HttpRequest request2 = HttpRequest.post(MarketHelper.getMarketServer() + "market/categoryko.do");
							request2.form("id", String.valueOf(id));
					if (!request2.ok()) {
						continue;
					}
					final String content2 = JSON.parseObject(request2.body()).getString("content");
					List<DMMarketApkInfo> a2 = JSON.parseArray(content2, DMMarketApkInfo.class);
					apps.addAll(a2);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		this.callback.onResult(requestType, result);
	}
}
