/*
 * SMS code login screen built on VerifyCodeFragment, with the account, the inherited resend and
 * enter-code items, and login. The account dialog fills accountName, which both code items
 * require. The login item sends the account and code to CloudAccount.loginWithCode with
 * SmsLoginCallback, which completes the login through the activity.
 */
package com.elvator.account.authenticator;

import android.text.InputType;
import android.text.TextUtils;

import com.elvator.account.AccountValidators;
import com.elvator.account.CloudAccount;
import com.elvator.account.VerifyCodeFragment;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

class SmsLoginFragment extends VerifyCodeFragment {
	
	final AuthenticatorActivity authenticatorActivity;

	String accountName;

	SmsLoginFragment(AuthenticatorActivity authenticatorActivity, CommonListActivity activity, SmsTemplate accountType) {
		super(activity, accountType);
		this.authenticatorActivity = authenticatorActivity;
	}

	@Override
	public void fillListView(List<ListItem> listItemModel) {
		// The spoken text is the label alone until an account is entered, then the label, ', [n1]'
		// and the account.
		listItemModel.add(new CommandItem(0, authenticatorActivity.getString(R.string.account_number), accountName) {

			@Override
			protected String getSpeakString() {
				if (cmdDes == null) {
					return cmdStr;
				} else {
					return cmdStr + ", [n1]" + cmdDes;
				}
			}
		});
		listItemModel.add(resendCmd);
		listItemModel.add(enterCodeCmd);

		listItemModel.add(new CommandItem(3, authenticatorActivity.getString(R.string.login)));
	}

	@Override
	public String getPromptText() {
		return authenticatorActivity.getString(R.string.sms_verification_lo);
	}

	@Override
	public void onCmdItemClicked(final CommandItem commandItem) {
		switch (commandItem.cmdStrId) {
		case 0:

			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_an_acc), null,
					accountName, InputType.TYPE_CLASS_PHONE, AccountValidators.phoneValidator(), new SmsAccountInputHandler(this, commandItem));

			return;

		case 99:
			// A code can be requested only once an account is entered; otherwise a prompt asking
			// for the account is spoken.
			if (!TextUtils.isEmpty(accountName)) {
				sendCode(accountName);
			} else {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_your_a_2));
			}
			return;
		case 100:
			// Entering a code is refused until an account is set, with its own spoken prompt.
			if (!TextUtils.isEmpty(accountName)) {
				InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_verifi), null, verificationCode,
						InputType.TYPE_CLASS_PHONE, InputDialog.DefaultValidator, new SmsCodeInputHandler(this, commandItem));
			} else {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_the_ac_1));
			}
			return;
		case 3:
			// The account is checked before the code. For example, with an account but no code the
			// user hears the obtain-code prompt and no request is sent.
			String msg;
			if (TextUtils.isEmpty(accountName)) {
				msg = authenticatorActivity.getString(R.string.please_enter_the_ac_1);
			} else if (TextUtils.isEmpty(verificationCode)) {
				msg = authenticatorActivity.getString(R.string.please_obtain_the_s);
			} else {
				CloudAccount.loginWithCode(mActivity, accountName, verificationCode, new SmsLoginCallback(this));
				return;
			}
			Fusion.syncTTS(msg);
			return;
		}
	}
}
