/*
 * Factory methods that each return a new anonymous Validator for one input field: ID number, name,
 * password or phone. Each validator resolves its messages through the application-wide context.
 * Each reports a maximum length (-1 for password and phone). isValid returns null when the text
 * passes and a localized error string otherwise.
 */
package com.elvator.account;

import android.content.Context;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.Validator;

public class AccountValidators {
	public static Validator idNumberValidator() {
		return new Validator() {
			// Taken from the application-wide instance when the validator is created, so building
			// one needs no Activity.
			Context context = PhoneApp.instance;

			@Override
			public int getMaxLength() {
				return 18;
			}

			@Override
			public boolean isMultiLine() {
				return false;
			}

			@Override
			public String isValid(String str) {
				// Rejects empty input and any length other than exactly 18 characters.
				if (Fusion.isEmpty(str)) {
					return context.getString(R.string.input_cannot_be_emp);
				} else if (str.length() != 18) {
					return context.getString(R.string.the_id_card_entry_f);
				}
				return null;
			}

			@Override
			public String getLimitString() {
				return this.context.getString(R.string.input_cannot_be_emp);
			}

		};
	}

	public static Validator nameValidator() {
		return new Validator() {
			Context context = PhoneApp.instance;

			@Override
			public int getMaxLength() {
				return 16;
			}

			@Override
			public boolean isMultiLine() {
				return false;
			}

			@Override
			public String isValid(String str) {
				if (Fusion.isEmpty(str)) {
					return context.getString(R.string.name_cannot_be_empt);
				} else if (str.length() > 16) {
					// Reuses getLimitString so the over-length error matches the limit text; e.g.
					// a 17-character name fails here and 16 passes.
					return getLimitString();
				}
				return null;
			}

			@Override
			public String getLimitString() {
				return this.context.getString(R.string.name_does_not_excee);
			}

		};
	}

	public static Validator passwordValidator() {
		return new Validator() {
			Context context = PhoneApp.instance;

			@Override
			public int getMaxLength() {
				return -1;
			}

			@Override
			public boolean isMultiLine() {
				return false;
			}

			@Override
			public String isValid(String str) {
				if (Fusion.isEmpty(str)) {
					return context.getString(R.string.input_cannot_be_emp);
				} else if (str.length() < 6) {
					return context.getString(R.string.password_is_at_leas);
				}
				return null;
			}

			@Override
			public String getLimitString() {
				return this.context.getString(R.string.password_must_be_at);
			}

		};
	}

	public static Validator phoneValidator() {
		return new Validator() {
			Context context = PhoneApp.instance;

			@Override
			public int getMaxLength() {
				return -1;
			}

			@Override
			public boolean isMultiLine() {
				return false;
			}

			@Override
			public String isValid(String str) {
				if (Fusion.isEmpty(str)) {
					return context.getString(R.string.input_cannot_be_emp);
				} else if (str.length() < 10) {
					return context.getString(R.string.the_mobile_phone_nu);
				}
				return null;
			}

			@Override
			public String getLimitString() {
				return this.context.getString(R.string.input_cannot_be_emp);
			}

		};
	}
}
