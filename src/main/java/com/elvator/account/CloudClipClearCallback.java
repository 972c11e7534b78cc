/*
 * After the server clears the cloud clipboard, empties the cached cloudClips, saves the empty list
 * and closes the item menu.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

class CloudClipClearCallback extends CloudAccount.ApiCallback {
    final ClipboardItemMenuFragment menu;

    CloudClipClearCallback(ClipboardItemMenuFragment menu) {
        this.menu = menu;
    }

    @Override
    public boolean onSuccess2(ApiResponse response) {
        menu.activity.cloudClips.clear();
        menu.activity.persistLists();
        menu.mActivity.back();
        return false;
    }
}
