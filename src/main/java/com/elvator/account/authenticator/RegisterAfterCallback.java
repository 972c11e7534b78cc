/*
 * Result handler for the automatic login offered after registration. Either way the activity
 * completes the login. Success uses the new login response, while failure falls back to the
 * registration response kept from RegisterCallback and then runs the base failure handling.
 */
package com.elvator.account.authenticator;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.AccountResponse;

class RegisterAfterCallback extends CloudAccount.AccountCallback {
	final RegisterCallback registerCallback;
	final AccountResponse registrationResponse;

	RegisterAfterCallback(RegisterCallback registerCallback, AccountResponse registrationResponse) {
		this.registerCallback = registerCallback;
		this.registrationResponse = registrationResponse;
	}

	@Override
	public boolean onFailWithResponse(AccountResponse accountResponse) {
		registerCallback.fragment.authenticatorActivity.finishLogin(registrationResponse, registerCallback.fragment.accountName,
				registerCallback.fragment.password);

		return super.onFailWithResponse(accountResponse);
	}

	@Override
	public boolean onSuccess(AccountResponse response) {
		registerCallback.fragment.authenticatorActivity.finishLogin(response, registerCallback.fragment.accountName,
				registerCallback.fragment.password);
		return false;
	}
}
