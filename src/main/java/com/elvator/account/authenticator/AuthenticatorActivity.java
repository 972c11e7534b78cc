/*
 * Drives the account screens of the login flow. onCreate uses the launching intent and the stored
 * accounts to choose between the main account menu, registration, or finishing because someone is
 * already signed in. The menu enters the password, SMS, register and reset fragments; their
 * callbacks call finishLogin on success and handleFrozenAccount on failure. finishLogin stores the
 * token and account, writes the system account of type com.elvator.dmaccount, sets the activity
 * result and closes. The accountManager field is set in onCreate, so finishLogin relies on
 * onCreate having run first.
 */
package com.elvator.account.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.elvator.account.CloudAccount;
import com.elvator.account.UserCenterActivity;
import com.elvator.account.bean.AccountResponse;
import com.elvator.account.bean.DMAccount;
import com.elvator.account.enums.SmsTemplate;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.LocationSharer;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.Md5;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 用于处理登录逻辑
 */
public class AuthenticatorActivity extends AccountAuthenticatiorActivity implements
		GestureHost.TouchActionListener {
	/**
	 * True when the launching intent carried no username extra. finishLogin then replaces every
	 * stored account instead of updating the matching one.
	 */
	protected boolean newAccount = false;
	
	private AccountManager accountManager;

	/**
	 * Read from the jumpToMain intent extra. When true, finishLogin also opens UserCenterActivity,
	 * passing the token, before finishing.
	 */
	private boolean jumpToMain;
	
	/**
	 * Returns true and shows the unfreeze prompt only when the failed response carries code 84242;
	 * callers then stop their own failure handling. A null response or any other code returns
	 * false and opens no dialog.
	 */
	final boolean handleFrozenAccount(AccountResponse accountResponse, final String accountName){
		if(accountResponse != null && accountResponse.getCode() == 84242){
			//冻结帐号 
			ConfirmDialog.open(this, getString(R.string.your_account_has_be), getString(R.string.unfreeze), new FullScreenDialog.onResultListener() {
				
				@Override
				public void onResult(boolean isOK) {
					// Only the confirm button starts the frozen-account query.
					// AccountSecurityCallback then opens the unfreeze methods for the same account
					// name.
					if(isOK){
						//取消冻结
						 CloudAccount.queryFrozenAccount(AuthenticatorActivity.this, accountName, new AccountSecurityCallback(AuthenticatorActivity.this, accountName));
					}
				}
			});
			return true;
		}
		return false;
	}
	
	

	/**
	 * 显示帐号主菜单
	 */
	private void unregisterSmsObserver() {
		// Shows the main account menu. The command ids 0 to 3 given here are what onCmdItemClicked
		// switches on, so the ids and the cases must stay in step.
		enter(new CommonListFragment(this) {

					@Override
					public void fillListView(List<ListItem> listItemModel) {
						listItemModel.add(new CommandItem(0, AuthenticatorActivity.this.getString(R.string.account_password_lo_1)));
						listItemModel.add(new CommandItem(1, AuthenticatorActivity.this.getString(R.string.sms_authentication)));
						listItemModel.add(new CommandItem(2, AuthenticatorActivity.this.getString(R.string.register_account)));
						listItemModel.add(new CommandItem(3, AuthenticatorActivity.this.getString(R.string.forgot_password)));
					}

					@Override
					public String getPromptText() {
						return AuthenticatorActivity.this.getString(R.string.m_account_interface);
					}

					@Override
					public void onCmdItemClicked(CommandItem commandItem) {
						switch (commandItem.cmdStrId) {
						case 0:
							enterPasswordLogin();
							return;

						case 1:
							enterSmsLogin();
							return;
						case 2:
							// Registration is entered only after the user accepts the agreement
							// dialog; declining leaves the menu shown.
							ConfirmDialog.open(mActivity, AuthenticatorActivity.this.getString(R.string.we_provide_you_with), AuthenticatorActivity.this.getString(R.string.agree), new FullScreenDialog.onResultListener() {
								
								@Override
								public void onResult(boolean isOK) {
									if(isOK){
										enterRegister();
									}
								}
							});
							return;
						case 3:
							enterResetPassword();
							return;
						}
					}
				});
	}

	private void enterPasswordLogin() {
		enter(new PasswordLoginFragment(this,this));
	}

	private void enterSmsLogin() {
		enter(new SmsLoginFragment(this,this, SmsTemplate.LOGIN));

	}

	private void enterRegister(){
		enter(new RegisterFragment(this,this, SmsTemplate.REGISTER));
	}
	
	private void enterResetPassword(){
		enter(new ResetPasswordFragment(this,this, SmsTemplate.REST));
	}
	
	
	/**
	 * Completes a login from any flow. It saves the token and the DMAccount, stores the password
	 * in AccountManager as a lower-case MD5 string, then returns the login name, type and token as
	 * the activity result.
	 */
	public void finishLogin(AccountResponse accountResponse, String accountName, String password){
		DMAccount dmAccount = accountResponse.getUser();
		NewDAuth.getInstance().setAuthToken(accountResponse.getToken());
		CloudAccount.saveAccount(dmAccount);
		
		// A non-empty password is hashed, null becomes an empty string, and an empty string stays
		// empty. For example, SMS login passes null, so the stored password is empty.
		if (!TextUtils.isEmpty(password)) {
			password = Md5.md5(password).toLowerCase();
		}else if(password == null){
			password = "";
		}
		
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.elvator.dmaccount"); 
		// A new login keeps at most one account on the device. Every existing account of this type
		// is removed, then the new one is added under the typed accountName.
		if (newAccount) {
			// 手机里只能保存一个账号，多了就删除
			if(accounts != null && accounts.length > 0){
				for (int i = 0; i < accounts.length; i++) {
					accountManager.removeAccount(accounts[i], null, null); // 删除旧账号
				}
			}
			
			final Account account = new Account(accountName, "com.elvator.dmaccount");
			boolean result = accountManager.addAccountExplicitly(account, password, null);
			// Contacts sync is turned off for the account right after it is added.
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
			// If adding failed, the same add and sync setting are tried once more after 2000 ms on
			// mHandler; the result of that retry is not checked.
			if(!result){
				final String pwd = password;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						accountManager.addAccountExplicitly(account, pwd, null);
						ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
					}
				}, 2000);
				
			}
		}else{
			// For an existing login, accounts whose name differs from the server login name are
			// removed and the matching one gets the new password. An account is added only when
			// none matched. For example, a stored account 'a' with login name 'b' removes 'a' and
			// adds 'b'.
			boolean matched = false;
			if(accounts != null && accounts.length > 0){
				for(int i =0 ; i < accounts.length; i++){
					Account savedAccount = accounts[i];
					if(!TextUtils.equals(savedAccount.name, dmAccount.getLoginname())){ //删除改名后的账号
						accountManager.removeAccount(savedAccount, null, null);
					}else{
						accountManager.setPassword(savedAccount, password);//改写密码
						matched = true;
					}
				}
			}
			if(!matched){
				Account loginAccount = new Account(dmAccount.getLoginname(), "com.elvator.dmaccount");
				accountManager.addAccountExplicitly(loginAccount, password, null);
				ContentResolver.setSyncAutomatically(loginAccount, ContactsContract.AUTHORITY, false);
			}
			//改写密码
			Log.d("改写密码...........");
		}

		// The same extras are passed to both setResultBundle and setResult.
		final Intent resultIntent = new Intent();
		resultIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME,
				dmAccount.getLoginname());
		resultIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.elvator.dmaccount");
		resultIntent.putExtra(AccountManager.KEY_AUTHTOKEN,
				accountResponse.getToken());
		resultIntent.putExtra("result", getString(R.string.login_succeeded));
		setResultBundle(resultIntent.getExtras());
		setResult(RESULT_OK, resultIntent);
		
		if(jumpToMain){
			Intent intent = new Intent(this, UserCenterActivity.class);
			intent.putExtra("authtoken", accountResponse.getToken());
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports cancellation with only the cancel message and RESULT_CANCELED.
		final Intent resultIntent = new Intent();
		resultIntent.putExtra("result", getString(R.string.cancel_logon));
		setResultBundle(resultIntent.getExtras());
		setResult(RESULT_CANCELED, resultIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LocationSharer.getInstance(this).refreshLocation();
		
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		
		jumpToMain = intent.getBooleanExtra("jumpToMain", false);
		boolean deleteAccount = false;
		boolean register = false;
		// deleteAccount and register come from the nested extraBundle and stay false when that
		// bundle is absent.
		Bundle extra = intent.getBundleExtra("extraBundle");
		if(extra != null){
			deleteAccount = extra.getBoolean("deleteAccount");
			register = extra.getBoolean("register");
		}

		accountManager = AccountManager.get(this);
		
		newAccount = (username == null);
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.elvator.dmaccount");  
		Account account = null;
		// Only the first stored account is looked at here.
		if(accounts != null && accounts.length > 0 ) {
			account = accounts[0]; 
		}
		Log.d("AuthenticatorActivity onCreate");
		if(newAccount){
			DMAccount currentAccount = CloudAccount.loadCurrentAccount();
			// A new login goes ahead when there is no device account, when deleteAccount is
			// requested, or when there is no current account with a last token. In that case
			// register opens registration directly instead of the menu. Otherwise the user is told
			// they are already signed in and the activity finishes.
			if(account == null || deleteAccount || currentAccount == null || Fusion.isEmpty(currentAccount.getLastToken())){
				if(register){
					enterRegister();
				}else{
					unregisterSmsObserver();
				}
				return;
			}else{
				Fusion.toast(this, getString(R.string.you_have_already_si));
				finish();
				return;
			}
		}else{
			// With a username supplied, the menu is shown so the user can sign in again;
			// finishLogin then updates the matching account rather than replacing all of them.
			unregisterSmsObserver();
		}
	}

	@Override
	public void onTouchActionPerformed(MotionEvent event2, GestureAction.TouchAction action) {
	}
	
}
