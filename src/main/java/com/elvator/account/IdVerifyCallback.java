/*
 * Completion callback for the ID-number unfreeze request: on success it returns the fragment's
 * activity to the previous level and reports false.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

class IdVerifyCallback extends CloudAccount.ApiCallback {
    final UnfreezeMethodFragment fragment;

    IdVerifyCallback(UnfreezeMethodFragment unfreezeMethodFragment) {
        super();
        this.fragment = unfreezeMethodFragment;
    }

    @Override
    public boolean onSuccess2(ApiResponse apiResponse) {
        this.fragment.mActivity.back();
        return false;
    }
}
