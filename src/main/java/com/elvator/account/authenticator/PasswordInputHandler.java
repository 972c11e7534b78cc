/*
 * Stores the password typed in the login screen's dialog. The item shows the entered marker
 * instead of the password text, and the list is refreshed.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

class PasswordInputHandler implements InputDialog.IInputHandler {
	final PasswordLoginFragment fragment;
	final CommandItem item;

	PasswordInputHandler(PasswordLoginFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.password = cmdDes;
		item.cmdDes = fragment.authenticatorActivity.getString(R.string.entered_1);
		fragment.refreshModel();
	}
}
