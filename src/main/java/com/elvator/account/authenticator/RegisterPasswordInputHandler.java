/*
 * Stores a new register password and clears the earlier confirmation. It clears both
 * confirmPassword and the list item at position 4, which fillListView places as the confirm item.
 * The password item shows the entered marker instead of the text.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;

class RegisterPasswordInputHandler implements InputDialog.IInputHandler {
	final RegisterFragment fragment;
	final CommandItem item;

	RegisterPasswordInputHandler(RegisterFragment fragment, CommandItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onInput(String cmdDes) {
		fragment.password = cmdDes;
		fragment.confirmPassword = null;
		item.cmdDes = fragment.authenticatorActivity.getString(R.string.entered_1);
		CommandItem ci = (CommandItem) fragment.getListModel().get(4);
		ci.cmdDes = null;
		fragment.refreshModel();
	}

}
