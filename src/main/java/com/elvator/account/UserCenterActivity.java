/*
 * Hosts the account screens as a stack of list fragments entered one after another. On launch, the
 * intent action picks the first screen: the old-phone check, the profile, or by default the
 * settings list. The default path needs a saved account with a token and a matching device
 * account, and otherwise sends the user to login. The cached `account` is shared by every
 * fragment. It is replaced through `setAccount` after each save and reloaded in `onResume`.
 */
package com.elvator.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.account.authenticator.AuthenticatorActivity;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.bean.UserAddress;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.MultiSelectListFragment;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.AccountCenterFragment;
import com.elvator.support.Fusion;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListLevel;

import app.imei.ImeiProvider;

import java.util.List;

public class UserCenterActivity extends VerifyCodeActivity {
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 0 and 2 open the settings list. Message 1 speaks its text when it has one
			// and then goes to login.
			switch (msg.what) {
				case 0:
				case 2:
					enterSettings();
					break;
				case 1:
					if (msg.obj != null)
						if (msg.obj instanceof String) Fusion.syncForceTTS((String) msg.obj);
					returnToLogin();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 29 and above, device identifiers are requested. They are stored only when both
		// come back non-empty.
		if(Build.VERSION.SDK_INT >= 29){
			ImeiProvider.getInstance().requestImei(this, (result,imei1,imei2) -> {
				if(!TextUtils.isEmpty(imei1) && !TextUtils.isEmpty(imei2))
					SpeakServiceForApp.storeImeis(result,imei1,imei2);
			});
		}

		mListView.setGesturesEnabled(true, 1300);
		// Touch action 23 toggles multi-select, but only when the current page is a
		// `MultiSelectListFragment`.
		mListView.setTouchActionListener(23, (event, gesture) -> refreshCurrentPage());
		DMAccount model = CloudAccount.loadCurrentAccount();
		String action = getIntent().getAction();
		// The change-phone action enters the old-phone verification screen. The profile action
		// enters the profile. Neither path checks the token here.
		if (TextUtils.equals("enterChangeTelFragment", action)) {
			unregisterSmsObserver();
		} else if (TextUtils.equals("enterPersonalInfosFragment", action)) {
			showPersonalInfo();
		} else {
			// With no stored account or no token, the user goes to login and the rest of setup is
			// skipped.
			if (model == null || Fusion.isEmpty(model.getLastToken())) {
				returnToLogin();
				return;
			} else {
				String authToken = getIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN);
				// An auth token passed in the intent opens settings directly, without asking the
				// account manager.
				if (!TextUtils.isEmpty(authToken)) {
					enterSettings();
				} else {
					AccountManager manager = AccountManager.get(this);
					NewDAuth instance = NewDAuth.getInstance();
					Account[] accounts = manager.getAccountsByType("com.elvator.dmaccount");
					if (accounts != null && accounts.length > 0) {
						// Removes device accounts of this type whose name differs from the saved
						// login. The remaining one is then asked for a token, and the answer goes
						// to `handler`.
						for (int i = 0; i < accounts.length; i++) {
							if (!TextUtils.equals(accounts[i].name, model.getLoginname())) {
								manager.removeAccount(accounts[i], null, null);
							}
						}

						mEnterString = getString(R.string.account_center_inte);

						instance.getAuthToken(this, handler);
					} else {
						// With no device account at all, the user goes to login even though a
						// token is stored.
						returnToLogin();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first level, the account is reloaded from storage and the page is refreshed, so
		// changes made elsewhere show up.
		if (mCurrentLevel == 1) {
			account = CloudAccount.loadCurrentAccount();
			getCurrentLevel().getCurrentPage().refreshFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the birthday chosen in the selector that `PersonalInfoFragment` started. Missing
		// extras default to 0.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int year = data.getIntExtra("SelectResult1", 0);
			int month = data.getIntExtra("SelectResult2", 0);
			int day = data.getIntExtra("SelectResult3", 0);
			// The birthday is formatted from a string resource and sent as the seventh
			// `updateUserInfo` value.
			CloudAccount.updateUserInfo(this, null, null, null, null, null, null,
					String.format(getString(R.string.date_02d_02d_ye), year, month, day),
					new CloudAccount.DataCallback<DMAccount>() {
						@Override
						public boolean onSuccess3(DMAccount dmAccount) {
							setAccount(dmAccount);
							getCurrentLevel().getCurrentPage().refreshFragment();
							return false;
						}
					});
		}
	}

	/**
	 * Loaded when the activity is constructed. It is replaced by `setAccount` and reloaded in
	 * `onResume` on the first level.
	 */
	DMAccount account = CloudAccount.loadCurrentAccount();

	final void showAddressEditor(List<ListItem> addresses, UserAddress address) {
		// An id of 0 marks a new address, which is edited in place. Any other id is edited as a
		// JSON deep copy, so the list entry changes only when `SaveAddressCallback` swaps it in.
		boolean isNew = address.getId() == 0;
		UserAddress edittingAddr = isNew ? address :
				JSON.parseObject(JSON.toJSONString(address), UserAddress.class);
		enter(new AddressEditFragment(this, this, isNew, edittingAddr, addresses, address));
	}

	final void showAddressList() {
		enter(new AddressListFragment(this, this));
	}

	private void openSettingsFragment() {
		enter(new AccountCenterFragment(this));
	}

	final void showBindPhone() {
		enter(new BindNewPhoneFragment(this, this, SmsTemplate.BIND));
	}

	private void enterSettings() {
		openSettingsFragment();
	}

	private void returnToLogin() {
		DMAccount model = CloudAccount.loadCurrentAccount();
		// The token is cleared only on this loaded object. It is not saved back by this method.
		if (model != null) model.setLastToken(null);
		Intent intent = new Intent(this, AuthenticatorActivity.class);
		intent.putExtra("jumpToMain", true);
		startActivity(intent);
		// The activity finishes, so back from login does not return here.
		finish();
	}

	private void refreshCurrentPage() {
		CommonListLevel listLevel = getCurrentLevel();
		if (listLevel != null && listLevel.getCurrentPage() instanceof MultiSelectListFragment)
			((MultiSelectListFragment) listLevel.getCurrentPage()).toggleMultiSelect();
	}

	/**
	 * The account is written to storage first, then cached for the fragments.
	 */
	public void setAccount(DMAccount account) {
		CloudAccount.saveAccount(account);
		this.account = account;
	}

	public void unregisterSmsObserver() {
		// Enters the verification screen for the current phone, using the old-phone SMS template.
		enter(new OldTelVerifyFragment(this, this, SmsTemplate.OLDTELVERTIFY));
	}

	public void showPersonalInfo() {
		enter(new PersonalInfoFragment(this, this));
	}
}
