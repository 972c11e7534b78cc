/*
 * Stores the verification code sent to the current phone on the verify screen and in its row, then
 * redraws the list.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class OldTelInputHandler implements InputDialog.IInputHandler {
    final OldTelVerifyFragment oldTelFragment;
    final CommandItem item;

    OldTelInputHandler(OldTelVerifyFragment fragment, CommandItem cmd) {
        oldTelFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        // The OK row reads this field when it calls `CloudAccount.verifyCode`.
        oldTelFragment.verificationCode = cmdDes;
        item.cmdDes = cmdDes;
        oldTelFragment.refreshModel();
    }
}
