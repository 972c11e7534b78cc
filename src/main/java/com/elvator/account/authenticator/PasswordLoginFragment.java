/*
 * Password login screen shown as a three-item list: account, password and login. The input dialogs
 * fill accountName and password through AccountInputHandler and PasswordInputHandler, which also
 * refresh the list. The login item sends both values to CloudAccount.loginAccount with
 * PasswordLoginCallback, which completes the login through the activity.
 */
package com.elvator.account.authenticator;

import android.text.InputType;
import android.text.TextUtils;

import com.elvator.account.AccountValidators;
import com.elvator.account.CloudAccount;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class PasswordLoginFragment extends CommonListFragment {
	
	final AuthenticatorActivity authenticatorActivity;
	
	/**
	 * Filled by the input handlers and read by PasswordLoginCallback when the login result
	 * arrives; both stay null until entered.
	 */
	String accountName;
	String password;

	PasswordLoginFragment(AuthenticatorActivity authenticatorActivity, CommonListActivity activity) {
		super(activity);
		this.authenticatorActivity = authenticatorActivity;
	}

	@Override
	public void fillListView(List<ListItem> listItemModel) {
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
		// The password itself is never shown; the item displays the entered marker once the
		// password is non-empty.
		listItemModel.add(new CommandItem(1, authenticatorActivity.getString(R.string.password), TextUtils.isEmpty(password) ? null : authenticatorActivity.getString(R.string.entered_1)));
		listItemModel.add(new CommandItem(2, authenticatorActivity.getString(R.string.login)));
	}

	@Override
	public String getPromptText() {
		return authenticatorActivity.getString(R.string.account_password_lo);
	}

	@Override
	public void onCmdItemClicked(final CommandItem commandItem) {
		switch (commandItem.cmdStrId) {
		case 0:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_an_acc), null,
					accountName, InputType.TYPE_CLASS_PHONE, AccountValidators.phoneValidator(), new AccountInputHandler(this, commandItem));
			return;

		case 1:
			InputDialog.openInput(mActivity, authenticatorActivity.getString(R.string.please_enter_login), null,
					null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, 0, InputDialog.DefaultValidator,
					new PasswordInputHandler(this, commandItem));
			return;
		case 2:
			// Both fields are checked first, so the user hears one prompt that names what is
			// missing. The request is sent only when both are non-empty.
			if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(password)) {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_your_a_3));
			} else if (TextUtils.isEmpty(accountName)) {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_your_a_1));
			} else if (TextUtils.isEmpty(password)) {
				Fusion.syncTTS(authenticatorActivity.getString(R.string.please_enter_login_1));
			} else {

				CloudAccount.loginAccount(mActivity, accountName, password, new PasswordLoginCallback(this));
			}
			return;
		}
	}

}
