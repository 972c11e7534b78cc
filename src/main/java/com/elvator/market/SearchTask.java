package com.elvator.market;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchTask implements AsyncPostDialog.IAsyncPostTask {
    final AppMarket market;
    final String keyword;

    private int resultCount;
    private String responseText;

    SearchTask(AppMarket _market, String _keyword) {
        market = _market;
        keyword = _keyword;

        resultCount = 0;
    }

    @Override
    public boolean onFail() {
        return false;
    }

    @Override
    public int handleResponse(String response) throws JSONException {
        JSONObject rootObject;
        rootObject = new JSONObject(response);

        responseText = response;
        resultCount = 0;
        try {
            JSONArray apkArray = rootObject
                    .getJSONArray("apkfiles");
            for (int i = apkArray.length() - 1; i >= 0; i--) {
                String packageName = apkArray.getJSONObject(i)
                        .getString("pname");
                if (TextUtils.equals(packageName, "com.elvator.clock")) {
                    continue;
                }
                if (TextUtils.equals(packageName, "com.elvator.dmvoice")) {
                    continue;
                }
                resultCount++;
            }
        } catch (JSONException ignored) {
        }

        try {
            JSONArray bookArray = rootObject
                    .getJSONArray("textfiles");
            resultCount += bookArray.length();
        } catch (JSONException ignored) {
        }

        try {
            JSONArray mp3Array = rootObject
                    .getJSONArray("musicfiles");
            resultCount += mp3Array.length();
        } catch (JSONException ignored) {
        }
        return 200;
    }

    @Override
    public boolean onSuccess() {
        if (resultCount > 0) {
            ConfigManager.getInstance().prompt(market.getString(R.string.search_successful));
            SearchResultActivity.startWithKeyword(market, responseText,
                    keyword);
        } else {
            SharedPreferences preferences = com.googlecode.eyesfree.utils.l.a(market);
            boolean firstTime = preferences.getBoolean("FirstSearch3rdAppMarket", true);
            if (firstTime) {
                String string = market.getString(R.string.point_out_no_search);
                ConfirmDialog.open(market, string,
                        new FirstSearchListener(this, preferences));
            } else {
                MarketHelper.openMarketSearch(market, keyword);
            }
        }
        return true;
    }
}
