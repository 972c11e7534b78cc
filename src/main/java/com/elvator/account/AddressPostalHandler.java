/*
 * Writes the postal code from the input dialog into the edited address and into the row's
 * description, then redraws the list.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

/**
 * The order of the two writes does not matter. Both must happen before `refreshModel` so the
 * redraw shows the new value.
 */
class AddressPostalHandler implements InputDialog.IInputHandler {
    final AddressEditFragment addressEditFragment;
    final CommandItem item;

    AddressPostalHandler(AddressEditFragment fragment, CommandItem cmd) {
        addressEditFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        addressEditFragment.address.setPostalCode(cmdDes);
        item.cmdDes = cmdDes;
        addressEditFragment.refreshModel();
    }
}
