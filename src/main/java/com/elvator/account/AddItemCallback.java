/*
 * Handles a successful cloud-phrase save started from the empty phrase list. The returned item
 * goes to the top of the cached phrases, which are persisted before the list redraws in place.
 */
package com.elvator.account;

import com.elvator.account.bean.ClipboardBean;

class AddItemCallback extends CloudAccount.DataCallback<ClipboardBean> {
    final ClipboardListFragment fragment;

    AddItemCallback(ClipboardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSuccess3(ClipboardBean t) {
        fragment.activity.cloudPhrases.add(0, t);
        fragment.activity.persistLists();
        fragment.refreshListView();
        return false;
    }
}
