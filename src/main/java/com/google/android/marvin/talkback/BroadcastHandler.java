/*
 * Lets a receiver hand intents to a handler: onReceive wraps the intent in a message, and
 * handleMessage unpacks it for the subclass's handleOnReceive on the handler's thread.
 */
package com.google.android.marvin.talkback;

import android.content.Intent;
import android.os.Message;

import com.googlecode.eyesfree.utils.WeakReferenceHandler;

/**
 * Moves broadcast handling off onReceive: onReceive posts the intent, and handleOnReceive runs it
 * on the handler's looper while the owner is still alive.
 */
public abstract class BroadcastHandler<T> extends WeakReferenceHandler<T> {

    private static final int MSG_ON_RECEIVE = 1;

    public BroadcastHandler(T parent) {
        super(parent);
    }

    public void onReceive(Intent intent) {
        obtainMessage(MSG_ON_RECEIVE, intent).sendToTarget();
    }

    @Override
    protected void handleMessage(Message msg, T parent) {
        // Messages with any other what value are ignored.
        if (msg.what == MSG_ON_RECEIVE) {
            handleOnReceive((Intent) msg.obj, parent);
        }
    }

    public abstract void handleOnReceive(Intent intent, T parent);
}
