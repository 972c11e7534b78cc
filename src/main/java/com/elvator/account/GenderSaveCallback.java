/*
 * After the gender is saved, stores the returned account and leaves the gender picker. The profile
 * screen then shows the new value.
 */
package com.elvator.account;

import com.elvator.account.bean.DMAccount;

/**
 * Holds the picker for navigation and the profile screen that owns the activity.
 */
class GenderSaveCallback extends CloudAccount.DataCallback<DMAccount> {
    final GenderSelectFragment genderFragment;

    GenderSaveCallback(GenderSelectFragment fragment) {
        genderFragment = fragment;
    }

    @Override
    public boolean onSuccess3(DMAccount dmAccount) {
        genderFragment.personalInfoFragment.userCenter.setAccount(dmAccount);
        genderFragment.mActivity.back();
        return false;
    }
}
