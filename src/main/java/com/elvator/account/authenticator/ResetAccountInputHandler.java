/*
 * Stores the account typed on the reset screen in accountName. It shows the account as the item's
 * description and refreshes the list, so the code request and the reset can use it.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class ResetAccountInputHandler implements InputDialog.IInputHandler {
	final ResetPasswordFragment fragment;
	final CommandItem item;

	ResetAccountInputHandler(ResetPasswordFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.accountName = cmdDes;
		item.cmdDes = cmdDes;
		fragment.refreshModel();
	}

}
