/*
 * Handles the account lookup made before a reset code is sent. Frozen, temporarily invalid and
 * permanently invalid accounts are announced by forced speech, each with the account name, and go
 * no further. For any other state the code is sent.
 */
package com.elvator.account.authenticator;

import android.text.TextUtils;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.enums.AccountStatus;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

class ResetAccountCallback extends CloudAccount.DataCallback<DMAccount> {
	final ResetPasswordFragment fragment;

	ResetAccountCallback(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSuccess(DMAccount account) {
		AccountStatus state = account.getState();
		if (state == AccountStatus.frozen) {
			Fusion.syncForceTTS(fragment.authenticatorActivity.getString(R.string.account_number) + fragment.accountName
					+ fragment.authenticatorActivity.getString(R.string.in_the_frozen_state));
			return true;
		} else if (state == AccountStatus.invalid) {
			Fusion.syncForceTTS(fragment.authenticatorActivity.getString(R.string.account_number) + fragment.accountName
					+ fragment.authenticatorActivity.getString(R.string.in_temporary_logout));
			return true;
		} else if (state == AccountStatus.foreverInvalid) {
			Fusion.syncForceTTS(fragment.authenticatorActivity.getString(R.string.account_number) + fragment.accountName
					+ fragment.authenticatorActivity.getString(R.string.invalid));
			return true;
		}
		// With an emergency contact on file, the user picks the recipient in ResetChannelFragment.
		// Without one, the code goes straight to the account number using the fragment's existing
		// template.
		if (!TextUtils.isEmpty(account.getEmergencyContact())) {
			fragment.authenticatorActivity.enter(new ResetChannelFragment(this, fragment.mActivity, account));
		} else {
			fragment.sendCode(fragment.accountName);
		}
		return true;
	}
}
