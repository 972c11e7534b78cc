/*
 * Activity whose only work on creation is to open the OCR settings fragment as its first list
 * level.
 */
package com.elvator.settings.subsettings;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class RecognitionSettingsActivity extends CommonListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enter(new OcrSettingsFragment(this));
    }
}
