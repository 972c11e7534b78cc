/*
 * Lists the apps handed in by the scene voice screen so that each app can get its own voice
 * engine, with a search row at the top. Each app row shows the engine name from that app's stored
 * preference, if there is one. Picking an app fetches its preference from the parent's shared
 * scene manager and hands it back to the parent, which opens the engine settings. A search filters
 * this same list and opens a result screen that reaches the same parent through this fragment.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.phoneapp.bean.ScenceInVoicePreference;
import com.elvator.settings.appsmanager.AppInfo;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AppListFragment extends CommonListFragment {

    /**
     * Raw list of AppInfo, sorted by the caller; app row ids are indexes into it.
     */
    final List appInfos;

    final SceneVoiceSettingsFragment parent;

    AppListFragment(SceneVoiceSettingsFragment parent, CommonListActivity commonListActivity, List appInfos) {
        super(commonListActivity);
        this.parent = parent;
        this.appInfos = appInfos;
    }

    public final void fillListView(List<ListItem> cmdItemList) {
        // Id -1 marks the search row, while app rows use ids from 0, so the two never clash.
        cmdItemList.add(new CommandListItem(-1, mActivity.getString(R.string.search)));
        for (int i = 0; i < this.appInfos.size(); i++) {
            AppInfo app = (AppInfo) this.appInfos.get(i);
            ScenceInVoicePreference pref = this.parent.scenePreferences.getPreference(ScenceInVoiceType.App, app.packageName);
            // A null preference leaves the right-hand value empty.
            cmdItemList.add(new CommandListItem(i, app.name, pref == null ? null : pref.getInVoiceEngine().getName(this.mActivity)));
        }
    }

    public final String getPromptText() {
        return this.mActivity.getString(com.elvator.phoneapp.kc.R.string.application_list_in);
    }

    public final void onCmdItemClicked(CommandListItem cmd) {
        if (cmd.cmdStrId == -1) {
            InputDialog.openInput(this.mActivity, this.mActivity.getString(com.elvator.phoneapp.kc.R.string.please_enter_search), null, null, 1, InputDialog.DefaultValidator, input -> {
                // Strips everything except ASCII letters, digits and CJK ideographs, then
                // lowercases, so "We-Chat!" becomes "wechat"; if nothing is left, every name
                // contains the empty string and all apps match.
                String filter = input.replaceAll("[^a-zA-Z0-9\u4e00-\u9fa5]", "").toLowerCase();
                List matches = new ArrayList();
                Iterator it = AppListFragment.this.appInfos.iterator();
                while (it.hasNext()) {
                    AppInfo appInfo = (AppInfo) it.next();
                    if (appInfo.name.toLowerCase().contains(filter)) {
                        matches.add(appInfo);
                    }
                }
                // No match is reported by speech and no result screen opens.
                if (matches.isEmpty()) {
                    Fusion.syncTTS(AppListFragment.this.mActivity.getString(com.elvator.phoneapp.kc.R.string.no_apps_found));
                } else {
                    AppListFragment.this.mActivity.enter(new SearchResultFragment(AppListFragment.this, AppListFragment.this.mActivity, matches));
                }
            });
            return;
        }
        // Any other id is an index into appInfos, as assigned in fillListView.
        AppInfo app = (AppInfo) AppListFragment.this.appInfos.get(cmd.cmdStrId);
        ScenceInVoicePreference pref = AppListFragment.this.parent.scenePreferences.getAppPreference(app.packageName);
        AppListFragment.this.parent.openVoiceEngineSettings(pref);
    }
}
