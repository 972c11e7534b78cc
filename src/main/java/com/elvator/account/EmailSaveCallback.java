/*
 * After the email is saved, stores the returned account and rebuilds the profile list. It then
 * reselects position 5, which is the email row in `PersonalInfoFragment`.
 */
package com.elvator.account;

import com.elvator.account.bean.DMAccount;

/**
 * The handler is kept only to reach the profile screen and its activity.
 */
class EmailSaveCallback extends CloudAccount.DataCallback<DMAccount> {
    final EmailInputHandler emailHandler;

    EmailSaveCallback(EmailInputHandler handler) {
        emailHandler = handler;
    }

    @Override
    public boolean onSuccess3(DMAccount dmAccount) {
        emailHandler.personalInfoFragment.userCenter.setAccount(dmAccount);
        emailHandler.personalInfoFragment.refreshListView();
        emailHandler.personalInfoFragment.userCenter.mListView.setSelectedPosition(5, true, false);
        return false;
    }
}
