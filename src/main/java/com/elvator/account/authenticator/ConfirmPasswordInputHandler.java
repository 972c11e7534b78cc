/*
 * Receives the confirmation password from the register screen's confirm dialog and stores it in
 * confirmPassword. It marks the item with the confirmed text instead of echoing the password, then
 * refreshes the list.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

class ConfirmPasswordInputHandler implements InputDialog.IInputHandler {
	final RegisterFragment fragment;
	final CommandItem item;

	ConfirmPasswordInputHandler(RegisterFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.confirmPassword = cmdDes;
		item.cmdDes = fragment.authenticatorActivity.getString(R.string.confirmed);
		fragment.refreshModel();
	}

}
