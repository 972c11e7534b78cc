/*
 * Applies a reorder the server has accepted. The copy built in the item menu replaces the cache of
 * the tab shown when the answer arrives (1 means phrases, any other tab clips), is persisted, and
 * the menu closes.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

import java.util.List;

class CloudReorderCallback extends CloudAccount.ApiCallback {
    final List reordered;
    final ClipboardItemMenuFragment menu;

    CloudReorderCallback(ClipboardItemMenuFragment menu, List reordered) {
        this.menu = menu;
        this.reordered = reordered;
    }

    @Override
    public boolean onSuccess2(ApiResponse response) {
        if (menu.activity.currentTab == 1) {
            menu.activity.cloudPhrases = reordered;
        } else {
            menu.activity.cloudClips = reordered;
        }
        menu.activity.persistLists();
        menu.mActivity.back();
        return false;
    }
}
