/*
 * Callback for the store query. It parses the JSON body into a QueryResponse of EffectTheme items,
 * stores them on the fragment and returns the response's own code. On success the fragment
 * refreshes to show the list; on failure the store screen is closed.
 */
package com.elvator.settings.subsettings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.settings.bean.EffectTheme;
import com.elvator.support.app.AsyncPostDialog;

class ThemeStoreResponseHandler implements AsyncPostDialog.IAsyncPostTask {
    final ThemeStoreFragment fragment;

    ThemeStoreResponseHandler(ThemeStoreFragment fragment) {
        this.fragment = fragment;
    }

    public int handleResponse(String response) {
        QueryResponse<EffectTheme> queryResponse = JSON.parseObject(response,
                new TypeReference<QueryResponse<EffectTheme>>() {
        });
        this.fragment.themes = queryResponse.getItems();
        return queryResponse.getCode();
    }

    public boolean onFail() {
        this.fragment.mActivity.back();
        return false;
    }

    public boolean onSuccess() {
        this.fragment.refreshFragment();
        return true;
    }
}
