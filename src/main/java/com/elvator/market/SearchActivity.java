/*
 * Takes a keyword, typed or delivered by a voice-search intent, and posts it with the search type
 * to the store server on a background thread. The worker counts entries across the apkfiles,
 * textfiles and musicfiles arrays and sends an outcome code to a main-thread handler. The handler
 * broadcasts whether the search succeeded and speaks feedback. On success it opens
 * SearchResultActivity with the raw JSON and closes. The keyword, type and result body are fields
 * shared by the UI thread and the worker.
 */
package com.elvator.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.common.ConfigManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends TouchFormActivity {
    /**
     * Sent as the form field "type"; defaults to 4 and is replaced in onCreate from the
     * key_search_type extra.
     */
    private int searchType = 4;

    private EditText keyEdit = null;

    private String keyword = null;

    private String resultJson = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // msg.what is the code set by searchTask: 1 means results were found, 2 means an empty
        // result and 0 means a failure or exception. The broadcast is sent for every code before
        // any branch runs.
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent("com.elvator.dmvoice.searchapp");
            intent.putExtra("success", msg.what == 1);
            sendBroadcast(intent);
            switch (msg.what) {
                case 1:
                    ConfigManager.getInstance().speakNow(getString(R.string.search_successful));
                    SearchResultActivity.start(SearchActivity.this, resultJson);
                    finish();
                    break;
                case 0:
                    ConfigManager.getInstance().speak(getString(R.string.search_failed));
                    break;
                case 2:
                    ConfigManager.getInstance().speak(getString(R.string.search_results_empty));
                    break;
                case 3:
                    ConfigManager.getInstance().speak(getString(R.string.server_is_busy_ple));
                    break;
            }
        }
    };

    private Thread searchThread = null;

    private Runnable searchTask = new Runnable() {

        @Override
        public void run() {
            // Stays 0 unless a 200 response is parsed, so a non-ok request, another status or any
            // exception reports failure.
            int type = 0;
            try {
                HttpRequest request = HttpRequest
                        .post(MarketHelper.getStoreServer() + "market/search.do");
                request.form("type", String.valueOf(searchType));
                request.form("key", keyword);
                if (request.ok()) {
                    if (request.code() == 200) {
                        String json = request.body();
                        JSONObject j = new JSONObject(json);
                        resultJson = json;
                        int count = 0;
                        // Each array is counted on its own and a missing key is skipped. For
                        // example, a body holding only musicfiles with 3 entries still gives count
                        // 3 and code 1.
                        try {
                            count += j.getJSONArray("apkfiles").length();
                        } catch (JSONException e) {
                        }
                        try {
                            count += j.getJSONArray("textfiles").length();
                        } catch (JSONException e) {
                        }
                        try {
                            count += j.getJSONArray("musicfiles").length();
                        } catch (JSONException e) {
                        }
                        if (count > 0) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(type);
        }
    };

    private void startSearch() {
        // Punctuation is stripped first, so a keyword like "?!" becomes empty and is rejected
        // below.
        keyword = keyEdit.getText().toString().replaceAll("[\\p{Punct}]", "");
        if (keyword == null || keyword.length() <= 0) {
            ConfigManager.getInstance().speak(getString(R.string.search_keyword_cann));
            return;
        }

        ConfigManager.getInstance().speak(getString(R.string.searching));
        // Only one search runs at a time. A press while the thread is alive still speaks but
        // starts nothing new.
        if (searchThread == null || !searchThread.isAlive()) {
            searchThread = new Thread(searchTask);
            searchThread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchkeyinput);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("key_search_type", 4);
        keyEdit = (EditText) findViewById(R.id.searchkey);
        keyEdit.requestFocus();
        mEnterString = getString(R.string.search_key_input_s);
        mContextHelpString = mEnterString + getString(R.string.input_searchkey);
        // The voice-search action supplies the keyword, so the screen fills the field, binds the
        // market service and searches at once; otherwise it only speaks the input hint.
        if ("com.elvator.dmvoice.marketsearch".equals(intent.getAction())) {
            if (MarketHelper.installedPackages.isEmpty()) {
                MarketHelper.refreshInstalledPackages(this);
            }
            final String searchKey = intent.getStringExtra("searchKey");
            keyEdit.setText(searchKey);
            keyEdit.setSelection(searchKey.length());
            ConfigManager.bindMarketService(this, MarketServiceManager.serviceConnection);
            startSearch();
        } else {
            ConfigManager.getInstance().speak(mContextHelpString);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        // Key code 2 starts a search; every key still reaches the superclass.
        if (event.getKeyCode() == 2) {
            startSearch();
        }
        return super.onKeyUp(keyCode, event);
    }
}
