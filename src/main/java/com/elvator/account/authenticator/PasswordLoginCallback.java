/*
 * Result handler for password login. Success hands the response, account name and plain password
 * to finishLogin, which hashes the password. A frozen-account failure is taken over by
 * handleFrozenAccount, and any other failure falls to the base class handling.
 */
package com.elvator.account.authenticator;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.AccountResponse;

class PasswordLoginCallback extends CloudAccount.AccountCallback {
	final PasswordLoginFragment fragment;

	PasswordLoginCallback(PasswordLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onFailWithResponse(AccountResponse accountResponse) {
		if(fragment.authenticatorActivity.handleFrozenAccount(accountResponse, fragment.accountName)){
			return true;
		}
		return super.onFailWithResponse(accountResponse);
	}

	@Override
	public boolean onSuccess(AccountResponse response) {
		fragment.authenticatorActivity.finishLogin(response, fragment.accountName, fragment.password);
		return false;
	}
}
