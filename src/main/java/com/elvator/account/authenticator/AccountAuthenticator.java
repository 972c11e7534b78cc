/*
 * Account authenticator for the "com.elvator.dmaccount" type. addAccount and the interactive
 * branches of getAuthToken return a KEY_INTENT bundle that opens AuthenticatorActivity, passing
 * the response so that activity can answer it. getAuthToken first tries the stored token through
 * CloudAccount.queryUserByToken, then logs in again with the password kept by AccountManager. On
 * the way it updates the locally saved DMAccount, clears the token or removes the account when
 * login fails, and reports errors under a "result" string key.
 */
package com.elvator.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.account.CloudAccount;
import com.elvator.account.bean.AccountResponse;
import com.elvator.account.bean.DMAccount;
import com.elvator.phoneapp.bean.DataResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.net.HttpRequest;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * Used to build intents, read string resources and get the AccountManager.
	 */
	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Log.d("addAccount()");
		// Nothing is created here; AccountManager launches the returned intent, and the caller's
		// options reach the activity under "extraBundle".
		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("extraBundle", options);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		Log.d("confirmCredentials()");
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		Log.d("editProperties()");
		// Property editing is unsupported; callers get an exception, not a bundle.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle loginOptions) {
		// Only "com.elvator.dmaccount" tokens are issued. Any other type gets an error-message
		// bundle without a network call.
		if (!authTokenType.equals("com.elvator.dmaccount")) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return result;
		}
		DMAccount dmAccount = CloudAccount.loadCurrentAccount();
		// The cached token is reused only when the locally saved account has a token and its
		// loginname equals the requested account's name; otherwise the code falls through to the
		// password login.
		if (dmAccount != null
				&& !TextUtils.isEmpty(dmAccount.getLastToken())
				&& TextUtils.equals(account.name,dmAccount.getLoginname())) {
			// 本地存储账号与当前登录账号一致，验证token合法性
			DataResponse<DMAccount> dr = CloudAccount.queryUserByToken(dmAccount.getLastToken());
			// The stored account is replaced with the server's copy before its token is returned,
			// so local data follows the server whenever a token check succeeds.
			if (dr != null && dr.getCode() == 200) {
				// 更新本地账号
				dmAccount = dr.getObject();
				CloudAccount.saveAccount(dmAccount);
				// 返回token
				final Bundle result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.elvator.dmaccount");
				result.putString(AccountManager.KEY_AUTHTOKEN, dmAccount.getLastToken());
				// Besides the standard keys, callers get the account as fastjson text under
				// "account" and an empty "result" on this path.
				result.putString("account", JSON.toJSONString(dmAccount));
				result.putString("result", "");
				return result;
			}
		}

		// 用户未登录或本地token过期，即本地存储账号与需要登录的账号不同，重新获取
		AccountManager am = AccountManager.get(context);
		// This is reached when there is no local account, its token is empty, it names a different
		// user, or the server rejected the token.
		String password = am.getPassword(account);
		String username = account.name;
		try {
			// 密码不存在，需要手动登录
			if (TextUtils.isEmpty(password)) {
				final Intent intent = new Intent(context, AuthenticatorActivity.class);
				// The activity receives the reason text, the user name and the token type so it
				// can prefill and explain the login screen.
				intent.putExtra("reason", context.getString(R.string.password_missing));
				intent.putExtra("username", account.name);
				intent.putExtra("authtokenType", authTokenType);
				intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
				final Bundle bundle = new Bundle();
				bundle.putParcelable(AccountManager.KEY_INTENT, intent);
				return bundle;
			}
			AccountResponse ar = CloudAccount.login(username, password);
			// A login counts as successful only when the response carries a non-empty token; a
			// response without one goes to the failure branch.
			if (ar != null && !Fusion.isEmpty(ar.getToken())) {
				// 更新本地存储的账号信息
				CloudAccount.saveAccount(ar.getUser());
				// 登录成功，返回token
				final Bundle result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.elvator.dmaccount");
				result.putString(AccountManager.KEY_AUTHTOKEN, ar.getToken());
				result.putString("account", JSON.toJSONString(ar.getUser()));
				result.putString("result", ar.getResult());
				return result;
			} else {
				// On a server-reported failure, the stale local token is cleared and the account
				// is removed from AccountManager before the caller is answered.
				if (ar != null) {
					// 登录失败，清除本地存储的token
					DMAccount localDMAccount = CloudAccount.loadCurrentAccount();
					if (localDMAccount != null) {
						localDMAccount.setLastToken(null);
						CloudAccount.saveAccount(localDMAccount);
					}
					am.removeAccount(account, null, null);
					Log.d(ar.toString());
					Bundle bundle = new Bundle();
					// Code 201 is the only failure that opens the login screen, with the server's
					// result text as the reason; any other code returns a bundle that has "result"
					// but no authtoken.
					if (ar.getCode() != 201) {
						//登录遇到问题
						bundle.putString("result", ar.getResult());					
						return bundle;
					} else {
						// 201需要手动输入密码来更新token
						Log.d("开始跳转到登录界面 ");
						final Intent intent = new Intent(context, AuthenticatorActivity.class);
						intent.putExtra("reason", ar.getResult());
						intent.putExtra("username", account.name);
						intent.putExtra("authtokenType", authTokenType);
						intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
						final Bundle bundle1 = new Bundle();
						bundle1.putParcelable(AccountManager.KEY_INTENT, intent);
						return bundle1;
					}
				}				
			}
		} catch (HttpRequest.HttpRequestException e1) {
			// Network failures from HttpRequest get a dedicated connection message instead of the
			// general fallback.
			final Bundle result = new Bundle();
			result.putString("result", context.getString(R.string.unable_to_connect_t_1));
			return result;
		} catch (Exception e) {
		}
		// Reached when login returned null or any other exception was thrown; both cases get the
		// R.string.the_ecs_is_under_ma text.
		final Bundle result = new Bundle();
		result.putString("result", context.getString(R.string.the_ecs_is_under_ma));
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.d("getAuthTokenLabel()");
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Log.d("hasFeatures()");
		final Bundle result = new Bundle();
		// Always reports that the account lacks the features, whatever was asked.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle loginOptions) {
		Log.d("updateCredentials()");
		return null;
	}

}
