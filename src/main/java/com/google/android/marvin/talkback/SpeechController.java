/*
 * Wraps voice 0 of SpeakServiceForApp for the screen reader. speak maps the queue mode through
 * toSpeakMode and records the text in mLastSpeakText unless FLAG_NO_HISTORY is set. It also
 * arranges for an optional completion action to run on the main thread, whether speech finishes or
 * is never queued. repeatLastUtterance and spellLastUtterance replay mLastSpeakText without
 * overwriting it, and after shutdown every speak call only posts its completion action.
 */
package com.google.android.marvin.talkback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PromptSpeaker;
import com.elvator.phoneapp.SpeakServiceForApp;

/**
 * Speech of the screen reader. Text goes to the main voice of SpeakServiceForApp; the controller
 * remembers the last text for repeat and spell.
 */
public class SpeechController {

    /** Stops what is being spoken and speaks the new text. */
    public static final int QUEUE_MODE_INTERRUPT = 0;
    /** Speaks the new text after what is being spoken. */
    public static final int QUEUE_MODE_QUEUE = 1;
    /** Speaks the new text to its end: later text does not interrupt it. */
    public static final int QUEUE_MODE_UNINTERRUPTIBLE = 2;

    /** The text is not remembered for repeat and spell. */
    public static final int FLAG_NO_HISTORY = 2;

    private final MyAccessibilityService mService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mLastSpeakText;
    /**
     * Once true it is never reset, so this instance stays silent for good.
     */
    private boolean mShutdown = false;

    public SpeechController(MyAccessibilityService service) {
        mService = service;
    }

    public void speak(CharSequence text, int queueMode, int flags, Bundle speechParams) {
        speak(text, queueMode, flags, speechParams, null);
    }

    /**
     * Speaks the text on the main voice. completedAction (may be null) runs on the main thread once
     * the text has been spoken or dropped.
     *
     * @param speechParams not used by the main voice; kept for callers that pass engine params
     */
    public void speak(CharSequence text, int queueMode, int flags, Bundle speechParams,
            final Runnable completedAction) {
        if (mShutdown || TextUtils.isEmpty(text)) {
            // Empty text and a shut-down controller still post the completion action, so callers
            // waiting on it are not left hanging.
            runLater(completedAction);
            return;
        }

        final String textToSpeak = text.toString();
        // FLAG_NO_HISTORY is tested as a bit, so it can be combined with other flags: flags 0
        // remembers the text, while flags 2 leaves the previous text in place.
        if ((flags & FLAG_NO_HISTORY) == 0) {
            mLastSpeakText = textToSpeak;
        }

        ISpeakCallback callback = null;
        if (completedAction != null) {
            callback = new ISpeakCallback.SpeakCallbackStub() {
                @Override
                public void onFinished(int utteranceId, int reason) {
                    // Posted rather than run directly, so the action runs on the main thread
                    // whatever thread reports the finish.
                    runLater(completedAction);
                }
            };
        }

        final int id = SpeakServiceForApp.speakWithVoice(0, textToSpeak, toSpeakMode(queueMode), callback);
        if (id == -1) {
            // Nothing was queued, so no callback will come.
            runLater(completedAction);
        }
    }

    /**
     * The main voice's modes: 2 interrupts, 1 queues, 3 speaks to the end.
     */
    private static int toSpeakMode(int queueMode) {
        switch (queueMode) {
            case QUEUE_MODE_QUEUE:
                return 1;
            case QUEUE_MODE_UNINTERRUPTIBLE:
                return 3;
            case QUEUE_MODE_INTERRUPT:
            default:
                return 2;
        }
    }

    private void runLater(Runnable action) {
        if (action != null) {
            mHandler.post(action);
        }
    }

    /**
     * The last text spoken with history, or null.
     */
    public String getLastSpeakText() {
        return mLastSpeakText;
    }

    public void repeatLastUtterance() {
        if (TextUtils.isEmpty(mLastSpeakText)) {
            return;
        }
        // Interrupts current speech; FLAG_NO_HISTORY leaves the remembered text as it is.
        speak(mLastSpeakText, QUEUE_MODE_INTERRUPT, FLAG_NO_HISTORY, null);
    }

    /**
     * Speaks the last text character by character, each with its spoken prompt.
     */
    public void spellLastUtterance() {
        if (TextUtils.isEmpty(mLastSpeakText)) {
            return;
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mLastSpeakText.length(); i++) {
            final char c = mLastSpeakText.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            // Whitespace is skipped and each prompt is followed by a full-width comma, so "a b"
            // becomes a's prompt, a comma, b's prompt and a comma. The spelled form is not saved,
            // so spelling twice spells the original text again.
            builder.append(PromptSpeaker.getPromptForChar(c)).append('，');
        }
        speak(builder, QUEUE_MODE_INTERRUPT, FLAG_NO_HISTORY, null);
    }

    /**
     * Stops the speech of the main voice.
     */
    public void interrupt() {
        // Also true only while the speech service runs, which stopSpeaking needs.
        if (SpeakServiceForApp.isSpeaking(0)) {
            SpeakServiceForApp.stopSpeaking();
        }
    }

    public void shutdown() {
        mShutdown = true;
        interrupt();
        // Clears the handler queue, so completion actions already posted by runLater never run
        // after shutdown.
        mHandler.removeCallbacksAndMessages(null);
    }
}
