/*
 * After a successful registration, tells the user the account was registered and asks whether to
 * log in now. The dialog's answer decides which response finishLogin will use.
 */
package com.elvator.account.authenticator;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.AccountResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

/**
 * 注册回调函数
 */
class RegisterCallback extends CloudAccount.AccountCallback {
	final RegisterFragment fragment;

	RegisterCallback(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSuccess(final AccountResponse response) {
		// The message wraps the account name in two strings. Confirming starts a login with
		// RegisterAfterCallback, which carries this registration response; declining completes the
		// login with the registration response directly.
		String mesg = fragment.authenticatorActivity.getString(R.string.identify_account_nu)
				+ fragment.accountName
				+ fragment.authenticatorActivity.getString(R.string.registered_successf);

		ConfirmDialog.open(fragment.mActivity, mesg, fragment.authenticatorActivity.getString(R.string.you_can_log_in_dire),
				new FullScreenDialog.onResultListener() {

					@Override
					public void onResult(boolean isOK) {
						if (isOK) {// 登录
							CloudAccount.loginAccount(fragment.mActivity, fragment.accountName,
									fragment.password, new RegisterAfterCallback(RegisterCallback.this, response));
						} else {
							fragment.authenticatorActivity.finishLogin(response, fragment.accountName,
									fragment.password);
						}
					}
				});

		return true;
	}
}
