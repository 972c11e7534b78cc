/*
 * Lists two ways to unfreeze an account: ID number (command 0) and emergency contact (command 1).
 * If the account lacks the data for a method, that item gets a description and ignores clicks. ID
 * verification opens an input dialog and sends the upper-cased number. The contact route enters a
 * ClearAccountFragment, which reads type and account back from this page.
 */
package com.elvator.account;

import android.text.TextUtils;

import com.elvator.account.bean.DMAccount;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class UnfreezeMethodFragment extends CommonListFragment {
	final DMAccount account;
	/**
	 * Unfreeze type passed unchanged to both CloudAccount unfreeze calls.
	 */
	final String type;

	@Override
	public void fillListView(List<ListItem> listItems) {
		listItems.add(new CommandItem(0, mActivity.getString(R.string.id_number_verificat), TextUtils.isEmpty(account.getIdentifyId()) ? mActivity.getString(R.string.the_id_card_is_not) : null));
		listItems.add(new CommandItem(1, mActivity.getString(R.string.emergency_contact_v), TextUtils.isEmpty(account.getEmergencyContact()) ? mActivity.getString(R.string.emergency_contact_unset) : null));
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		// A non-empty description marks a method the account cannot use because its ID number or
		// emergency contact is empty.
		if (!TextUtils.isEmpty(item.cmdDes)) {
			return;
		}

		if (item.cmdStrId == 0) {
			InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_the_id_1), null, null, 33, true, AccountValidators.idNumberValidator(), idNumber -> CloudAccount.unfreezeAccount(mActivity, type, idNumber.toUpperCase(), new IdVerifyCallback(UnfreezeMethodFragment.this)));
		} else {
			mActivity.enter(new ClearAccountFragment(UnfreezeMethodFragment.this, mActivity, SmsTemplate.CLEARACCOUNTFORBEN));
		}
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.unfreeze_method_sel);
	}

	UnfreezeMethodFragment(CommonListActivity commonListActivity, DMAccount account, String str) {
		super(commonListActivity);
		this.account = account;
		this.type = str;
	}
}
