/*
 * Builds the speech-engine settings screen from command items whose ids are the string resource
 * ids of their own labels, so handleCmdItem can switch directly on those resource ids. The two
 * builders add the same items in the same order: third-party TTS, scene voice and system TTS
 * settings, plus an accessibility-volume switch on Android 8.0 and later. A tap goes from
 * onCmdItemClicked to handleCmdItem, which opens a sub-screen, starts the system TTS settings
 * activity or toggles the ENABLE_ACCESSIBILITY_VOLUME preference. launchThirdPartyTts first lists
 * the installed engines and opens the engine picker only when there is at least one.
 */
package com.elvator.settings.subsettings;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.AppUtils;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoiceNaverClovaTTSFragment;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.tts.InVoiceThirdTTSFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class TtsSettingsList extends SettingListFragment {

    public TtsSettingsList(CommonListActivity activity) {
        super(activity);
    }

    private void handleCmdItem(CommandItem cmdItem) {
        // mainVoicePreference is the preference object that the Naver branch changes and passes on
        // to the next screen.
        InVoicePreference voicePreference = SpeakServiceForApp.mainVoicePreference;
        switch (cmdItem.cmdStrId) {
            case R.string.launch_system_tts_system:
                // Targets the system TTS settings activity by explicit package and class name, not
                // by an intent action.
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$TextToSpeechSettingsActivity");
                Intent intent = new Intent();
                intent.setComponent(cn);
                // startActivity throws when that activity is not present; the catch swallows this,
                // and because speakPrompt comes after startActivity, no prompt is spoken on
                // failure.
                try {
                    mActivity.startActivity(intent);
                    ConfigManager.getInstance().speakPrompt(mActivity.getString(com.elvator.support.R.string.enter));
                } catch (Exception e) {
                    // The system TTS settings screen is not available on this device
                }
                return;
            case R.string.use_naverclova_voice:
                // The engine is switched and its screen entered only when the dialog returns true;
                // declining leaves the current engine unchanged.
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.naver_tts_valid_w), isOK -> {
                    if (isOK) {
                        voicePreference.setInVoiceEngine(InVoiceEngine.NaverClovaVoice);
                        mActivity.enter(new InVoiceNaverClovaTTSFragment(mActivity, voicePreference));
                    }
                });
                return;
            case R.string.reading_revision:
                mActivity.enter(new ReadingRevisionFragment(mActivity));
                return;
            case R.string.use_thirdparty_tts:
                launchThirdPartyTts(true);
                return;
            case R.string.scence_tts:
                // The scene voice screen opens only while AppUtils reports TTS as not busy;
                // otherwise the tap has no effect.
                if (!AppUtils.isTtsBusy()) {
                    mActivity.enter(new SceneVoiceSettingsFragment(mActivity));
                }
                return;
            case R.string.enable_accessibility_volume:
                ConfigManager.getInstance().speak("[p50]");
                // The default true here matches the default given to OnOffSwitch.getStateLabel
                // when the item's label is built.
                SettingsHelper.toggleSwitchItem(
                        "ENABLE_ACCESSIBILITY_VOLUME", true, this, cmdItem);
                return;
            default:
        }
    }

    /**
     *
     * @param enable true to open the list of installed TTS engines, false to turn off the third-party TTS
     * @return  false if no TTS engine is installed, otherwise true
     */
    private boolean launchThirdPartyTts(boolean enable) {
        if (enable) {
            // A throwaway TextToSpeech with no init listener is created only to query installed
            // engines, then shut down right away to release it.
            TextToSpeech tts = new TextToSpeech(mActivity, null);

            List<TextToSpeech.EngineInfo> engineInfoList = tts.getEngines();
            tts.shutdown();

            // With no engines listed, a spoken message is given and false returned; the
            // use_thirdparty_tts case ignores the return value.
            if (Fusion.isEmpty(engineInfoList)) {
                Fusion.syncTTS(mActivity.getString(R.string.voice_library_is_no));
                return false;
            }

            InVoicePreference voicePreference = SpeakServiceForApp.mainVoicePreference;
            CommonListFragment fragment = new InVoiceThirdTTSFragment(mActivity, voicePreference, engineInfoList);
            mActivity.enter(fragment);
        } else {
            // The false branch only stores UseThirdPartyTTS as false and opens no screen.
            ConfigManager.getInstance().putBoolean("UseThirdPartyTTS", false);
        }
        return true;
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
        // The resource id doubles as the command id, so the label and the handleCmdItem case stay
        // tied to one constant.
        itemMap.put(SettingKey.S762, new CommandItem(R.string.use_thirdparty_tts, mActivity.getString(R.string.use_thirdparty_tts)));
        itemMap.put(SettingKey.S763, new CommandItem(R.string.scence_tts, mActivity.getString(R.string.scence_tts)));
        itemMap.put(SettingKey.S77, new CommandItem(R.string.launch_system_tts_system, mActivity.getString(R.string.launch_system_tts_system)));

        // "accessibility volume" setting is only available on Android 8.0+ devices .
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The state label is read once here with default true, so it reflects the stored value
            // at build time.
            itemMap.put(SettingKey.S78, new CommandItem(R.string.enable_accessibility_volume, mActivity.getString(R.string.enable_accessibility_volume), OnOffSwitch.getStateLabel("ENABLE_ACCESSIBILITY_VOLUME", true)));
        }
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Same items and order as fillSettingListItemMap, including the Android 8.0 check for the
        // accessibility-volume switch.
        list.add(new CommandItem(R.string.use_thirdparty_tts, mActivity.getString(R.string.use_thirdparty_tts)));
        list.add(new CommandItem(R.string.scence_tts, mActivity.getString(R.string.scence_tts)));
        list.add(new CommandItem(R.string.launch_system_tts_system, mActivity.getString(R.string.launch_system_tts_system)));

        //accessibility volume
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            list.add(new CommandItem(R.string.enable_accessibility_volume, mActivity.getString(R.string.enable_accessibility_volume), OnOffSwitch.getStateLabel("ENABLE_ACCESSIBILITY_VOLUME", true)));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.voice_settings_inte);
    }

    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        handleCmdItem(cmdItem);
    }
}
