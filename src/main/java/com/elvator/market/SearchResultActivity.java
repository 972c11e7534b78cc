/*
 * Shows search results, or a recent-updates list, parsed from JSON handed over in a static field,
 * as a multi-level spoken list. onCreate splits the apkfiles, musicfiles and textfiles arrays into
 * typed lists sorted newest first. The main level shows apps, music, then text, led by a
 * third-party market entry when no app matched. Picking an item opens an app operation screen or a
 * per-type action menu. A content observer and two receivers redraw rows as downloads or packages
 * change, and loader callbacks build a history-version level for the selected app.
 */
package com.elvator.market;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.market.providers.downloads.DownloadProvider;
import com.elvator.market.download.DownloadManagerHelper;
import com.elvator.market.download.DownloadUris;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends CommonListActivity implements MarketHelper.PathCallback, MarketDataLoader.LoadCallback {
    /**
     * Static so the start methods can hand the JSON to the new instance without an extra. Each
     * launch overwrites it, and onCreate finishes at once if it does not parse.
     */
    private static String searchJson;

    /**
     * Only startWithKeyword puts this extra; otherwise it is null, which hides the third-party
     * market entry.
     */
    private String keyword;

    private ArrayList<DMMarketApkInfo2> apkItems = new ArrayList<>();
    private ArrayList<MarketFileItem> textItems = new ArrayList<>();
    private ArrayList<MarketAppItem> musicItems = new ArrayList<>();

    /**
     * Last tapped item of each type, read later by the action menus and the loader callbacks.
     */
    private DMMarketApkInfo2 selectedApk = null;
    private MarketFileItem selectedText = null;
    private MarketAppItem selectedMusic = null;

    private DownloadManagerHelper downloadHelper = null;
    /**
     * Path fetch for a music audition. While it runs music actions are ignored, and back and
     * onDestroy cancel it.
     */
    private MarketHelper.PathFetchTask downloadTask = null;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler();
    private final ContentObserver downloadObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only matcher codes 2 and 4 are handled. For those, path segment 1 is parsed as the
            // download id: segments [a, 17] give id 17, whose progress is refreshed before the
            // list redraws.
            int code = DownloadProvider.uriMatcher.match(uri);
            if (code == 2 || code == 4) {
                List<String> pathSegments = uri.getPathSegments();
                int downloadId = Integer.valueOf(pathSegments.get(1));
                MarketHelper.refreshProgress(downloadHelper, downloadId);
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any of these package actions redraws the list; other actions are ignored.
            boolean doneFlag = (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    || action.equals(Intent.ACTION_PACKAGE_REMOVED)
                    || action.equals(Intent.ACTION_PACKAGE_INSTALL) || action
                    .equals(Intent.ACTION_PACKAGE_CHANGED));
            if (doneFlag) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Redraws on the download-complete action registered in onCreate.
            if (action.equals("com.elvator.action.DOWNLOAD_COMPLETE")) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Rebuilds mItemList from the three typed lists whenever the main level loads, always in the
     * order apps, music, text.
     */
    ItemListBuilder itemListLoader = new ItemListBuilder() {
        @Override
        public void doSomethingWithItemList() {
            mItemList.clear();
            // With no app results and a non-empty keyword, a leading CommandItem 0 is added when
            // the third-party market is enabled. The click listener's fallback branch handles it.
            if (apkItems.isEmpty() && !TextUtils.isEmpty(keyword) && CommonUtils.isThirdPartyMarketEnabled()) {
                mItemList.add(new CommandItem(0, getString(R.string.go_to_third_party_a)));
            }
            mItemList.addAll(apkItems);
            mItemList.addAll(musicItems);
            mItemList.addAll(textItems);
        }
    };

    AdapterView.OnItemClickListener mainClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatch depends on the row's runtime type. Any other row, meaning the third-party
            // entry, opens the outside market search with the keyword.
            if (mItemList.get(position) instanceof DMMarketApkInfo2) {
                selectedApk = (DMMarketApkInfo2) mItemList.get(position);
                // false opens the app as a normal entry; the history list passes true.
                enter(new AppOperateFragment(SearchResultActivity.this, SearchResultActivity.this, downloadHelper, selectedApk, false));
            } else if (mItemList.get(position) instanceof MarketAppItem) {
                selectedMusic = (MarketAppItem) mItemList.get(position);
                ListLevel musicOperateMenuLevel = new ListLevel(selectedMusic.getActionLabels(), musicClickListener, null, null);
                musicOperateMenuLevel.setStrings(getString(R.string.musicoperateview), getString(R.string.musicoperateview));
                notifyNewLevelEnter(SearchResultActivity.this, musicOperateMenuLevel);
            } else if (mItemList.get(position) instanceof MarketFileItem) {
                selectedText = (MarketFileItem) mItemList.get(position);
                ListLevel textOperateMenuLevel = new ListLevel(selectedText.getCmdStrIds(), textClickListener, null, null);
                textOperateMenuLevel.setStrings(getString(R.string.bookoperateview), getString(R.string.bookoperateview));
                notifyNewLevelEnter(SearchResultActivity.this, textOperateMenuLevel);
            } else {
                MarketHelper.openMarketSearch(SearchResultActivity.this, keyword);
            }
        }
    };

    private void startLoading(int category) {
        // Refuses a second load while the previous one is pending or running, and tells the user
        // instead.
        if (loadTask != null && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            ConfigManager.getInstance().speakNow(getString(R.string.warnofloading));
        } else {
            // The activity is both the context and the callback, so completion arrives in
            // onResult.
            loadTask = MarketDataLoader.start(this, this, category);
        }
    }

    /**
     * The plain start passes no keyword and fromLastUpdate false, so the level gets the
     * search-result title.
     */
    public static void start(Context context, String json) {
        startFromLastUpdate(context, json, false);
    }

    public static void startWithKeyword(Context context, String json, String keyword) {
        searchJson = json;
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    public static void startFromLastUpdate(Context context, String json, boolean fromLastUpdate) {
        searchJson = json;
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("fromLastUpdate", fromLastUpdate);
        context.startActivity(intent);
    }

    private void cancelLoading() {
        if (loadTask != null && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
        }
    }

    private MarketDataLoader loadTask;

    @Override
    public void onResponse(String packageName) {
        // Builds the version history for packageName from cached category 2 data. If nothing is
        // cached it loads category 2, and onResult calls back here when the load reports result 1.
        String json = MarketHelper.getCachedCategoryId(2);
        if (json != null) {
            final List<DMMarketApkInfo2> list = new ArrayList<DMMarketApkInfo2>();
            try {
                JSONObject j = new JSONObject(json);
                JSONArray jArray;
                try {
                    jArray = j.getJSONArray("content");
                    // Keeps only entries with a matching package name. A parse failure partway
                    // keeps what was already collected.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = (JSONObject) jArray.get(i);
                        DMMarketApkInfo2 apk = new DMMarketApkInfo2(jObject, this);
                        if (apk.getPackageName().equals(packageName)) {
                            list.add(apk);
                        }
                    }
                } catch (Exception e1) {
                }

                try {
                    if (list.isEmpty()) {
                        ConfigManager.getInstance().speakNow(getString(R.string.no_historical_versi));
                    } else {
                        // Newest first by update date: with dates 5 and 9, compare(5, 9) returns
                        // 1, so 9 sorts ahead.
                        Collections.sort(list, new Comparator<DMMarketApkInfo2>() {
                            @Override
                            public int compare(DMMarketApkInfo2 lp, DMMarketApkInfo2 rp) {
                                if (rp.getUpdateDate() == lp.getUpdateDate()) {
                                    return 0;
                                } else if (rp.getUpdateDate() > lp.getUpdateDate()) {
                                    return 1;
                                }
                                return -1;
                            }
                        });

                        MarketDataLoader.addResponse(new JSONObject(json));

                        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Every row at this level is an app version, so the cast holds;
                                // true marks it as a history entry.
                                DMMarketApkInfo2 apkInfo = (DMMarketApkInfo2) mItemList
                                        .get(position);
                                enter(new AppOperateFragment(SearchResultActivity.this,
                                        SearchResultActivity.this, downloadHelper, apkInfo, true));
                            }
                        };

                        ItemListBuilder builder = new ItemListBuilder() {
                            @Override
                            public void doSomethingWithItemList() {
                                mItemList.clear();
                                mItemList.addAll(list);
                            }
                        };

                        // The same builder fills both builder slots, so this level always shows
                        // only the filtered version list.
                        ListLevel apkOperateMenuLevel = new ListLevel(null, listener,
                                builder, builder);
                        apkOperateMenuLevel.setStrings(getString(R.string.history_version_lis),
                                getString(R.string.history_version_lis));
                        notifyNewLevelEnter(SearchResultActivity.this, apkOperateMenuLevel);
                    }
                } catch (JSONException e) {
                }
            } catch (JSONException e) {
            }
        } else {
            startLoading(2);
        }
    }

    @Override
    public void onPathFetched(String path, int replay) {
        // Only fetches tagged 4 start playback of the selected song at the fetched path.
        if (replay == 4) {
            MarketHelper.playSongFromMarket(this, selectedMusic.getName(), path);
        }
    }

    @Override
    public void onResult(int category, int result) {
        // Results 0 to 3 count as success, and result 1 for category 2 reopens the history for the
        // selected app. -2 reports that the system is busy, and any other value loads the same
        // category again.
        if (result >= 0 && result <= 3) {
            ConfigManager.getInstance().speakNow(getString(R.string.loading_success));
            if (result == 1 && category == 2) {
                onResponse(selectedApk.getPackageName());
            }
        } else if (result == -2) {
            ConfigManager.getInstance().speakNow(getString(R.string.the_system_is_busy));
        } else {
            startLoading(category);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any running load and path fetch first. Then it steps back one level, or leaves
        // the activity at the top level.
        cancelLoading();
        MarketHelper.cancelFetch(downloadTask);

        if (mCurrentLevel > 1) {
            notifyBackToPreviousLevel(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject j = null;
        try {
            // A null or malformed searchJson leaves j null, so the activity closes without showing
            // anything.
            j = new JSONObject(searchJson);
        } catch (Exception e) {
        }

        if (j == null) {
            finish();
            return;
        }
        keyword = getIntent().getStringExtra("keyword");
        JSONArray jArray;
        try {
            jArray = j.getJSONArray("apkfiles");
            HashMap<String, DMMarketApkInfo2> localAppsMap = new HashMap<String, DMMarketApkInfo2>();
            // Scans apkfiles from last to first. Packages without either built-in prefix go
            // straight to apkItems. Prefixed ones go through localAppsMap keyed by package, where
            // a later entry replaces the stored one only with a strictly higher version code:
            // scanning versions 3, 5, 5 keeps the first 5.
            for (int i = jArray.length() - 1; i >= 0; i--) {
                JSONObject jObject = jArray.getJSONObject(i);
                DMMarketApkInfo2 apk = new DMMarketApkInfo2(jObject, this);
                if (!apk.getPackageName().startsWith("com.elvator")
                        && !apk.getPackageName().startsWith("com.dmrjkj.")) {
                    apkItems.add(apk);
                    continue;
                }
                if (TextUtils.equals(apk.getPackageName(), "com.elvator.clock")
                        || TextUtils.equals(apk.getPackageName(), "com.elvator.dmvoice")) {
                    continue; // 搜索应用中去除以上两款自带应用
                }
                if (localAppsMap.containsKey(apk.getPackageName())) {
                    DMMarketApkInfo2 appInfo = localAppsMap.get(apk.getPackageName());
                    if (apk.getVersionCode() <= appInfo.getVersionCode()) {
                        continue; // 仅保留目标应用的最新版本
                    }
                }

                localAppsMap.put(apk.getPackageName(), apk);
            }

            // Collections.sort is stable, so built-in apps inserted at the front stay ahead of
            // others with the same update date.
            apkItems.addAll(0, localAppsMap.values());
            Collections.sort(apkItems, new Comparator<DMMarketApkInfo2>() {
                @Override
                public int compare(DMMarketApkInfo2 lp, DMMarketApkInfo2 rp) {
                    if (rp.getUpdateDate() == lp.getUpdateDate()) {
                        return 0;
                    } else if (rp.getUpdateDate() > lp.getUpdateDate()) {
                        return 1;
                    }
                    return -1;
                }
            });
        } catch (JSONException e) {
        }
        try {
            jArray = j.getJSONArray("musicfiles");
            // Reading from the end reverses the server order, which survives the stable sort only
            // among equal update dates.
            for (int i = jArray.length() - 1; i >= 0; i--) {
                JSONObject jObject = jArray.getJSONObject(i);
                MarketAppItem musicItem = new MarketAppItem(jObject, this);
                musicItems.add(musicItem);
            }
            Collections.sort(musicItems, new Comparator<MarketAppItem>() {
                @Override
                public int compare(MarketAppItem lp, MarketAppItem rp) {
                    if (rp.getUpdateDate() == lp.getUpdateDate()) {
                        return 0;
                    } else if (rp.getUpdateDate() > lp.getUpdateDate()) {
                        return 1;
                    }
                    return -1;
                }
            });
        } catch (JSONException e) {
        }

        try {
            JSONArray j0 = j.getJSONArray("textfiles");
            for (int i = j0.length() - 1; i >= 0; i--) {
                JSONObject jObject = j0.getJSONObject(i);
                MarketFileItem textItem = new MarketFileItem(jObject, this);
                textItems.add(textItem);
            }
            Collections.sort(textItems, new Comparator<MarketFileItem>() {
                @Override
                public int compare(MarketFileItem lp, MarketFileItem rp) {
                    if (rp.getUpdateDate() == lp.getUpdateDate()) {
                        return 0;
                    } else if (rp.getUpdateDate() > lp.getUpdateDate()) {
                        return 1;
                    }
                    return -1;
                }
            });
        } catch (JSONException e) {
        }

        // Created before the list level because the click handlers and the observer pass it to
        // MarketHelper.
        downloadHelper = new DownloadManagerHelper(getContentResolver(), getPackageName());
        IntentFilter interFilter = new IntentFilter();
        interFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        interFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        interFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        interFilter.addDataScheme("package");
        registerReceiver(packageReceiver, interFilter);

        interFilter = new IntentFilter();
        interFilter.addAction("com.elvator.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadReceiver, interFilter);

        ListLevel mainMenuLevel = new ListLevel(
                null, mainClickListener, itemListLoader, itemListLoader);
        // Uses the recent-updates title when launched through startFromLastUpdate with true, and
        // the search-result title otherwise.
        mainMenuLevel.setStrings(getString(getIntent().getBooleanExtra("fromLastUpdate", false) ? R.string.recent_updates_list : R.string.searchresult_s),
                getString(getIntent().getBooleanExtra("fromLastUpdate", false) ? R.string.recent_updates_list : R.string.searchresult_s));
        notifyNewLevelEnter(this, mainMenuLevel);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receivers registered in onCreate; a failure to unregister is ignored.
        MarketHelper.cancelFetch(downloadTask);
        try {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
            }
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer is registered only between onResume and onPause, so progress updates stop
        // while the screen is hidden.
        getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads download state before observing, then redraws so rows reflect downloads that
        // changed while paused.
        MarketHelper.loadDownloads(downloadHelper, this);
        getContentResolver().registerContentObserver(DownloadUris.CONTENT_URI,
                true, downloadObserver);
        mListAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener musicClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 下载任务未完成时禁用任何操作
            if (MarketHelper.isFetching(downloadTask)) {
                return;
            }

            // Rows at this level are CommandItems built from the item's action labels. cmdStrId
            // picks the action, and an unmatched id does nothing.
            switch (((CommandItem) mItemList.get(position)).cmdStrId) {
                case R.string.audition:
                    // The fetch reports back through onPathFetched, which plays the song.
                    downloadTask = MarketHelper.startPathFetch(SearchResultActivity.this, selectedMusic.getId());
                    break;
                case R.string.download:
                    String tips = selectedMusic.getName();
                    // Music is downloaded with type 2 and the selected id, and the song name is
                    // the tip.
                    MarketHelper.downloadByIds(SearchResultActivity.this, downloadHelper, tips,
                            2, selectedMusic.getId(), null);
                    break;
                case R.string.open_file:
                    MarketHelper.playBook(SearchResultActivity.this, selectedMusic.getLocalFile());
                    break;
                case R.string.downloaddetail:
                    MarketHelper.openDownloadManager(SearchResultActivity.this);
                    break;
                case R.string.detailview:
                    ContentDetailEditor.startFromContent(SearchResultActivity.this, selectedMusic.toString(), "");
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener textClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Unlike the music menu, there is no fetch guard here, so text actions run even during
            // an audition fetch.
            switch (((CommandItem) mItemList.get(position)).cmdStrId) {
                case R.string.download:
                    String tips = selectedText.getName();
                    MarketHelper.downloadByIds(SearchResultActivity.this, downloadHelper, tips,
                            3, selectedText.getId(), null);
                    break;
                case R.string.open_file:
                    MarketHelper.openBook(SearchResultActivity.this, selectedText.getApkFile());
                    break;
                case R.string.downloaddetail:
                    MarketHelper.openDownloadManager(SearchResultActivity.this);
                    break;
                case R.string.detailview:
                    ContentDetailEditor.startFromContent(SearchResultActivity.this, selectedText.toString(), "");
                    break;
            }
        }
    };
}
