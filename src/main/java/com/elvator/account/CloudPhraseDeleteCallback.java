/*
 * Completes a confirmed delete of one cloud phrase: the bean leaves cloudPhrases, the cache is
 * persisted and the item menu closes.
 */
package com.elvator.account;

import com.elvator.account.bean.ClipboardBean;
import com.elvator.support.auth.ApiResponse;

import java.util.List;

class CloudPhraseDeleteCallback extends CloudAccount.ApiCallback {
    final ClipboardBean bean;
    final boolean fromSource;
    final List sourceList;
    final ClipboardItemMenuFragment menu;

    CloudPhraseDeleteCallback(ClipboardItemMenuFragment menu, ClipboardBean bean, boolean fromSource,
            List sourceList) {
        this.menu = menu;
        this.bean = bean;
        this.fromSource = fromSource;
        this.sourceList = sourceList;
    }

    @Override
    public boolean onSuccess2(ApiResponse response) {
        menu.activity.cloudPhrases.remove(bean);
        menu.activity.persistLists();
        // For a menu opened from search results, the bean also leaves that result list. An emptied
        // list calls notifyBackToPreviousLevel with 2 before back().
        if (fromSource) {
            sourceList.remove(bean);
            if (sourceList.isEmpty()) {
                menu.mActivity.notifyBackToPreviousLevel(menu.mActivity, 2);
            }
        }
        menu.mActivity.back();
        return false;
    }
}
