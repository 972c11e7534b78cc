/*
 * Shows the apps matched by an AppListFragment search, each with its current engine name if one is
 * set. Picking one calls back() and then opens engine settings for that app's preference through
 * the app list's parent, which owns the shared scene manager.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.phoneapp.bean.ScenceInVoicePreference;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.appsmanager.AppInfo;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class SearchResultFragment extends CommonListFragment {
    final AppListFragment appList;
    /**
     * Only the filtered matches; row ids index this list, not the full app list.
     */
    final List appInfos;

    SearchResultFragment(AppListFragment appListFragment, CommonListActivity commonListActivity, List appInfos) {
        super(commonListActivity);
        this.appList = appListFragment;
        this.appInfos = appInfos;
    }

    public final void fillListView(List<ListItem> cmdItemList) {
        for (int i = 0; i < this.appInfos.size(); i++) {
            AppInfo app = (AppInfo) this.appInfos.get(i);
            // Reads from the same scene manager as the app list, so engine names match across both
            // screens.
            ScenceInVoicePreference pref = this.appList.parent.scenePreferences.getPreference(ScenceInVoiceType.App, app.packageName);
            cmdItemList.add(new CommandListItem(i, app.name, pref == null ? null : pref.getInVoiceEngine().getName(this.mActivity)));
        }
    }

    public final String getPromptText() {
        return this.mActivity.getString(R.string.search_results_inte_1);
    }

    public final void onCmdItemClicked(CommandListItem cmd) {
        this.mActivity.back();
        // cmdStrId is the index that fillListView gave into the filtered list.
        AppInfo app = (AppInfo) this.appInfos.get(cmd.cmdStrId);
        ScenceInVoicePreference pref = this.appList.parent.scenePreferences.getAppPreference(app.packageName);
        this.appList.parent.openVoiceEngineSettings(pref);
    }
}
