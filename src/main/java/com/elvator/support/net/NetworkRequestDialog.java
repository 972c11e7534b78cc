/*
 * request shows a cancellable progress dialog, speaks the title and then posts to the url on a new
 * thread, adding the headers collected by setHeader. That thread passes an OK response's body to
 * listener.handleResponse. The result is then handed to the main thread through runOnUiThread,
 * where finish dismisses the dialog and calls onSuccess or onFail unless the dialog was cancelled.
 * Headers should be set before request, because the worker thread reads the map while it sends.
 */
package com.elvator.support.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.elvator.common.ConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A waiting dialog, titled with what is being fetched, over one request to a server. The given
 * headers go with the request; the answer is handed to the listener. Cancelling the dialog
 * drops the answer.
 */
public class NetworkRequestDialog {

    private final Activity activity;
    private final String title;
    /**
     * LinkedHashMap sends the headers in the order they were set; setting a name again replaces
     * its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private ProgressDialog dialog;
    /**
     * Set only by the cancel listener and never cleared, so once it is set finish skips the
     * listener for every later answer of this object.
     */
    private volatile boolean canceled;

    public NetworkRequestDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void request(final String url, final NetworkRequestDefaultListener listener) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(title);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                canceled = true;
            }
        });
        dialog.show();
        ConfigManager.getInstance().speak(title);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false for a non-OK status, for any exception, or when the listener rejects
                // the body, and each of these cases leads to onFail.
                boolean handled = false;
                try {
                    HttpRequest request = HttpRequest.post(url);
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.header(entry.getKey(), entry.getValue());
                    }
                    if (request.ok()) {
                        handled = listener.handleResponse(request.body());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy lets the main-thread Runnable read the outcome.
                final boolean success = handled;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish(success, listener);
                    }
                });
            }
        }).start();
    }

    private void finish(boolean success, NetworkRequestDefaultListener listener) {
        // The activity may be closing by the time the answer arrives, so the dialog is dismissed
        // only while it is showing and the activity is still live.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
        // A cancelled request gets neither callback, so the default failure message is not spoken
        // either.
        if (canceled) {
            return;
        }
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }
}
