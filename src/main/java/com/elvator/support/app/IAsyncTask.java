/*
 * AsyncTaskDialog drives this contract: one background step, whose result code picks one of two
 * main-thread endings, plus a cancel hook.
 */
package com.elvator.support.app;

/**
 * Work run by {@link AsyncTaskDialog}. doInBackground runs off the main thread and returns a
 * result code: 200 means success and leads to onSuccess, any other code to onFail. Both run on the
 * main thread and return true when they have told the user themselves; false lets the dialog
 * announce the generic success or failure. onCanceled runs when the user cancels the dialog.
 */
public interface IAsyncTask {

    Integer doInBackground(AsyncTaskDialog dialog);

    void onCanceled();

    boolean onSuccess();

    boolean onFail(int result);
}
