/*
 * Runs every message on the main looper, whatever thread builds the handler, and passes the
 * subclass a strong reference to the owner for the length of one message.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep a finished screen alive.
 * Messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> parent;

    public WeakReferenceHandler(T parent) {
        super(Looper.getMainLooper());
        this.parent = new WeakReference<T>(parent);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = parent.get();
        if (target != null) {
            handleMessage(msg, target);
        }
    }

    protected abstract void handleMessage(Message msg, T target);
}
