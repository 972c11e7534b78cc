/*
 * Handles the result of the frozen-account query started from the freeze dialog. Once the account
 * record arrives, it opens the unfreeze-method screen for that account name and returns true.
 */
package com.elvator.account.authenticator;

import com.elvator.account.AccountSecurityActivity;
import com.elvator.account.CloudAccount;
import com.elvator.account.bean.DMAccount;

/**
 * 取消冻结账号
 */
class AccountSecurityCallback extends CloudAccount.DataCallback<DMAccount> {
	final AuthenticatorActivity authenticatorActivity;
	final String accountName;
	
	AccountSecurityCallback(AuthenticatorActivity fragment, String accountName) {
		this.authenticatorActivity = fragment;
		this.accountName = accountName;
	}
	@Override
	public boolean onSuccess(DMAccount account) {
		AccountSecurityActivity.openUnfreezeMethods(authenticatorActivity, accountName, account);
		return true;
	}
}
