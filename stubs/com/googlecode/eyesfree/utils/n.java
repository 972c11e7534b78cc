/*
 * Stands in for the weak-reference handler of the old accessibility utilities (an outside library
 * with no Maven artifact, obfuscated name), in the form that takes its looper.
 */
package com.googlecode.eyesfree.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class n<T> extends Handler {

    private final WeakReference<T> mParentRef;

    public n(T parent, Looper looper) {
        super(looper);
        mParentRef = new WeakReference<T>(parent);
    }

    @Override
    public final void handleMessage(Message msg) {
        final T parent = mParentRef.get();
        // The owner is gone, so there is nobody to handle the message.
        if (parent == null) {
            return;
        }
        handleMessage(msg, parent);
    }

    /** Handles a message while the owner is still alive. */
    protected abstract void handleMessage(Message msg, T parent);
}
