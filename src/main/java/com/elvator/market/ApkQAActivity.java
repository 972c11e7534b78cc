/*
 * Lists the frequently asked questions for one app, fetched from the market server by package
 * name; choosing a note opens its text in the content editor. Notes live in the activity's notes
 * field: while it is empty, the fragment's fillListView requests them, and on success the list is
 * refreshed so the notes are added. A new intent swaps the app name and package and empties the
 * notes so they are fetched again.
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

public class ApkQAActivity extends CommonListActivity {
    /**
     * Resolved once at class load through PhoneApp.instance and reused in every prompt and
     * message.
     */
    private static final String faqTitle = PhoneApp.instance.getString(R.string.frequently_asked_qu);
    private String appName;
    private String packageName;
    private List<ApkNote> notes;
    private ApkQAFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ifPlayEnterStringOnResume = false;
        Intent it = getIntent();
        appName = it.getStringExtra("appName");
        packageName = it.getStringExtra("packageName");
        fragment = new ApkQAFragment(this);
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
            // The list is cleared in place rather than replaced; being empty, it makes the next
            // fill request notes for the new package.
            if (notes != null) {
                notes.clear();
            }
            fragment.refreshListView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing app name is spoken as empty text rather than "null".
        Fusion.syncTTS((appName != null ? appName : "") + faqTitle + getString(R.string.interface_w));
    }

    class ApkQAFragment extends CommonListFragment {

        public ApkQAFragment(CommonListActivity activity) {
            super(activity);
        }

        void requestNotes() {
            NetworkRequestDialog request = new NetworkRequestDialog(mActivity, ApkQAActivity.this.getString(R.string.get) + faqTitle);
            // The server picks the app by the packageName header.
            request.setHeader("packageName", packageName);
            request.request(Fusion.getMarketURL("market/apkNote.do"), new NetworkRequestDefaultListener() {
                @Override
                public boolean handleResponse(String result) {
                    // An empty body gives false with no notes stored; otherwise success depends on
                    // the parse returning a list.
                    if (!Fusion.isEmpty(result)) {
                        notes = JSON.parseArray(result, ApkNote.class);
                        return notes != null;
                    }
                    return false;
                }

                @Override
                public boolean onFail() {
                    // Closes the activity first, then speaks the failure message.
                    ApkQAActivity.this.finish();
                    ConfigManager.getInstance().speak(ApkQAActivity.this.getString(R.string.unable_to_get) + faqTitle);
                    return false;
                }

                @Override
                public boolean onSuccess() {
                    // An empty parsed list is announced as not found, without the app name, and
                    // the activity closes; otherwise refreshing lets fillListView add the notes.
                    if (Fusion.isEmpty(notes)) {
                        ConfigManager.getInstance().speak(ApkQAActivity.this.getString(R.string.not_found_1) + faqTitle);
                        ApkQAActivity.this.finish();
                    } else {
                        ApkQAFragment.this.refreshListView();
                    }
                    return true;
                }
            });
        }

        @Override
        public void fillListView(List<ListItem> listItems) {
            // Empty notes are the signal to fetch; the entries are added only on a later fill
            // after the request succeeds.
            if (Fusion.isEmpty(notes)) {
                requestNotes();
            } else {
                listItems.addAll(notes);
            }
        }

        @Override
        public String getPromptText() {
            return appName + faqTitle + ApkQAActivity.this.getString(R.string.interface_w);
        }

        @Override
        public void onDataItemClicked(ListItem li) {
            // Only ApkNote items open the editor; other items are ignored.
            if (li instanceof ApkNote) {
                ContentDetailEditor.startFromContent(mActivity, ((ApkNote)li).getNote(), "");
            }
        }
    }
}
