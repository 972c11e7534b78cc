/*
 * Runs an IAsyncTask's doInBackground on a shared thread pool while the progress dialog is
 * showing, then posts the result to the main looper. There the dialog is dismissed and the task's
 * onSuccess or onFail is chosen. The canceled flag, set by the cancel listener and reset by open,
 * decides whether that result is delivered. setPercent switches the bar from indeterminate to
 * determinate and may be called from the background code.
 */
package com.elvator.support.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvator.common.ConfigManager;
import com.elvator.support.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a progress dialog while an {@link IAsyncTask} runs on a background thread, then closes it
 * and reports the task's result code on the main thread (see IAsyncTask). When the task's
 * onSuccess or onFail returns false, the dialog speaks the action name followed by "success" or
 * "failed". Cancelling the dialog (back key, while it is cancelable) calls the task's onCanceled
 * and drops the result of the task, which runs on to its end.
 */
public class AsyncTaskDialog extends ProgressDialog {

    /**
     * One cached pool is shared by every dialog; threads are created as tasks need them and reused
     * afterwards.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String actionName;
    private IAsyncTask task;
    /**
     * volatile because it is written by the cancel listener and in open, possibly on different
     * threads.
     */
    private volatile boolean canceled;

    public AsyncTaskDialog(Context context, String title, String message) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
        setMessage(message);
        setIndeterminate(true);
        // Touches outside the dialog do nothing; only the back key cancels, and only while the
        // dialog is cancelable.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            canceled = true;
            if (task != null) {
                task.onCanceled();
            }
        });
    }

    /**
     * Shows a dialog titled title (null for none) that says actionName and asks to wait, and runs
     * task.
     */
    public static void open(Context context, String title, String actionName, IAsyncTask task) {
        // A null actionName leaves only the wait text in the message.
        String message = (actionName == null ? "" : actionName) + context.getString(R.string.please_wait);
        new AsyncTaskDialog(context, title, message).open(actionName, task);
    }

    /**
     * Shows this dialog and runs task. actionName starts the spoken success or failure message.
     */
    public void open(String actionName, final IAsyncTask task) {
        this.actionName = actionName == null ? "" : actionName;
        this.task = task;
        // Reset so that a dialog canceled before can report the result of a new task.
        canceled = false;
        show();
        EXECUTOR.execute(() -> {
            final Integer result = task.doInBackground(this);
            // A null result counts as -1 and goes to onFail.
            mainHandler.post(() -> onTaskDone(result == null ? -1 : result));
        });
    }

    /**
     * Shows percent (0 to 100) done. Can be called from any thread.
     */
    public void setPercent(final int percent) {
        mainHandler.post(() -> {
            // The first percent ends the indeterminate spinner.
            setIndeterminate(false);
            setProgress(percent);
        });
    }

    private void onTaskDone(int result) {
        // After a cancel the dialog is already closed, and neither onSuccess nor onFail is called.
        if (canceled) {
            return;
        }
        dismiss();
        // Only 200 counts as success; every other code, including -1, goes to onFail.
        if (result == 200) {
            if (!task.onSuccess()) {
                ConfigManager.getInstance().speak(actionName + getContext().getString(R.string.success));
            }
        } else if (!task.onFail(result)) {
            ConfigManager.getInstance().speak(actionName + getContext().getString(R.string.failed));
        }
    }
}
