/*
 * Validates the register screen's confirmation input against the password already stored in
 * RegisterFragment. A match returns null and any difference returns the mismatch message; the
 * empty-input text serves as the limit string.
 */
package com.elvator.account.authenticator;

import android.text.TextUtils;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.Validator;

class PasswordValidator implements Validator {
	final RegisterFragment fragment;

	PasswordValidator(RegisterFragment fragment) {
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
		if (TextUtils.equals(fragment.password, input)) {
			return null;
		}
		return fragment.authenticatorActivity.getString(R.string.the_passwords_are_i);
	}

}
