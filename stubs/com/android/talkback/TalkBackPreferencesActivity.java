/*
 * Stands in for the settings screen of another app (a screen reader's preferences), which this
 * app cannot show itself. It opens the system's accessibility settings instead and closes.
 */
package com.android.talkback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public class TalkBackPreferencesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings screen on this device.
        }
        finish();
    }
}
