/*
 * Writes the phone number from the input dialog into the edited address and into the row's
 * description, then redraws the edit list.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

/**
 * The dialog checks the text with `AccountValidators.phoneValidator` before this handler runs.
 */
class AddressTelHandler implements InputDialog.IInputHandler {
    final AddressEditFragment addressEditFragment;
    final CommandItem item;

    AddressTelHandler(AddressEditFragment fragment, CommandItem cmd) {
        addressEditFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        addressEditFragment.address.setTel(cmdDes);
        item.cmdDes = cmdDes;
        addressEditFragment.refreshModel();
    }
}
