/*
 * Supplies the default reactions to a NetworkRequestDialog's answer. Any non-null body counts as
 * handled, success does nothing further, and a failure speaks the failed message, but only when
 * ConfigManager has a context.
 */
package com.elvator.support.net;

import android.content.Context;

import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;

/**
 * What a NetworkRequestDialog does with the answer. handleResponse runs on the request's thread
 * and says whether the answer was usable; onSuccess or onFail then runs on the main thread. By
 * default a failure is spoken.
 */
public class NetworkRequestDefaultListener {

    /**
     * Subclasses parse the body here. Returning false sends the dialog to onFail instead of
     * onSuccess.
     */
    public boolean handleResponse(String response) {
        return response != null;
    }

    /**
     * NetworkRequestDialog ignores the returned value of both onSuccess and onFail.
     */
    public boolean onSuccess() {
        return true;
    }

    public boolean onFail() {
        Context context = ConfigManager.getContext();
        if (context != null) {
            ConfigManager.getInstance().speak(context.getString(R.string.failed));
        }
        return false;
    }
}
