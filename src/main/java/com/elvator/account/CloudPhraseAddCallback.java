/*
 * After a batch add to cloud phrases succeeds, appends the returned items to cloudPhrases when
 * that cache is loaded and persists it. In every case the sync menu is then left.
 */
package com.elvator.account;

import com.elvator.account.bean.ClipboardBean;
import com.elvator.phoneapp.bean.QueryResponse;

class CloudPhraseAddCallback extends CloudAccount.QueryCallback<ClipboardBean> {
    final SyncMenuFragment menu;

    CloudPhraseAddCallback(SyncMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public boolean onSuccess4(QueryResponse<ClipboardBean> response) {
        if (menu.activity.cloudPhrases != null) {
            menu.activity.cloudPhrases.addAll(response.getItems());
            menu.activity.persistLists();
        }
        menu.mActivity.back();
        return false;
    }
}
