/*
 * Static checks of device state, read from system settings and the package manager. They report
 * whether accessibility is on, whether a com.elvator.phoneapp service is among the enabled
 * accessibility services, and whether one of two desktop packages is the default home.
 */
package com.elvator.tools.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.elvator.support.Log;

public class Conditions {

    public static final String DMDESKTOP_PKG_NAME = "com.elvator.desktop.kc";
    public static final String DMDESKTOPSHELL_PKG_NAME = "com.elvator.desktopshell";

    /**
     * 检查辅助功能是否开启
     */
    public static boolean isAccessibilityEnabled(Context context) {

        int accessibilityEnabled = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);

        // The setting defaults to 0 when absent, so only an explicit 1 counts as enabled.
        return accessibilityEnabled == 1;
    }

    /**
     * 检查无障碍服务是否已启用
     */
    public static boolean isAccessibilityServiceEnabled(final Context context) {

        String enabledServicesSetting = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        // Substring match on the enabled-services list, so any entry containing
        // com.elvator.phoneapp counts; a null setting means none are enabled.
        return enabledServicesSetting != null
                && enabledServicesSetting.contains("com.elvator.phoneapp");

    }

    public static boolean isDmDesktopDefault(Context con) {
        Log.d("DBGNODE", "@@@@@[isDmDesktopDefault] Enter");
        PackageManager pm = con.getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        // Resolves the activity that would answer a HOME intent, which is the current default
        // launcher, and compares its package with the two desktop names.
        ResolveInfo localResolveInfo = pm.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String defName = localResolveInfo.activityInfo.packageName;
        Log.d("DBGNODE", "@@@@@[isDmDesktopDefault] defName = " + defName);
        return DMDESKTOP_PKG_NAME.equals(defName)
                || DMDESKTOPSHELL_PKG_NAME.equals(defName);
    }
}
