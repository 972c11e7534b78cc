/*
 * Result handler for code login. Success completes the login with a null password, which
 * finishLogin stores as an empty string. Failure code 501 opens a confirm dialog; accepting
 * repeats the request through CloudAccount.loginVc with the true flag and this same callback, so
 * that result returns here. Other failures go to handleFrozenAccount and then to the base
 * handling.
 */
package com.elvator.account.authenticator;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.AccountResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

class SmsLoginCallback extends CloudAccount.AccountCallback {
	final SmsLoginFragment fragment;

	SmsLoginCallback(SmsLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onFailWithResponse(AccountResponse accountResponse) {
		if (accountResponse != null && (accountResponse.getCode() == 501)) {
			ConfirmDialog.open(fragment.mActivity, fragment.authenticatorActivity.getString(R.string.your_mobile_number_unregister_w, fragment.accountName), fragment.authenticatorActivity.getString(R.string.agree_to_register), new FullScreenDialog.onResultListener() {
				@Override
				public void onResult(boolean isOK) {
					if (isOK) {
						CloudAccount.loginVc(fragment.mActivity, fragment.accountName, fragment.verificationCode, true, SmsLoginCallback.this);
					}
				}
			});
			return true;
		}
		if (fragment.authenticatorActivity.handleFrozenAccount(accountResponse, fragment.accountName)) {
			return true;
		}
		return super.onFailWithResponse(accountResponse);
	}

	@Override
	public boolean onSuccess(AccountResponse response) {
		fragment.authenticatorActivity.finishLogin(response, fragment.accountName, null);
		return false;
	}
}
