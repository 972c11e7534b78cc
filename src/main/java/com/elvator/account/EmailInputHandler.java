/*
 * Sends the entered email to `CloudAccount.updateUserInfo` as the fifth value, with the other
 * values null. `EmailSaveCallback` handles the result.
 */
package com.elvator.account;

import com.elvator.support.app.InputDialog;

/**
 * The email dialog opens empty and uses the default validator.
 */
class EmailInputHandler implements InputDialog.IInputHandler {
    final PersonalInfoFragment personalInfoFragment;

    EmailInputHandler(PersonalInfoFragment fragment) {
        personalInfoFragment = fragment;
    }

    @Override
    public void onInput(String cmdDes) {
        CloudAccount.updateUserInfo(
                personalInfoFragment.mActivity,
                null, null, null, null, cmdDes, null, null,
                new EmailSaveCallback(this));
    }
}
