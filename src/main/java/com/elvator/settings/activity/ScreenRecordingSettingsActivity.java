/*
 * Opens a ScreenRecordFragment, built with this activity and a true flag, right after the base
 * list activity is created.
 */
package com.elvator.settings.activity;

import android.os.Bundle;

import com.elvator.settings.account.ScreenRecordFragment;
import com.elvator.support.ui.CommonListActivity;

/**
 * 屏幕录制设置Activity。
 * 直接进入录屏设置列表界面，供用户配置屏幕录制功能。
 */
public class ScreenRecordingSettingsActivity extends CommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enter(new ScreenRecordFragment(this,true));
    }
}
