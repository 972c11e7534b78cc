package com.elvator.market;

import android.content.SharedPreferences;

import com.elvator.support.app.FullScreenDialog;

class FirstSearchListener implements FullScreenDialog.onResultListener {
    final SearchTask searchTask;
    final SharedPreferences preferences;

    FirstSearchListener(SearchTask _searchTask, SharedPreferences _preferences){
        searchTask = _searchTask;
        preferences = _preferences;
    }

    @Override
    public void onResult(boolean isConfirmed) {
        if (isConfirmed) {
            preferences.edit().putBoolean("FirstSearch3rdAppMarket", false).apply();
            MarketHelper.openMarketSearch(searchTask.market, searchTask.keyword);
        }
    }
}
