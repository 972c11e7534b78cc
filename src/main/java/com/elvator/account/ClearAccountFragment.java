/*
 * Verification-code page for unfreezing an account through its emergency contact. The user
 * requests an SMS code sent to the contact, then types or receives the code and confirms. Command
 * ids route the clicks: 99 sends the code, 100 opens the input dialog, and 0 submits the unfreeze
 * using the code plus the type and account from the parent UnfreezeMethodFragment.
 */
package com.elvator.account;

import android.text.TextUtils;

import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

class ClearAccountFragment extends VerifyCodeFragment {
	/**
	 * Supplies the unfreeze type and the account whose emergency contact receives the code.
	 */
	final UnfreezeMethodFragment unfreezeFragment;

	@Override
	public void fillListView(List<ListItem> listItems) {
		listItems.add(resendCmd);
		listItems.add(enterCodeCmd);
		listItems.add(new CommandItem(0, mActivity.getString(R.string.unfreeze)));
	}

	@Override
	public void onCmdItemClicked(final CommandItem item) {
		switch (item.cmdStrId) {
			case 0:
				// Submitting without a code only speaks a prompt; no request is sent.
				if (TextUtils.isEmpty(verificationCode)) {
					Fusion.syncTTS(mActivity.getString(R.string.please_obtain_and_e));
					return;
				} else {
					CloudAccount.unfreezeAccountByContact(mActivity, unfreezeFragment.type, unfreezeFragment.account.getEmergencyContact(), verificationCode, new ClearAccountCallback(this));
					return;
				}
			case 99 :
				sendCode(unfreezeFragment.account.getEmergencyContact());
				return;
			case 100 :
				// Prefills the dialog with any code already entered; VerifyCodeInputHandler stores
				// the result and shows it on this item.
				InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_verifi), null, verificationCode, 3, InputDialog.DefaultValidator, new VerifyCodeInputHandler(this, item));
				return;
			default:
				return;
		}
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.account_unfreeze_op);
	}

	ClearAccountFragment(UnfreezeMethodFragment unfreezeMethodFragment, CommonListActivity commonListActivity, SmsTemplate smsTemplate) {
		super(commonListActivity, smsTemplate);
		this.unfreezeFragment = unfreezeMethodFragment;
	}
}
