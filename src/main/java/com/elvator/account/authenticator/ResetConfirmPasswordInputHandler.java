/*
 * Stores the repeated new password from the reset screen's confirm dialog in confirmNewPassword.
 * It marks the item with the confirmed text rather than the password, then refreshes the list.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

class ResetConfirmPasswordInputHandler implements InputDialog.IInputHandler {
	final ResetPasswordFragment fragment;
	final CommandItem item;

	ResetConfirmPasswordInputHandler(ResetPasswordFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.confirmNewPassword = cmdDes;
		item.cmdDes = fragment.authenticatorActivity.getString(R.string.confirmed);
		fragment.refreshModel();
	}

}
