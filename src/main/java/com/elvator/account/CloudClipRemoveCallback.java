/*
 * Completes a batch delete of cloud-clipboard entries from the sync menu. removeAll drops every
 * selected bean from cloudClips and persists the cache.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

import java.util.List;

class CloudClipRemoveCallback extends CloudAccount.ApiCallback {
    final SyncMenuFragment menu;
    final List beans;
    final boolean fromSource;
    final List sourceList;

    CloudClipRemoveCallback(SyncMenuFragment menu, List beans, boolean fromSource, List sourceList) {
        this.menu = menu;
        this.beans = beans;
        this.fromSource = fromSource;
        this.sourceList = sourceList;
    }

    @Override
    public boolean onSuccess2(ApiResponse response) {
        menu.activity.cloudClips.removeAll(beans);
        menu.activity.persistLists();
        // For search results the beans also leave the result list, and an emptied list calls
        // notifyBackToPreviousLevel with 2 before back().
        if (fromSource) {
            sourceList.removeAll(beans);
            if (sourceList.isEmpty()) {
                menu.mActivity.notifyBackToPreviousLevel(menu.mActivity, 2);
            }
        }
        menu.mActivity.back();
        return false;
    }
}
