/*
 * Stores the account typed on the SMS login screen in accountName, shows it on the item and
 * refreshes the list. Sending a code and entering a code both require it.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class SmsAccountInputHandler implements InputDialog.IInputHandler {
	final SmsLoginFragment fragment;
	final CommandItem item;

	SmsAccountInputHandler(SmsLoginFragment fragment, CommandItem item) {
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
