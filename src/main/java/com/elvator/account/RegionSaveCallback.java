/*
 * After the region is saved, stores the returned account and rebuilds the profile list. It then
 * reselects position 3, which is the region row in `PersonalInfoFragment`.
 */
package com.elvator.account;

import com.elvator.account.bean.DMAccount;

/**
 * Holds the profile screen whose activity owns the account and the list view.
 */
class RegionSaveCallback extends CloudAccount.DataCallback<DMAccount> {
    final PersonalInfoFragment personalInfoFragment;

    RegionSaveCallback(PersonalInfoFragment fragment) {
        personalInfoFragment = fragment;
    }

    @Override
    public boolean onSuccess3(DMAccount dmAccount) {
        personalInfoFragment.userCenter.setAccount(dmAccount);
        personalInfoFragment.refreshListView();
        personalInfoFragment.userCenter.mListView.setSelectedPosition(3, true, false);
        return false;
    }
}
