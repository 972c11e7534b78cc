/*
 * Speaks a delayed prompt for single-character keys of an input method. Focus and hover-enter
 * events first cancel any pending prompt, then pass through filters: one-character text, a source
 * in an input method window, not whitespace, and a prompt that differs from the character. Only
 * then is the prompt stored in mPendingPrompt and mSpeakRunnable posted; touch starts, clicks and
 * window changes only cancel.
 */
package com.google.android.marvin.talkback;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PromptSpeaker;
import com.googlecode.eyesfree.utils.AccessibilityEventUtils;

/**
 * When focus rests on a one-character key of a keyboard, speaks the character's prompt (for
 * example the word it is taken from) after a short pause. Any other event cancels it.
 */
public class ProcessorPhoneticLetters implements MyAccessibilityService.AccessibilityEventListener {

    /** Pause before the prompt, in milliseconds. */
    private static final long PHONETIC_LETTER_DELAY = 1000;

    private final MyAccessibilityService mService;
    private final SpeechController mSpeechController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mPendingPrompt;

    private final Runnable mSpeakRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mPendingPrompt)) {
                mSpeechController.speak(mPendingPrompt, SpeechController.QUEUE_MODE_QUEUE,
                        SpeechController.FLAG_NO_HISTORY, null);
            }
            // Cleared after each run, so the field holds a prompt only while one is pending.
            mPendingPrompt = null;
        }
    };

    public ProcessorPhoneticLetters(MyAccessibilityService service, SpeechController speechController) {
        mService = service;
        mSpeechController = speechController;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        final int type = event.getEventType();
        if (type != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                && type != AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            if (type == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START
                    || type == AccessibilityEvent.TYPE_VIEW_CLICKED
                    || type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                cancel();
            }
            return;
        }

        // Every focus or hover cancels first, so only the latest key can speak: focus on the a key
        // and then on b within a second drops the prompt for a and, if b passes the checks below,
        // schedules b's prompt 1000 ms after the second event.
        cancel();
        final CharSequence text = AccessibilityEventUtils.getEventTextOrDescription(event);
        // Labels longer than one character and events from other windows get no prompt.
        if (text == null || text.length() != 1 || !isFromKeyboard(event)) {
            return;
        }
        final char c = text.charAt(0);
        if (Character.isWhitespace(c)) {
            return;
        }
        final String prompt = PromptSpeaker.getPromptForChar(c);
        // A character without a prompt of its own is not repeated.
        if (TextUtils.isEmpty(prompt) || TextUtils.equals(prompt, text)) {
            return;
        }
        mPendingPrompt = prompt;
        mHandler.postDelayed(mSpeakRunnable, PHONETIC_LETTER_DELAY);
    }

    private void cancel() {
        mHandler.removeCallbacks(mSpeakRunnable);
        mPendingPrompt = null;
    }

    /**
     * Whether the event comes from an input method window.
     */
    private boolean isFromKeyboard(AccessibilityEvent event) {
        // AccessibilityNodeInfo.getWindow exists only from API 21, so on older devices no event
        // counts as coming from a keyboard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        final AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return false;
        }
        try {
            final AccessibilityWindowInfo window = source.getWindow();
            return window != null && window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD;
        } finally {
            // The source obtained above is recycled whether or not the window lookup succeeds.
            source.recycle();
        }
    }
}
