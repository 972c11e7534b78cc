/*
 * Builds the top text-to-speech settings as items keyed by SettingKey and routes each tap to a
 * sub-list or an activity. Notification settings are offered only from API 23 and the editor
 * settings only from API 21, so S70 and S73 can be missing from the map. Clicks switch on the
 * item's cmdStrId. All but one push a fragment with mActivity.enter; the editor settings start
 * DMEditorSettingsWrap as a separate activity. The more-settings entry leads to
 * OtherSettingsFragment.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;
import android.os.Build;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.translation.TranslationFragment;
import com.elvator.settings.activity.DMEditorSettingsWrap;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.support.ui.CommonListActivity;

import java.util.Map;

public class TtsSettingsFragment extends SettingListFragment {
    public TtsSettingsFragment(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        // Only the voice row shows a value: the name of the voice engine from
        // SpeakServiceForApp.mainVoicePreference, read when the map is built.
        map.put(SettingKey.S68, new CommandItem(R.string.voicesetting,
                mActivity.getString(R.string.voicesetting),
                SpeakServiceForApp.mainVoicePreference.getInVoiceEngine().getName(mActivity)));
        map.put(SettingKey.S69, new CommandItem(R.string.voicepromptsetting,
                mActivity.getString(R.string.voicepromptsetting)));
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            map.put(SettingKey.S70, new CommandItem(R.string.notifysettings,
                    mActivity.getString(R.string.notifysettings)));
        }
        map.put(SettingKey.S72, new CommandItem(R.string.picture_manager,
                mActivity.getString(R.string.picture_manager)));
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            map.put(SettingKey.S73, new CommandItem(R.string.super_editor_settings,
                    mActivity.getString(R.string.super_editor_settings)));
        }
        map.put(SettingKey.S74, new CommandItem(R.string.tts_more_settings,
                mActivity.getString(R.string.tts_more_settings)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.tts_settings_w);
    }

    @Override
    public void onCmdItemClicked(CommandItem commandItem) {
        // Each case id must match the string id given to its item in fillSettingListItemMap; a tap
        // on an id with no case does nothing.
        switch (commandItem.cmdStrId) {
            case R.string.notifysettings:
                mActivity.enter(new NotificationReportSettingsList(mActivity));
                break;

            case R.string.picture_manager:
                mActivity.enter(new TranslationFragment(mActivity));
                break;

            case R.string.super_editor_settings:
                mActivity.startActivity(new Intent(mActivity, DMEditorSettingsWrap.class));
                break;

            case R.string.tts_more_settings:
                mActivity.enter(new OtherSettingsFragment(mActivity));
                break;

            case R.string.voicepromptsetting:
                mActivity.enter(new ReportSettingsFragment(mActivity));
                break;

            case R.string.voicesetting:
                mActivity.enter(new TtsSettingsList(mActivity));
                break;
        }
    }
}
