/*
 * Success callback for an SMS code request. It stamps the shared send time that starts the
 * 60-second resend lock and speaks a confirmation. It starts watching the SMS inbox when the host
 * is a VerifyCodeActivity, then restarts the fragment's countdown from the full 60 seconds.
 */
package com.elvator.account;

import android.os.SystemClock;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.auth.ApiResponse;

class SendCodeCallback extends CloudAccount.ApiCallback {
    final VerifyCodeFragment fragment;

    SendCodeCallback(VerifyCodeFragment verifyCodeFragment) {
        super();
        this.fragment = verifyCodeFragment;
    }

    @Override
    public boolean onSuccess2(ApiResponse apiResponse) {
        VerifyCodeFragment.lastSendTime = SystemClock.elapsedRealtime();
        Fusion.syncTTS(this.fragment.mActivity.getString(R.string.a_verification_code));

        if (fragment.mActivity instanceof VerifyCodeActivity) {
			((VerifyCodeActivity)fragment.mActivity).registerSmsObserver();
		}

        fragment.countDownTimer.cancel();
		fragment.countDownTimer.start();
        return false;
    }
}
