/*
 * Stores the verification code typed for the new phone on the fragment and in the row's
 * description, then redraws the list.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class BindCodeInputHandler implements InputDialog.IInputHandler {
    final BindNewPhoneFragment bindPhoneFragment;
    final CommandItem item;

    BindCodeInputHandler(BindNewPhoneFragment fragment, CommandItem cmd) {
        bindPhoneFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        // The submit row reads this field when it calls `CloudAccount.switchPhone`.
        bindPhoneFragment.verificationCode = cmdDes;
        item.cmdDes = cmdDes;
        bindPhoneFragment.refreshModel();
    }
}
