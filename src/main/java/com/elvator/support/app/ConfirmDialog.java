/*
 * Full-screen yes/no dialog whose message is both spoken as the prompt and shown in the layout's
 * message view. The static open overloads build the dialog, store an optional confirm label,
 * attach the listener and show it. FullScreenDialog then turns buttons, keys and flings into a
 * single true or false result. OnClick and OnConfirmHandler only forward that result to a
 * differently named method, so a caller can pass either one as the listener.
 */
package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elvator.support.R;
import com.elvator.support.ui.CommonListFragment;

/**
 * Asks a yes/no question. The result listener gets true when the user confirms and false when
 * the user cancels.
 */
public class ConfirmDialog extends FullScreenDialog {

    /**
     * A result listener whose answer arrives in onYes.
     */
    public static abstract class OnClick implements onResultListener {
        public abstract void onYes(boolean isYes);

        @Override
        public void onResult(boolean result) {
            onYes(result);
        }
    }

    /**
     * A result listener whose answer arrives in onConfirm.
     */
    public static abstract class OnConfirmHandler implements onResultListener {
        public abstract void onConfirm(boolean confirmOrNot);

        @Override
        public void onResult(boolean result) {
            onConfirm(result);
        }
    }

    private final String message;
    private String okText;

    public ConfirmDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public static void open(Context context, String message, onResultListener listener) {
        open(context, message, null, listener);
    }

    public static void open(CommonListFragment fragment, String message, onResultListener listener) {
        // okText is null here, so the confirm button keeps the default label from
        // FullScreenDialog.
        open(fragment.mActivity, message, null, listener);
    }

    /**
     * okText labels the confirm button; null keeps the default label.
     */
    public static void open(Context context, String message, String okText, onResultListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context, message);
        // Set before show, because optOkText is only read in onStart when the buttons are bound.
        dialog.okText = okText;
        dialog.setOnResultListener(listener);
        dialog.show();
    }

    @Override
    public String optPromptText() {
        return message;
    }

    @Override
    public String optOkText() {
        return okText != null ? okText : super.optOkText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViewById; FullScreenDialog.onStart later binds btn_right
        // and btn_left in it and skips any it lacks.
        setContentView(R.layout.confirm_dialog);
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}
