/*
 * Top screen for per-scene voice engines: one switch row for the whole feature, then one row per
 * ScenceInVoiceType. All reads and writes go through the scene manager shared from the speech
 * service. Picking a scene opens the engine settings for its preference. The App scene instead
 * opens a sorted list of installed apps, and that list calls back into openVoiceEngineSettings and
 * reads scenePreferences from this fragment. The constructor already queries apps once, before
 * showAppList queries again.
 */
package com.elvator.settings.subsettings;

import com.elvator.common.CommandListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ScenceInVoiceType;
import com.elvator.phoneapp.ScenceInVoiceManager;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.ScenceInVoicePreference;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.appsmanager.AppInfo;
import com.elvator.settings.appsmanager.AppListManager;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

/**
 * 场景语音设置
 */
public class SceneVoiceSettingsFragment extends CommonListFragment {

    /**
     * Package-private so that AppListFragment and SearchResultFragment reach the same manager
     * through their parent.
     */
    final ScenceInVoiceManager scenePreferences = SpeakServiceForApp.sceneManager;

    public SceneVoiceSettingsFragment(CommonListActivity activity) {
        super(activity);
        AppListManager.getInstance(mActivity).queryApps(false, null);
    }

    @Override
    public void fillListView(List<ListItem> cmdItemList) {
        // The title appends the hint that matches the current state, so it changes after each
        // toggle once the list is rebuilt.
        String title = mActivity.getString(R.string.all_personalised_sc) + (scenePreferences.isEnabled() ? mActivity.getString(R.string.after_turning_off) : mActivity.getString(R.string.when_enabled_if_pe));
        String rightValue = scenePreferences.isEnabled() ? mActivity.getString(com.elvator.support.R.string.switch_on) : mActivity.getString(com.elvator.support.R.string.close);
        // Id -1 marks the master switch; scene rows use ordinals from 0.
        cmdItemList.add(new CommandListItem(-1, title, rightValue));

        ScenceInVoiceType[] types = ScenceInVoiceType.values();
        // Row id i is the type's position in values(); onCmdItemClicked indexes values() with it,
        // so both rely on the same enum order.
        for (int i = 0; i < types.length; i++) {
            ScenceInVoiceType scenceInVoiceType = types[i];
            ScenceInVoicePreference pref = scenePreferences.getPreference(scenceInVoiceType);
            String des = "";
            switch (scenceInVoiceType) {
                case InCall:
                    des = mActivity.getString(R.string.configure_persona);
                    break;
                case FullScreenRead:
                    des = mActivity.getString(R.string.configure_persona_4);
                    break;
                case DMEditer:
                    des = mActivity.getString(R.string.configure_persona_3);
                    break;
                case EditText:
                    des = mActivity.getString(R.string.configure_persona_2);
                    break;
                case Web:
                    des = mActivity.getString(R.string.configure_persona_1);
                    break;
                case App:
                    des = mActivity.getString(R.string.after_entering_s);
                    break;
            }
            title = scenceInVoiceType.getName(mActivity) + des;
            // Null when the scene has no preference, leaving the right-hand value empty.
            String voice = pref != null ? pref.getInVoiceEngine().getName(mActivity) : null;
            cmdItemList.add(new CommandListItem(i, title, voice));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.reading_scene_inter);
    }

    @Override
    public void onCmdItemClicked(CommandListItem item) {
        if (item.cmdStrId == -1) {
            // Reads the old state first. If it was on, it is turned off, the row shows the close
            // label and speech says switched off; the reverse happens when it was off.
            boolean enable = scenePreferences.isEnabled();
            scenePreferences.setEnabled(!enable);
            item.cmdDes = mActivity.getString(enable ? com.elvator.support.R.string.close : com.elvator.support.R.string.open);
            Fusion.syncForceTTS(mActivity.getString(enable ? com.elvator.support.R.string.value_switch_off : com.elvator.support.R.string.value_switch_on));
            // Rebuilds the rows so that the title and value reflect the new state.
            refreshFragment();
        } else {
            ScenceInVoiceType type = ScenceInVoiceType.values()[item.cmdStrId];
            if (type == ScenceInVoiceType.App) {
                showAppList();
            } else {
                openVoiceEngineSettings(scenePreferences.getPreference(type));
            }
        }
    }

    private void showAppList() {
        List<AppInfo> apps = AppListManager.getInstance(mActivity).queryApps(false, null);
        // An empty or missing app list is announced and nothing opens.
        if (Fusion.isEmpty(apps)) {
            Fusion.syncTTS(mActivity.getString(R.string.unable_to_obtain_ap));
            return;
        }

        Collator collator = Collator.getInstance();
        // Sorts the returned list in place by name, using the default locale's Collator instead of
        // raw char order.
        Collections.sort(apps, (appInfo, other) -> collator.compare(appInfo.name, other.name));
        mActivity.enter(new AppListFragment(this, mActivity, apps));
    }

    /**
     * Shared entry point for this screen and the app list screens.
     */
    final void openVoiceEngineSettings(ScenceInVoicePreference pref) {
        mActivity.enter(new InVoiceEngineSettingsFragment(mActivity, pref));
    }
}
