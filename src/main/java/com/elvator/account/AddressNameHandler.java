/*
 * Writes the name typed in the dialog into the edited address and into the row's description, then
 * redraws the edit list.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

/**
 * Holds the edit screen and the clicked row so the input can be written to both.
 */
class AddressNameHandler implements InputDialog.IInputHandler {
    final AddressEditFragment addressEditFragment;
    final CommandItem item;

    AddressNameHandler(AddressEditFragment fragment, CommandItem cmd) {
        addressEditFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        item.cmdDes = cmdDes;
        addressEditFragment.address.setName(cmdDes);
        addressEditFragment.refreshModel();
    }
}
