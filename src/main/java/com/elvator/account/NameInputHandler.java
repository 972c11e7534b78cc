/*
 * Sends the entered name to `CloudAccount.updateUserInfo` as the second value, with the others
 * null. `NameSaveCallback` receives the text so it can update the row once saved.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class NameInputHandler implements InputDialog.IInputHandler {
    final PersonalInfoFragment personalInfoFragment;
    final CommandItem item;

    /**
     * The row is kept so `NameSaveCallback` can set its description after the server succeeds.
     */
    NameInputHandler(PersonalInfoFragment fragment, CommandItem cmd) {
        personalInfoFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        CloudAccount.updateUserInfo(
                personalInfoFragment.mActivity,
                null, cmdDes, null, null, null, null, null,
                new NameSaveCallback(this, cmdDes));
    }
}
