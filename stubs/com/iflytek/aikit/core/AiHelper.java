/*
 * Stands in for the entry point of a vendor on-device speech SDK (not served by any registry).
 * The vendor's engine and licence are not part of this build, so it answers as an unlicensed
 * engine: every licence check reports ERROR_NO_LICENSE, no engine opens, no session starts, and
 * no audio is produced.
 */
package com.iflytek.aikit.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AiHelper {

    /** Why nothing works: the engine holds no licence. */
    private static final int ERROR_NO_LICENSE = 18000;

    private static final AiHelper INSTANCE = new AiHelper();

    private final Map<String, AiListener> mListeners = new HashMap<String, AiListener>();
    private CoreListener mCoreListener;

    private AiHelper() {
    }

    public static AiHelper getInst() {
        return INSTANCE;
    }

    /** Sets who hears the sessions of the ability. */
    public synchronized void registerListener(String abilityId, AiListener listener) {
        mListeners.put(abilityId, listener);
    }

    /** Sets who hears the outcome of licence checks; a later call replaces an earlier one. */
    public synchronized void registerListener(CoreListener listener) {
        mCoreListener = listener;
    }

    /** Sets up the SDK and checks its licence. The check fails: there is no licence. */
    public void init(Context context, BaseLibrary.Params params) {
        final CoreListener listener;
        synchronized (this) {
            listener = mCoreListener;
        }
        if (listener != null) {
            listener.onAuthStateChange(0, ERROR_NO_LICENSE);
        }
    }

    /** Opens the engine of the ability. Returns 0 when it opened, else the reason it did not. */
    public int engineInit(String abilityId) {
        return ERROR_NO_LICENSE;
    }

    /** Closes the engine of the ability. */
    public int engineUnInit(String abilityId) {
        return 0;
    }

    /** Starts a session of the ability; the handle's code tells whether it started. */
    public AiHandle start(String abilityId, AiRequest params, Object usrContext) {
        return new AiHandle(ERROR_NO_LICENSE);
    }

    /** Feeds input to a session. Returns 0 when it was taken, else the reason it was not. */
    public int write(AiRequest data, AiHandle handle) {
        return ERROR_NO_LICENSE;
    }

    /** Ends a session. */
    public int end(AiHandle handle) {
        return 0;
    }
}
