/*
 * Lets the user choose where the password-reset code is sent: the account's own number or its
 * emergency contact. It reads the account name, and writes the template and the emergency contact,
 * through the ResetPasswordFragment held by the callback.
 */
package com.elvator.account.authenticator;

import com.elvator.account.bean.DMAccount;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class ResetChannelFragment extends CommonListFragment {
	final ResetAccountCallback callback;
	final DMAccount account;

	ResetChannelFragment(ResetAccountCallback callback, CommonListActivity activity, DMAccount account) {
		super(activity);
		this.callback = callback;
		this.account = account;
	}

	@Override
	public void fillListView(List<ListItem> listItemModel) {
		// Item id 0 is the account's own number and id 1 is the emergency contact;
		// onCmdItemClicked tells them apart by that id.
		listItemModel.add(new CommandItem(0, callback.fragment.authenticatorActivity.getString(R.string.bind_phone_number_t)
				+ callback.fragment.accountName + callback.fragment.authenticatorActivity.getString(R.string.send_sms_verificati)));

		listItemModel.add(new CommandItem(1, callback.fragment.authenticatorActivity.getString(R.string.to_emergency_contac)
				+ account.getEmergencyContact() + callback.fragment.authenticatorActivity.getString(R.string.send_sms_verificati)));
	}

	@Override
	public String getPromptText() {
		return callback.fragment.authenticatorActivity.getString(R.string.sms_verification_me);
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		// Leaves this chooser before sending. The emergency contact is kept only for the contact
		// choice, so resetPassword later gets null on the own-number path.
		mActivity.back();
		String phoneNo;
		if (item.cmdStrId == 0) {
			phoneNo = callback.fragment.accountName;
			callback.fragment.accountType = SmsTemplate.REST;
			callback.fragment.emergencyContact = null;
		} else {
			phoneNo = account.getEmergencyContact();
			callback.fragment.emergencyContact = phoneNo;
			callback.fragment.accountType = SmsTemplate.RESETBYEMERGENCYCONTACT;
		}
		callback.fragment.sendCode(phoneNo);
	}
}
