/*
 * Handles an entry copied to the cloud from the item menu. The saved item is put at the head of
 * the list named by type, but only when that cache is loaded; a null list stays null until its tab
 * is first opened. The caches are then persisted and the menu closes.
 */
package com.elvator.account;

import com.elvator.account.bean.ClipboardBean;
import com.elvator.account.enums.CloudType;

class CopyToCloudCallback extends CloudAccount.DataCallback<ClipboardBean> {
    final CloudType type;
    final ClipboardItemMenuFragment menu;

    CopyToCloudCallback(ClipboardItemMenuFragment menu, CloudType type) {
        this.menu = menu;
        this.type = type;
    }

    @Override
    public boolean onSuccess3(ClipboardBean t) {
        if (type == CloudType.SENTENCE) {
            if (menu.activity.cloudPhrases != null) {
                menu.activity.cloudPhrases.add(0, t);
            }
        } else {
            if (menu.activity.cloudClips != null) {
                menu.activity.cloudClips.add(0, t);
            }
        }
        menu.activity.persistLists();
        menu.mActivity.back();
        return false;
    }
}
