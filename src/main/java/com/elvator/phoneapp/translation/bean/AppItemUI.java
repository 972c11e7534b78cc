package com.elvator.phoneapp.translation.bean;

import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

public class AppItemUI extends ListItem {
    private final AppItem appItem;

    public AppItemUI(AppItem appItem) {
        this.appItem = appItem;
    }

    public AppItem getAppItem() {
        return appItem;
    }

    @Override
    protected String getDescription() {
        // A package missing from the device reports "not installed" instead of its updated state,
        // so the loaded flag is only spoken for installed apps.
        if (!CommonUtils.isPackageInstalled(PhoneApp.instance, appItem.getPackageName())) {
            return PhoneApp.instance.getString(R.string.version, appItem.getVersionName()) + "  " + PhoneApp.instance.getString(R.string.not_installed);
        } else {
            return PhoneApp.instance.getString(R.string.version, appItem.getVersionName()) + (appItem.isLoaded() ? PhoneApp.instance.getString(R.string.updated) : PhoneApp.instance.getString(R.string.not_updated));
        }
    }

    @Override
    protected String getItem() {
        return appItem.getAppName();
    }

    @Override
    protected String getSpeakString() {
        // Speech gives the app name first, then the same description shown on screen, separated by
        // a comma.
        return getItem() + "," + getDescription();
    }
}
