/*
 * Settings screen for the granularity menu. start launches it through LaunchHelper, and onCreate
 * fills it with a GranularityOrderList.
 */
package com.elvator.phoneapp.granularity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.phoneapp.LaunchHelper;
import com.elvator.settings.account.GranularityOrderList;
import com.elvator.support.ui.CommonListActivity;

public class GranularityMenuSettingActivity extends CommonListActivity {

    public static void start(Context context) {
        LaunchHelper.launchIntent(context, new Intent(context, GranularityMenuSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enter(new GranularityOrderList(this));
    }
}
