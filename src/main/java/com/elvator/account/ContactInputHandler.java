/*
 * Sends the entered contact number to `CloudAccount.updateUserInfo` as the fourth value, with the
 * other values null. `ContactSaveCallback` handles the result.
 */
package com.elvator.account;

import com.elvator.support.app.InputDialog;

/**
 * Unlike the name handler, no row is kept, because the list is rebuilt from the saved account.
 */
class ContactInputHandler implements InputDialog.IInputHandler {
    final PersonalInfoFragment personalInfoFragment;

    ContactInputHandler(PersonalInfoFragment fragment) {
        personalInfoFragment = fragment;
    }

    @Override
    public void onInput(String cmdDes) {
        CloudAccount.updateUserInfo(
                personalInfoFragment.mActivity,
                null, null, null, cmdDes, null, null, null,
                new ContactSaveCallback(this));
    }
}
