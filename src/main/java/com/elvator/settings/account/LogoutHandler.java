/*
 * Handles a successful logout. It clears the stored current account and removes every system
 * account of this app's account type, then finishes the activity that hosts the account center
 * fragment.
 */
package com.elvator.settings.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.DMAccount;
import com.elvator.support.auth.ApiResponse;

class LogoutHandler extends CloudAccount.ApiCallback
{
    final AccountCenterFragment fragment;

    LogoutHandler(AccountCenterFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onSuccess2(ApiResponse response)
    {
        // The stored account is cleared before the system accounts are removed.
        CloudAccount.saveAccount((DMAccount) null);
        AccountManager accountManager = AccountManager.get(fragment.mActivity);
        // Each matching account is removed without a callback or handler, so the activity finishes
        // without waiting for the removals.
        Account[] accounts = accountManager.getAccountsByType("com.elvator.dmaccount");
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i ++) {
                accountManager.removeAccount(accounts[i], null, null);
            }
        }
        fragment.mActivity.finish();
        return false;
    }
}
