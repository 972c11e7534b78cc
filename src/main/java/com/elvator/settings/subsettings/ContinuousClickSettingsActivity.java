/*
 * Hosts ContinuousClickSettings in the shared list activity by entering it as the screen's
 * fragment right after base setup.
 */
package com.elvator.settings.subsettings;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class ContinuousClickSettingsActivity extends CommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enter(new ContinuousClickSettings(this));
    }
}
