/*
 * Forgot-password screen built on VerifyCodeFragment. Its items are the account, the inherited
 * resend and enter-code items, new password, confirmation and confirm reset. Requesting a code
 * first queries the account through ResetAccountCallback, which may route through
 * ResetChannelFragment so the user can choose the recipient. The final item sends the account, new
 * password, code and chosen emergency contact to CloudAccount.resetPassword, and ResetDoneCallback
 * goes back on success.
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

class ResetPasswordFragment extends VerifyCodeFragment {
	
	final AuthenticatorActivity authenticatorActivity;

	String accountName;
	/**
	 * Set by ResetChannelFragment to the contact's number when that channel is chosen, and to null
	 * for the own-number channel; passed to resetPassword.
	 */
	String emergencyContact;

	/**
	 * confirmNewPassword is cleared whenever newPassword changes, so the confirmation must be
	 * entered again.
	 */
	String newPassword;
	String confirmNewPassword;

	ResetPasswordFragment(AuthenticatorActivity authenticatorActivity, CommonListActivity activity, SmsTemplate smsTemplate) {
		super(activity, smsTemplate);
		this.authenticatorActivity = authenticatorActivity;
	}

	@Override
	public void fillListView(List<ListItem> listItemModel) {
		// Position matters: ResetPasswordInputHandler clears the item at index 4, which is the
		// confirmation item in this order.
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
		listItemModel.add(new CommandItem(3, authenticatorActivity.getString(R.string.set_password), TextUtils.isEmpty(newPassword) ? null
				: authenticatorActivity.getString(R.string.entered_1)));
		listItemModel.add(new CommandItem(4, authenticatorActivity.getString(R.string.confirm_password), !TextUtils.isEmpty(newPassword)
				&& newPassword.equals(confirmNewPassword) ? authenticatorActivity.getString(R.string.confirmed) : null));
		listItemModel.add(new CommandItem(5, authenticatorActivity.getString(R.string.reset_password_confirmed)));
	}

	@Override
	public String getPromptText() {
		return authenticatorActivity.getString(R.string.forgot_password_int);
	}

	@Override
	public void onCmdItemClicked(final CommandItem commandItem) {
		switch (commandItem.cmdStrId) {
		case 0:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_an_acc), null, accountName,
					InputType.TYPE_CLASS_PHONE, AccountValidators.phoneValidator(), new ResetAccountInputHandler(this, commandItem));
			return;

		case 99:
			// The code request starts with an account status query rather than sending the code
			// directly, so blocked accounts stop before sendCode is reached.
			if (!TextUtils.isEmpty(accountName)) {
				CloudAccount.queryFrozenAccount(mActivity, accountName, new ResetAccountCallback(this));
			} else {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_the_ac));
			}
			return;
		case 100:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_verifi), null, verificationCode,
					InputType.TYPE_CLASS_PHONE, InputDialog.DefaultValidator, new ResetCodeInputHandler(this, commandItem));
			return;
		case 3:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_a_set), null, null,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, AccountValidators.passwordValidator(), new ResetPasswordInputHandler(this, commandItem));
			return;
		case 4:
			// Confirmation is refused until a new password exists, because ResetPasswordValidator
			// compares the input with newPassword.
			if (TextUtils.isEmpty(newPassword)) {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_set_password));
				return;
			}
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_the_se), null, null,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new ResetPasswordValidator(this), new ResetConfirmPasswordInputHandler(this, commandItem));
			return;
		case 5:
			// The fields are checked in the order account, new password, confirmation, code, and
			// the first empty one is spoken. Equality is not tested here. confirmNewPassword is
			// set from the confirm dialog, which ResetPasswordValidator guards, and it is cleared
			// when the new password changes.
			String msg;
			if (TextUtils.isEmpty(accountName)) {
				msg = authenticatorActivity.getString(R.string.please_enter_the_ac_1);
			} else if (TextUtils.isEmpty(newPassword)) {
				msg = authenticatorActivity.getString(R.string.please_set_a_new_pa);
			} else if (TextUtils.isEmpty(confirmNewPassword)) {
				msg = authenticatorActivity.getString(R.string.please_confirm_the_1);
			} else if (TextUtils.isEmpty(verificationCode)) {
				msg = authenticatorActivity.getString(R.string.please_obtain_the_s);
			} else {
				CloudAccount.resetPassword(mActivity, accountName, newPassword, verificationCode, emergencyContact, new ResetDoneCallback(this));
				return;
			}
			Fusion.syncTTS(msg);
			return;
		}
	}
}
