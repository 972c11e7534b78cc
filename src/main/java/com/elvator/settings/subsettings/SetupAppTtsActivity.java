/*
 * Opens the voice engine settings for one app package. The package name arrives as an intent
 * extra, and its stored scene preference is looked up from the shared scene manager and handed to
 * the engine settings fragment. If the name is missing or empty, the activity finishes immediately
 * without entering any fragment.
 */
package com.elvator.settings.subsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.ScenceInVoicePreference;
import com.elvator.support.tts.InVoiceEngineSettingsFragment;
import com.elvator.support.ui.CommonListActivity;

public class SetupAppTtsActivity extends CommonListActivity {
    private void showEngineSettings(final ScenceInVoicePreference preference) {
        enter(new InVoiceEngineSettingsFragment(this, preference));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getIntent().getStringExtra("setup_app_tts_packagename");
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }

        showEngineSettings(SpeakServiceForApp.sceneManager.getAppPreference(packageName));
    }

}
