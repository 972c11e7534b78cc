/*
 * Receives the account text typed in the password-login input dialog. It stores the text in the
 * fragment's accountName, shows it as the clicked item's description and refreshes the list.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class AccountInputHandler implements InputDialog.IInputHandler {
	final PasswordLoginFragment fragment;
	final CommandItem item;

	AccountInputHandler(PasswordLoginFragment pf, CommandItem item) {
		this.fragment = pf;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.accountName = cmdDes;
		item.cmdDes = cmdDes;
		fragment.refreshModel();
	}
}
