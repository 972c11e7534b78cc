/*
 * Launches the lock-screen package's brightness activity from onCreate, then relays its return by
 * finishing itself with RESULT_OK.
 */
package com.elvator.settings.subsettings;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;

/**
 * Delegates to the brightness screen in com.elvator.lockscreen.kc and closes itself when that
 * screen returns.
 */
public class BrigntnessSetting extends CommonListActivity {

    /**
     * Holds eleven string ids: ten brightness steps in rising order, followed by the option to
     * follow the system setting.
     */
    static int[] brightnessLevels = new int[]{
            R.string.screen_brightness_1,
            R.string.screen_brightness_2,
            R.string.screen_brightness_3,
            R.string.screen_brightness_4,
            R.string.screen_brightness_5,
            R.string.screen_brightness_6,
            R.string.screen_brightness_7,
            R.string.screen_brightness_8,
            R.string.screen_brightness_9,
            R.string.screen_brightness_10,
            R.string.same_as_system_settings
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data are all ignored, so the caller always sees RESULT_OK,
        // whatever the delegated screen did.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.elvator.lockscreen.kc", "com.elvator.lockscreen.BrigntnessSetting"));
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            // Any launch failure, such as ActivityNotFoundException when that component is absent,
            // is spoken as a prompt instead of crashing.
            SpeakServiceForApp.speakNowToEnd(getString(com.elvator.support.R.string.please_install_a_ne));
        }
    }
}
