/*
 * After the server clears all cloud phrases, empties the cached cloudPhrases, saves the empty list
 * and closes the item menu.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

class CloudPhraseClearCallback extends CloudAccount.ApiCallback {
    final ClipboardItemMenuFragment menu;

    CloudPhraseClearCallback(ClipboardItemMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public boolean onSuccess2(ApiResponse response) {
        menu.activity.cloudPhrases.clear();
        menu.activity.persistLists();
        menu.mActivity.back();
        return false;
    }
}
