/*
 * After the server accepts the password reset, goes back from the reset screen. Failures are left
 * to the base callback handling.
 */
package com.elvator.account.authenticator;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.DMAccount;

class ResetDoneCallback extends CloudAccount.DataCallback<DMAccount> {
	final ResetPasswordFragment fragment;

	ResetDoneCallback(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSuccess(DMAccount account) {
		fragment.mActivity.back();
		return false;
	}
}
