/*
 * Handles a phrase saved from the item menu: it goes to the head of cloudPhrases, the cache is
 * persisted and the menu closes.
 */
package com.elvator.account;

import com.elvator.account.bean.ClipboardBean;

class CloudPhraseAddItemCallback extends CloudAccount.DataCallback<ClipboardBean> {
    final ClipboardItemMenuFragment menu;

    CloudPhraseAddItemCallback(ClipboardItemMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public boolean onSuccess3(ClipboardBean t) {
        menu.activity.cloudPhrases.add(0, t);
        menu.activity.persistLists();
        menu.mActivity.back();
        return false;
    }
}
