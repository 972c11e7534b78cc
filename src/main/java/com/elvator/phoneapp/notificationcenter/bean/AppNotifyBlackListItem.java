/*
 * Holds one blacklisted app as an immutable pair of package name and label, and shows it by its
 * label.
 */
package com.elvator.phoneapp.notificationcenter.bean;

import com.elvator.common.ListItem;

/**
 * An app on the notification or bubble blacklist: its package and its label. Sorts by label.
 */
public class AppNotifyBlackListItem extends ListItem {
    private final String pkgName;
    private final String appLabel;

    public AppNotifyBlackListItem(String pkgName, String appLabel) {
        this.pkgName = pkgName;
        this.appLabel = appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    @Override
    protected String getItem() {
        return appLabel;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof AppNotifyBlackListItem) {
            // String.valueOf turns a null label into the text "null", so such a row sorts as that
            // word instead of throwing. The comparison is case-sensitive, so "Zoo" sorts before
            // "apple".
            return String.valueOf(appLabel).compareTo(String.valueOf(((AppNotifyBlackListItem) another).appLabel));
        }
        // Any other kind of object compares as equal.
        return 0;
    }
}
