/*
 * Hosts the account security settings page, and openUnfreezeMethods pushes the unfreeze-method
 * list for a given account; extending VerifyCodeActivity lets pages shown here receive SMS
 * verification codes.
 */
package com.elvator.account;

import android.os.Bundle;

import com.elvator.account.bean.DMAccount;
import com.elvator.settings.account.AccountSecuritySettings;
import com.elvator.support.ui.CommonListActivity;

public class AccountSecurityActivity extends VerifyCodeActivity {

	public static void openUnfreezeMethods(CommonListActivity activity, String type, DMAccount account) {
		activity.enter(new UnfreezeMethodFragment(activity, account, type));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enter(new AccountSecuritySettings(this));
	}
}
