/*
 * Builds both the on-screen text and the spoken text of one app row on the blacklist page. The
 * selected or not-selected word is read through the page's blackActivity.
 */
package com.elvator.phoneapp.notificationcenter;

import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.notificationcenter.bean.AppNotifyBlackListItem;

/**
 * A row of AppNotifyBlackListPage. In multi-select mode the row starts with its selection state,
 * and speaks it after the label.
 */
class AppNotifyBlackItem extends AppNotifyBlackListItem {
    final AppNotifyBlackListPage listPage;

    AppNotifyBlackItem(AppNotifyBlackListPage listPage, String pkgName, String appLabel) {
        super(pkgName, appLabel);
        this.listPage = listPage;
    }

    private String selectionState() {
        return listPage.blackActivity.getString(isSelected() ? R.string.selected : R.string.not_selected);
    }

    @Override
    protected String getItem() {
        // On screen the state comes first, and in speech it comes last. The two strings are joined
        // with no separator, so any spacing must come from the resource text. Outside
        // multi-select, both forms are the bare label.
        return isInMultiMode() ? selectionState() + getAppLabel() : getAppLabel();
    }

    @Override
    protected String getSpeakString() {
        return isInMultiMode() ? getAppLabel() + selectionState() : getAppLabel();
    }
}
