/*
 * Takes the code typed in the input dialog and stores it on the fragment as the code to submit. It
 * also shows the code as the clicked item's description and refreshes the list so the new text
 * appears.
 */
package com.elvator.account;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class VerifyCodeInputHandler implements InputDialog.IInputHandler {
    final ClearAccountFragment fragment;
    final CommandItem item;

    VerifyCodeInputHandler(ClearAccountFragment fragment, CommandItem item) {
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public void onInput(String str) {
        this.fragment.verificationCode = str;
        this.item.cmdDes = str;
        this.fragment.refreshModel();
    }
}
