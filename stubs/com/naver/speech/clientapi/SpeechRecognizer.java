/*
 * Stands in for the recogniser of a vendor cloud speech recognition SDK (not served by any
 * registry). The vendor's service is not part of this build, so every session ends in onError
 * with ERROR_NO_SERVICE, reported on the main thread, and no transcript is ever produced.
 */
package com.naver.speech.clientapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class SpeechRecognizer {

    /** The error every session ends with: there is no recognition service to reach. */
    private static final int ERROR_NO_SERVICE = 20;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SpeechRecognitionListener mListener;
    private boolean mInitialized;
    private boolean mRunning;

    private final Runnable mFailSession = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mRunning = false;
            final SpeechRecognitionListener listener = mListener;
            if (listener != null) {
                listener.onError(ERROR_NO_SERVICE);
                listener.onInactive();
            }
        }
    };

    public SpeechRecognizer(Context context, String clientId) throws SpeechRecognitionException {
        if (context == null || TextUtils.isEmpty(clientId)) {
            throw new SpeechRecognitionException("A context and a client id are needed");
        }
    }

    public void initialize() throws SpeechRecognitionException {
        mInitialized = true;
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener listener) {
        mListener = listener;
    }

    /** Starts a session. */
    public void recognize(SpeechConfig config) throws SpeechRecognitionException {
        if (!mInitialized) {
            throw new SpeechRecognitionException("Not initialized");
        }
        if (mRunning) {
            throw new SpeechRecognitionException("A session is running");
        }
        mRunning = true;
        mMainHandler.post(mFailSession);
    }

    /** Ends the session. */
    public void stop() {
        cancel();
    }

    /** Drops the session without a result. */
    public void cancel() {
        mMainHandler.removeCallbacks(mFailSession);
        mRunning = false;
    }

    /** Frees the recogniser; it must be initialized again before the next session. */
    public void release() {
        cancel();
        mInitialized = false;
        mListener = null;
    }
}
