/*
 * Stores the verification code typed on the register screen in verificationCode. It shows the code
 * as the item's description and refreshes the list so the register step can check it.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class RegisterCodeInputHandler implements InputDialog.IInputHandler {
	final RegisterFragment fragment;
	final CommandItem item;

	RegisterCodeInputHandler(RegisterFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.verificationCode = cmdDes;
		item.cmdDes = cmdDes;
		fragment.refreshModel();
	}

}
