/*
 * Stores the verification code typed on the reset screen, shows it as the item's description and
 * refreshes the list. The confirm step requires this value to be non-empty.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class ResetCodeInputHandler implements InputDialog.IInputHandler {
	final ResetPasswordFragment fragment;
	final CommandItem item;

	ResetCodeInputHandler(ResetPasswordFragment fragment, CommandItem item) {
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
