/*
 * Validates the reset screen's confirmation input against the new password stored in
 * ResetPasswordFragment. An equal string returns null and anything else returns the mismatch
 * message; the empty-input text is the limit string.
 */
package com.elvator.account.authenticator;

import android.text.TextUtils;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.Validator;

class ResetPasswordValidator implements Validator {
	final ResetPasswordFragment fragment;

	ResetPasswordValidator(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public String getLimitString() {
		return fragment.authenticatorActivity.getString(R.string.input_cannot_be_emp);
	}

	@Override
	public int getMaxLength() {
		return -1;
	}

	@Override
	public boolean isMultiLine() {
		return false;
	}

	@Override
	public String isValid(String input) {
		if (TextUtils.equals(fragment.newPassword, input)) {
			return null;
		}
		return fragment.authenticatorActivity.getString(R.string.the_passwords_are_i);
	}

}
