/*
 * After the code sent to the current phone is accepted, stops the code countdown and opens the
 * screen for binding a new number.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

class OldTelVerifyCallback extends CloudAccount.ApiCallback {
    final OldTelVerifyFragment oldTelFragment;

    OldTelVerifyCallback(OldTelVerifyFragment fragment) {
        oldTelFragment = fragment;
    }

    @Override
    public boolean onSuccess2(ApiResponse apiResponse) {
        // The countdown is cancelled before moving on, so it does not keep running for this
        // screen.
        oldTelFragment.cancelCountDown();
        oldTelFragment.userCenter.showBindPhone();
        return false;
    }
}
