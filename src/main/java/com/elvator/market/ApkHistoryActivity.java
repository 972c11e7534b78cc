/*
 * Shows the update history of one app, fetched from the market server by package name, as a spoken
 * list; choosing an entry opens its text in the content editor. The fetched list is held in the
 * activity's history field and read by the inner fragment: an empty history makes fillListView
 * start a request, and a successful request refreshes the list so the stored entries are added. A
 * new intent swaps the app name and package and drops the history so it is fetched again.
 */
package com.elvator.market;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.net.NetworkRequestDefaultListener;
import com.elvator.support.net.NetworkRequestDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class ApkHistoryActivity extends CommonListActivity {
    /**
     * Resolved once at class load through PhoneApp.instance and reused in every prompt and
     * message.
     */
    private static final String updateRecordLabel = PhoneApp.instance.getString(R.string.update_record);
    private String appName;
    private String packageName;
    private List<ApkHistory> history;
    private ApkHistoryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        appName = it.getStringExtra("appName");
        packageName = it.getStringExtra("packageName");
        fragment = new ApkHistoryFragment(this);
        enter(fragment);
    }

    @Override
    protected void onNewIntent(Intent it) {
        super.onNewIntent(it);
        Log.d("onNewIntent");
        setIntent(it);
        appName = it.getStringExtra("appName");
        packageName = it.getStringExtra("packageName");
        if (fragment != null) {
            // Nulling the stored list makes the following fill fetch history for the new package
            // instead of showing the old one.
            history = null;
            fragment.refreshListView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing app name is spoken as empty text rather than "null".
        Fusion.syncTTS((appName != null ? appName : "") + updateRecordLabel + getString(R.string.interface_w));
    }

    class ApkHistoryFragment extends CommonListFragment {

        public ApkHistoryFragment(CommonListActivity activity) {
            super(activity);
        }

        void requestHistory() {
            NetworkRequestDialog request = new NetworkRequestDialog(mActivity, ApkHistoryActivity.this.getString(R.string.get) + updateRecordLabel);
            // The server picks the app by the packageName header.
            request.setHeader("packageName", packageName);
            request.request(Fusion.getMarketURL("market/apkHistory.do"), new NetworkRequestDefaultListener() {
                @Override
                public boolean handleResponse(String result) {
                    // An empty body gives false with no history stored; otherwise success depends
                    // on the parse returning a list.
                    if (!Fusion.isEmpty(result)) {
                        history = JSON.parseArray(result, ApkHistory.class);
                        return history != null;
                    }
                    return false;
                }

                @Override
                public boolean onFail() {
                    ConfigManager.getInstance().speak(ApkHistoryActivity.this.getString(R.string.unable_to_get) + updateRecordLabel);
                    ApkHistoryActivity.this.finish();
                    return false;
                }

                @Override
                public boolean onSuccess() {
                    // A response that parsed to an empty list still counts as success here; it is
                    // announced as not found and the activity closes. Otherwise refreshing lets
                    // fillListView add the now non-empty history.
                    if (Fusion.isEmpty(history)) {
                        ConfigManager.getInstance().speak(ApkHistoryActivity.this.getString(R.string.not_found_1) + appName + updateRecordLabel);
                        ApkHistoryActivity.this.finish();
                    } else {
                        ApkHistoryFragment.this.refreshListView();
                    }
                    return true;
                }
            });
        }

        @Override
        public void fillListView(List<ListItem> listItems) {
            // An empty history is the signal to fetch; the entries are added only on a later fill
            // after the request succeeds.
            if (Fusion.isEmpty(history)) {
                requestHistory();
            } else {
                listItems.addAll(history);
            }
        }

        @Override
        public String getPromptText() {
            return appName + updateRecordLabel + ApkHistoryActivity.this.getString(R.string.interface_w);
        }

        @Override
        public void onDataItemClicked(ListItem li) {
            // Only ApkHistory items open the editor; other items are ignored.
            if (li instanceof ApkHistory) {
                ContentDetailEditor.startFromContent(mActivity, ((ApkHistory)li).getHistory(), "");
            }
        }
    }
}
