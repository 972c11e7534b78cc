/*
 * Runs after the server accepts a new phone number. It updates the cached account's login name and
 * replaces the device accounts of this type with one named after the new number, carrying over the
 * stored password. It then goes back two list levels.
 */
package com.elvator.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvator.support.auth.ApiResponse;

class BindPhoneCallback extends CloudAccount.ApiCallback {
    final BindNewPhoneFragment bindPhoneFragment;

    BindPhoneCallback(BindNewPhoneFragment fragment) {
        bindPhoneFragment = fragment;
    }

    @Override
    public boolean onSuccess2(ApiResponse apiResponse) {
        // The old login name is read before it is overwritten, because the password lookup below
        // matches on it.
        String oldTel = bindPhoneFragment.userCenter.account.getLoginname();
        bindPhoneFragment.userCenter.account.setLoginname(bindPhoneFragment.newPhone);
        bindPhoneFragment.userCenter.setAccount(bindPhoneFragment.userCenter.account);
        AccountManager am = AccountManager.get(bindPhoneFragment.userCenter.mContext);
        // Every account of this type is removed. The password is copied only from the one whose
        // name equals the old login. If none matches, the password stays the empty string.
        Account[] accounts = am.getAccountsByType("com.elvator.dmaccount");
        String password = "";
        if (accounts != null && accounts.length > 0) {
            Account acc;
            for (int i = 0; i < accounts.length; i++) {
                if (TextUtils.equals(oldTel, accounts[i].name)) {
                    acc = accounts[i];
                    password = am.getPassword(acc);
                }
                acc = accounts[i];
                am.removeAccount(acc, null, null);
            }
        }
        Account account = new Account(bindPhoneFragment.newPhone, "com.elvator.dmaccount");
        // The new account gets the carried-over password, and contact syncing is turned off for
        // it.
        am.addAccountExplicitly(account, password, null);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
        // Goes back two levels, past this screen and the old-phone check that led here.
        bindPhoneFragment.mActivity.notifyBackToPreviousLevel(bindPhoneFragment.mActivity, 2);
        return false;
    }
}
