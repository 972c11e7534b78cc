/*
 * Stores a new reset password and clears confirmNewPassword along with the description of list
 * item 4, the confirmation item in fillListView's order, so an old confirmation is neither shown
 * nor used. The password item shows the entered marker.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

class ResetPasswordInputHandler implements InputDialog.IInputHandler {
	final ResetPasswordFragment fragment;
	final CommandItem item;

	ResetPasswordInputHandler(ResetPasswordFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.newPassword = cmdDes;
		fragment.confirmNewPassword = null;
		item.cmdDes = fragment.authenticatorActivity.getString(R.string.entered_1);
		
		CommandItem ci = (CommandItem) fragment.getListModel().get(4);
		ci.cmdDes = null;
		fragment.refreshModel();
	}

}
