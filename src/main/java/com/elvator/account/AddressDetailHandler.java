/*
 * Receives the detailed-address text from the input dialog. It writes the text into the address
 * being edited and into the row's description, then redraws the edit list.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class AddressDetailHandler implements InputDialog.IInputHandler {
    final AddressEditFragment addressEditFragment;
    final CommandItem item;

    AddressDetailHandler(AddressEditFragment fragment, CommandItem cmd) {
        addressEditFragment = fragment;
        item = cmd;
    }

    @Override
    public void onInput(String cmdDes) {
        // The row description is set by hand because the list rows were built once from the
        // address and do not re-read it.
        item.cmdDes = cmdDes;
        addressEditFragment.address.setParticula(cmdDes);
        addressEditFragment.refreshModel();
    }
}
