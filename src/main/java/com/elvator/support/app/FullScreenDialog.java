/*
 * Base for full-screen dialogs that speak a prompt and are driven by keys, flings and two buttons.
 * onStart binds the buttons from the opt hooks and hands the prompt to ConfigManager, setting
 * promptSpeaking until the spoken callback clears it on the main thread. Any key or touch down may
 * stop that speech early. Every input ends in performOk or performCancel, which subclasses
 * override to validate or add speech. Both lead into notifyResult, which closes the dialog and
 * then calls the single result listener.
 */
package com.elvator.support.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.ConfigManager;
import com.elvator.support.R;

/**
 * A dialog that fills the screen and speaks its prompt when it is shown.
 *
 * A fling to the right, a tap of the centre or enter key, or the OK button (id btn_right) gives
 * the result true. A fling to the left or the back key goes through onBackPressed, which by
 * default gives the result false, as does the cancel button (id btn_left). The dialog closes
 * before its result listener is called. A button whose text (optOkText, optCancelText) is null is
 * hidden.
 */
public abstract class FullScreenDialog extends Dialog implements GestureDetector.OnGestureListener {

    public interface onResultListener {
        void onResult(boolean result);
    }

    /**
     * Receives the end-of-prompt callback, so promptSpeaking and onPromptDone are only touched on
     * the main thread, whatever thread speakThen calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private onResultListener resultListener;
    /**
     * True from the moment the prompt is handed to the speech engine until it has been spoken.
     */
    private boolean promptSpeaking;

    public FullScreenDialog(Context context) {
        // The fullscreen theme without an action bar is what makes the dialog cover the whole
        // screen.
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        // The dialog is its own gesture listener; onTouchEvent feeds the detector every touch that
        // reaches the dialog.
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * The text spoken when the dialog is shown, or null for none.
     */
    public abstract String optPromptText();

    public String optOkText() {
        return getContext().getString(R.string.ok);
    }

    public String optCancelText() {
        return getContext().getString(R.string.cancel);
    }

    /**
     * Whether a key press or a touch may cut the prompt short while it is being spoken.
     */
    public boolean optPromptCancelable() {
        return true;
    }

    /**
     * Called on the main thread once the prompt has been spoken.
     */
    public void onPromptDone() {
    }

    /**
     * Spoken when the dialog is confirmed, or null for nothing.
     */
    protected String onOkText() {
        return null;
    }

    public void setOnResultListener(onResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An outside touch would close the dialog through cancel(), which bypasses performCancel
        // and the result listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on every start rather than once in onCreate, so a label that changed between shows
        // is picked up. The flag decides whether the button calls performOk or performCancel.
        bindButton(R.id.btn_right, optOkText(), true);
        bindButton(R.id.btn_left, optCancelText(), false);
        String prompt = optPromptText();
        if (prompt != null) {
            // Set before speakThen, so a key or touch that arrives while the prompt is being
            // queued can already stop it.
            promptSpeaking = true;
            ConfigManager.getInstance().speakThen(prompt, () -> mainHandler.post(() -> {
                promptSpeaking = false;
                onPromptDone();
            }));
        }
    }

    private void bindButton(int id, String text, final boolean ok) {
        TextView button = findViewById(id);
        // A layout without this button is allowed; nothing is bound.
        if (button == null) {
            return;
        }
        // A null label hides the button entirely; for example, an optCancelText that returns null
        // leaves only the OK button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (ok) {
                performOk();
            } else {
                performCancel();
            }
        });
    }

    /**
     * Closes the dialog with the result true.
     */
    protected void performOk() {
        // The confirm text is handed to speech before notifyResult, so it is queued before
        // anything the listener does.
        String text = onOkText();
        if (text != null) {
            speakText(text);
        }
        notifyResult(true);
    }

    /**
     * Closes the dialog with the result false.
     */
    protected void performCancel() {
        notifyResult(false);
    }

    private void notifyResult(boolean result) {
        // Dismissing first means the dialog is already closing when the listener runs; with no
        // listener set, the dialog only closes.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        performCancel();
    }

    public void onFlingLeft() {
        // A left fling goes through onBackPressed, not straight to performCancel, so a subclass
        // that changes the back key also changes the fling, as InputDialog does with back-confirm.
        onBackPressed();
    }

    public void onFlingRight() {
        performOk();
    }

    /**
     * A key pressed and released without a long press. Returns true when the key was handled;
     * otherwise the back key goes on to onBackPressed.
     */
    public boolean onKeyTap(int keyCode) {
        // Enter and the d-pad centre both confirm; any other key returns false and is left to
        // Dialog.onKeyUp.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                performOk();
                return true;
            default:
                return false;
        }
    }

    private void stopPrompt() {
        // Speech is stopped only while the prompt is still flagged, so a touch after the prompt
        // has finished does not cut off later speech such as a spoken value or an error.
        if (promptSpeaking && optPromptCancelable()) {
            promptSpeaking = false;
            ConfigManager.getInstance().stopSpeaking();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        stopPrompt();
        switch (keyCode) {
            // Volume keys keep their default handling so the user can still change the volume;
            // every other key, back included, is consumed here.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.onKeyDown(keyCode, event);
            default:
                // Tracking lets the release be told apart from a long press (onKeyLongPress).
                event.startTracking();
                return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key returns false from onKeyTap, and Dialog.onKeyUp only turns it into
        // onBackPressed because its down was tracked in onKeyDown.
        if (event.isTracking() && !event.isCanceled()
                && (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0
                && onKeyTap(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector goes first; Dialog's own touch handling runs only when the detector
        // does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        stopPrompt();
        // Returning true makes onTouchEvent treat the down as handled, so Dialog's own touch
        // handling is skipped for it.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only clearly horizontal flings count. velocityX 900 with velocityY 300 goes right to
        // performOk. velocityX -400 with velocityY 700 is ignored and returns false, as is any
        // fling with equal speeds.
        if (Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        if (velocityX > 0) {
            onFlingRight();
        } else {
            onFlingLeft();
        }
        return true;
    }

    /**
     * Shared by InputDialog and NumberPickDialog, so all of their speech goes through the same
     * ConfigManager.
     */
    static void speakText(String text) {
        ConfigManager.getInstance().speak(text);
    }
}
