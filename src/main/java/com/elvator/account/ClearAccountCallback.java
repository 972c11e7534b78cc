/*
 * Completion callback for the emergency-contact unfreeze request: on success it steps the
 * fragment's activity back one level and returns false.
 */
package com.elvator.account;

import com.elvator.support.auth.ApiResponse;

class ClearAccountCallback extends CloudAccount.ApiCallback {
    final ClearAccountFragment fragment;

    ClearAccountCallback(ClearAccountFragment clearAccountFragment) {
        super();
        this.fragment = clearAccountFragment;
    }

    @Override
    public boolean onSuccess2(ApiResponse apiResponse) {
        this.fragment.mActivity.back();
        return false;
    }
}
