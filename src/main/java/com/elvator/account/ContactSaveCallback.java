/*
 * After the contact number is saved, stores the returned account and rebuilds the profile list. It
 * then reselects position 4, which is the contact-number row in `PersonalInfoFragment`.
 */
package com.elvator.account;

import com.elvator.account.bean.DMAccount;

/**
 * The handler is kept only to reach the profile screen and its activity.
 */
class ContactSaveCallback extends CloudAccount.DataCallback<DMAccount> {
    final ContactInputHandler contactHandler;

    ContactSaveCallback(ContactInputHandler handler) {
        contactHandler = handler;
    }

    @Override
    public boolean onSuccess3(DMAccount dmAccount) {
        contactHandler.personalInfoFragment.userCenter.setAccount(dmAccount);
        contactHandler.personalInfoFragment.refreshListView();
        contactHandler.personalInfoFragment.userCenter.mListView.setSelectedPosition(4, true, false);
        return false;
    }
}
