/*
 * Opens the menu-order editor in its own activity; the flag reaches onCreate through a static
 * field, so launchSettings must run first and the most recent call's flag wins.
 */
package com.elvator.phoneapp.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.phoneapp.LaunchHelper;
import com.elvator.settings.subsettings.MenuOrderEditor;
import com.elvator.support.ui.CommonListActivity;

public class ShortcutMenuSettingActivity extends CommonListActivity {
    private static boolean launchFlag;

    public static void launchSettings(Context context, boolean flag) {
        launchFlag = flag;
        LaunchHelper.launchIntent(context, new Intent(context, ShortcutMenuSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuOrderEditor.show(this,launchFlag);
    }
}
