/*
 * Answers, through one shared instance, whether a request to the premium online voice may go out.
 * isValid runs three checks in order and stops at the first that fails. check wraps it and logs a
 * warning when the request is refused.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.util.Log;

import com.elvator.account.enums.MemberLevel;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.SpeakServiceForApp;

/**
 * Whether this phone may use the Naver Clova premium voice, a paid online service. It may only
 * as the licensed edition (not the evaluation one), with the VIP token the account service
 * stored, and while the VIP time the speak service counts down has not run out. Nothing else
 * lets a request through.
 */
public class NaverTTSChecker {
    private static final String TAG = "NaverTTSChecker";

    private static final NaverTTSChecker instance = new NaverTTSChecker();

    public static NaverTTSChecker getInstance() {
        return instance;
    }

    public boolean isValid() {
        if (SpeakServiceForApp.getVipMode() != MemberLevel.OFFICIAL) {
            return false;
        }
        Context context = SpeakServiceForApp.mContext;
        // A null mContext, or one of another type, fails the instanceof test, so the token is only
        // asked of a running SpeakServiceForApp.
        if (!(context instanceof SpeakServiceForApp) || !((SpeakServiceForApp) context).hasVipToken()) {
            return false;
        }
        // When the key is unset, the default 600000 is used; it is positive, so a missing value
        // counts as time left, while zero or below refuses.
        return Config.getInstance().GLong("vip_offline_remain_time", 600000L) > 0;
    }

    /**
     * Asked before each request to the service; false means the request is not made.
     */
    public boolean check() {
        boolean valid = isValid();
        if (!valid) {
            Log.w(TAG, "Naver Clova voice not available to this edition");
        }
        return valid;
    }
}
