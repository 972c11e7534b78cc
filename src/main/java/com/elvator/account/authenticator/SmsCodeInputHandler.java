/*
 * Stores the code typed on the SMS login screen in verificationCode, shows it on the item and
 * refreshes the list. The login item requires it to be non-empty.
 */
package com.elvator.account.authenticator;

import com.elvator.common.CommandItem;
import com.elvator.support.app.InputDialog;

class SmsCodeInputHandler implements InputDialog.IInputHandler {
	final SmsLoginFragment fragment;
	final CommandItem item;

	SmsCodeInputHandler(SmsLoginFragment fragment, CommandItem item) {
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
