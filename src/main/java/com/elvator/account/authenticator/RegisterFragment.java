/*
 * Registration screen built on VerifyCodeFragment. Its list holds the account, the inherited
 * resend and enter-code items, password, confirmation and register. Each item opens an input
 * dialog whose handler writes a field here and refreshes the list. The register item checks the
 * fields in order and, when all pass, sends them to CloudAccount.registerAccount with
 * RegisterCallback, which reports the outcome and completes the login.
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

class RegisterFragment extends VerifyCodeFragment {
	
	final AuthenticatorActivity authenticatorActivity;

	/**
	 * Filled by the input dialogs. confirmPassword is cleared whenever a new password is entered,
	 * so the password must be confirmed again.
	 */
	String accountName;
	String password;
	String confirmPassword;

	RegisterFragment(final AuthenticatorActivity authenticatorActivity, CommonListActivity activity, SmsTemplate smsTemplate) {
		super(activity, smsTemplate);
		this.authenticatorActivity = authenticatorActivity;
	}

	@Override
	public void fillListView(List<ListItem> listItemModel) {
		// Item order matters: RegisterPasswordInputHandler reads position 4 as the confirmation
		// item, which holds only while the items are added in this order.
		listItemModel.add(new CommandItem(0, authenticatorActivity.getString(R.string.identify_account_nu), accountName) {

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
		listItemModel.add(new CommandItem(3, authenticatorActivity.getString(R.string.set_password), TextUtils.isEmpty(password) ? null
				: authenticatorActivity.getString(R.string.entered_1)));
		// Shows the confirmed text only while the password is non-empty and equal to the
		// confirmation; an empty password shows nothing.
		listItemModel.add(new CommandItem(4, authenticatorActivity.getString(R.string.confirm_password), !TextUtils.isEmpty(password)
				&& password.equals(confirmPassword) ? authenticatorActivity.getString(R.string.confirmed) : null));
		listItemModel.add(new CommandItem(5, authenticatorActivity.getString(R.string.register)));
	}

	@Override
	public String getPromptText() {
		return authenticatorActivity.getString(R.string.register_account_in);
	}

	@Override
	public void onCmdItemClicked(final CommandItem commandItem) {
		switch (commandItem.cmdStrId) {
		case 0:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_an_acc), null,
					accountName, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, AccountValidators.phoneValidator(), accountName1 -> {
				accountName = accountName1;
				commandItem.cmdDes = accountName1;
				refreshModel();
			});
			return;
		case 99:
			// A code is requested only after an account is entered; otherwise the missing-account
			// prompt is spoken.
			if (!TextUtils.isEmpty(accountName)) {
				sendCode(accountName);
			} else {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_your_a_2));
			}
			return;
		case 100:
			if (!TextUtils.isEmpty(accountName)) {
				InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_verifi), null,
						verificationCode, InputType.TYPE_CLASS_PHONE, InputDialog.DefaultValidator, new RegisterCodeInputHandler(this, commandItem));
			} else {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_the_ac_1));
			}
			return;
		case 3:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_a_set), null, null,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, AccountValidators.passwordValidator(), new RegisterPasswordInputHandler(this, commandItem));
			return;
		case 4:
			// Confirmation needs a password to compare against, because PasswordValidator checks
			// the input against password.
			if (TextUtils.isEmpty(password)) {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_set_password));
				return;
			}
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_the_se), null, null,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new PasswordValidator(this), new ConfirmPasswordInputHandler(this, commandItem));
			return;
		case 5:
			// The checks run in the order account, password, match, code, and the first one that
			// fails is spoken. For example, a set password with no confirmation fails the match
			// check and asks for confirmation. When every check passes, the request is sent
			// instead.
			String msg;
			if (TextUtils.isEmpty(accountName)) {
				msg = authenticatorActivity.getString(R.string.please_enter_the_ac_1);
			} else if (TextUtils.isEmpty(password)) {
				msg = authenticatorActivity.getString(R.string.please_set_password);
			} else if (!TextUtils.equals(password, confirmPassword)) {
				msg = authenticatorActivity.getString(R.string.please_confirm_the);
			} else if (TextUtils.isEmpty(verificationCode)) {
				msg = authenticatorActivity.getString(R.string.please_obtain_the_s);
			} else {
				CloudAccount.registerAccount(mActivity, accountName, password, verificationCode, new RegisterCallback(this));
				return;
			}
			Fusion.syncTTS(msg);
			return;
		}
	}
}
