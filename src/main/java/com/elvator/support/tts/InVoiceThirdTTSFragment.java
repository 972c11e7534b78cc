/*
 * Ties the voice engine settings list to a preference's engine page: the constructor hands the
 * activity, the preference and the installed engines to VoiceEngineSettingList, together with four
 * fixed setting keys that this page edits.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;

import com.elvator.settings.account.VoiceEngineSettingList;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

/**
 * The settings page of a preference's text-to-speech engine (engine, speed, volume, pitch): the
 * settings list's page, entered from a voice's engine choice.
 */
public class InVoiceThirdTTSFragment extends VoiceEngineSettingList {

    public InVoiceThirdTTSFragment(CommonListActivity activity, InVoicePreference preference,
            List<TextToSpeech.EngineInfo> engines) {
        super(activity, preference, engines, new SettingKey[]{SettingKey.S813, SettingKey.S823, SettingKey.S833, SettingKey.S853});
    }
}
