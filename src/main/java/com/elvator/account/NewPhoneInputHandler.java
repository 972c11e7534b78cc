/*
 * Stores the new phone number from the dialog on the bind screen and in its row, then redraws the
 * list. Sending the code and submitting both read the stored field.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class NewPhoneInputHandler implements InputDialog.IInputHandler {
    final BindNewPhoneFragment bindPhoneFragment;
    /**
     * The row from the bind screen whose description shows the number.
     */
    final CommandItem item;

    NewPhoneInputHandler(BindNewPhoneFragment fragment, CommandItem cmd) {
        bindPhoneFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        bindPhoneFragment.newPhone = cmdDes;
        item.cmdDes = cmdDes;
        bindPhoneFragment.refreshModel();
    }
}
