/*
 * Base activity for screens started by the account authenticator. onCreate picks up the
 * AccountAuthenticatorResponse from the launching intent. finish() answers that response once,
 * either with the bundle a subclass stored through setResultBundle or with a cancel error.
 */
package com.elvator.account.authenticator;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.elvator.account.VerifyCodeActivity;

public abstract class AccountAuthenticatiorActivity extends VerifyCodeActivity {
    private AccountAuthenticatorResponse authenticatorResponse = null;
    /**
     * Stays null until a subclass stores a result; if it is still null at finish(), the caller is
     * told the request was canceled.
     */
    private Bundle resultBundle = null;
 
    public final void setResultBundle(Bundle bundle) {
        this.resultBundle = bundle;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 // The response is absent when the activity is opened directly rather than through
    	 // AccountManager; every later use checks for null.
    	 authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
         if (authenticatorResponse != null) {
             authenticatorResponse.onRequestContinued();
         }
    }
    @Override
    public void finish() {
        if (authenticatorResponse != null) {       
            // Subclasses must call setResultBundle before finish(), or a successful flow is
            // reported as ERROR_CODE_CANCELED.
            if (resultBundle != null) {           
                authenticatorResponse.onResult(resultBundle);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Clearing the response makes repeated finish() calls skip the callback, so the
            // response is answered at most once.
            authenticatorResponse = null;
        }
        super.finish();
    }
}
