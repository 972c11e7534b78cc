/*
 * Stands in for WeakReferenceHandler of the old accessibility utilities (an outside library with
 * no Maven artifact): a Handler that holds its owner weakly, so a pending message does not keep
 * the owner alive.
 */
package com.googlecode.eyesfree.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> mParentRef;

    /** Runs on the looper of the thread that creates it. */
    public WeakReferenceHandler(T parent) {
        super();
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
