/*
 * Two-step callback for work that must follow a cloud login: one step in the background, one on
 * the main thread.
 */
package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

/**
 * Work that waits for a cloud login started by NewDAuth.loginCloud. runAfter runs off the main
 * thread once the login has given a token, and returns a code; postTask then runs on the main
 * thread with that code (200 is success), or with a negative code when the login was cancelled or
 * failed. result is the login screen's message, or null.
 */
public interface IDAuthTask {
    int runAfter(Context context, AsyncTaskDialog dialog, String result);

    void postTask(Context context, int code, String result);
}
