/*
 * Process-wide holder of the cloud token. A token set here takes precedence; while it is empty,
 * the token saved with the current CloudAccount is used. getAuthToken(Activity, Handler) renews
 * the token through AccountManager and reports back by handler message. loginCloud adds the
 * account through its authenticator and, on success, runs an IDAuthTask under AsyncTaskDialog, so
 * that every ending leads to one postTask call.
 */
package com.elvator.support.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvator.account.CloudAccount;
import com.elvator.account.bean.DMAccount;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Log;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;

/**
 * Holds the cloud account's token and gets a new one through the system account of type
 * "com.elvator.dmaccount", whose authenticator (AccountAuthenticator) signs in with the stored
 * password or opens the login screen.
 */
public class NewDAuth {
    public static final String ACCOUNT_TYPE = "com.elvator.dmaccount";

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one instance.
     */
    private static NewDAuth instance;

    private String authToken;

    public static synchronized NewDAuth getInstance() {
        if (instance == null) {
            instance = new NewDAuth();
        }
        return instance;
    }

    /**
     * True when a token is held, either set in this process or saved with the cloud account.
     */
    public static boolean isLogin() {
        // An empty string counts as signed out, just as null does.
        return !TextUtils.isEmpty(getInstance().getAuthToken());
    }

    /**
     * The token set last, or else the one saved with the cloud account; null when signed out.
     */
    public String getAuthToken() {
        // The fallback is read on every call, so a token saved with the account is seen without
        // setAuthToken.
        if (TextUtils.isEmpty(authToken)) {
            DMAccount account = CloudAccount.loadCurrentAccount();
            return account == null ? null : account.getLastToken();
        }
        return authToken;
    }

    /**
     * Setting null or "" makes getAuthToken fall back to the saved account token again.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Asks the system account for a token. The answer comes to handler as a message: what 0 when
     * a token was given (it is then held here), what 1 when the user must sign in again, with the
     * authenticator's text, if any, in obj.
     */
    public void getAuthToken(Activity activity, final Handler handler) {
        AccountManager manager = AccountManager.get(activity);
        // When several accounts of the type exist, only the first is used.
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts == null || accounts.length == 0) {
            // With no account, what 1 is sent at once with a null obj, without contacting
            // AccountManager.
            handler.obtainMessage(1).sendToTarget();
            return;
        }
        // The activity lets AccountManager start the authenticator's login screen itself when one
        // is needed. The handler makes the callback run on that handler's thread, so setAuthToken
        // and the message happen there.
        manager.getAuthToken(accounts[0], ACCOUNT_TYPE, null, activity, future -> {
            String token = null;
            String text = null;
            try {
                // getResult throws when the request was cancelled or the authenticator failed; the
                // catch turns that into an empty token, and so into what 1.
                Bundle result = future.getResult();
                token = result.getString(AccountManager.KEY_AUTHTOKEN);
                text = result.getString("result");
            } catch (Exception e) {
                Log.d("getAuthToken failed: " + e);
            }
            if (TextUtils.isEmpty(token)) {
                handler.obtainMessage(1, text).sendToTarget();
            } else {
                setAuthToken(token);
                handler.obtainMessage(0, text).sendToTarget();
            }
        }, handler);
    }

    /**
     * Opens the login screen through the system account; after a login that gives a token, runs
     * task.runAfter under a progress dialog and then task.postTask with its code. A cancelled or
     * failed login calls postTask with -1 only.
     */
    public void loginCloud(final Activity activity, String packageName, final IDAuthTask task) {
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, packageName);
        // No callback handler is given, so AccountManager calls back on the main thread, where
        // runAfterLogin can open its dialog.
        AccountManager.get(activity).addAccount(ACCOUNT_TYPE, ACCOUNT_TYPE, null, options, activity,
                (AccountManagerFuture<Bundle> future) -> {
                    String token = null;
                    String text = null;
                    try {
                        Bundle result = future.getResult();
                        token = result.getString(AccountManager.KEY_AUTHTOKEN);
                        text = result.getString("result");
                    } catch (Exception e) {
                        Log.d("loginCloud ended without a login: " + e);
                    }
                    if (TextUtils.isEmpty(token)) {
                        // A cancel, a failure and a result without a token all end here with
                        // postTask(-1) and whatever text the result carried; no progress dialog is
                        // opened.
                        task.postTask(activity, -1, text);
                        return;
                    }
                    // Stored before runAfter so the task's background step can read the token
                    // through getAuthToken.
                    setAuthToken(token);
                    runAfterLogin(activity, task, text);
                }, null);
    }

    private void runAfterLogin(final Activity activity, final IDAuthTask task, final String text) {
        // A one-element array lets the background step hand its code to onSuccess, since the
        // anonymous class cannot assign a captured local.
        final int[] code = new int[1];
        AsyncTaskDialog.open(activity, null, activity.getString(R.string.login), new IAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                code[0] = task.runAfter(activity, dialog, text);
                // The dialog always closes through onSuccess, so postTask gets the code itself.
                return 200;
            }

            @Override
            public void onCanceled() {
                // Cancelling the progress dialog reports -1 just as a failed login does, although
                // the token stays set.
                task.postTask(activity, -1, text);
            }

            @Override
            public boolean onSuccess() {
                task.postTask(activity, code[0], text);
                return true;
            }

            @Override
            public boolean onFail(int result) {
                task.postTask(activity, result, text);
                return true;
            }
        });
    }
}
