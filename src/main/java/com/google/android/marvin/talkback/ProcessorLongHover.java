/*
 * Listens for accessibility focus and, after a one-second pause, queues the focused node's hint
 * from NodeSpeechRuleProcessor on the service's speech controller. onFocused stores the hint in
 * mSpeakHint and posts mSpeakHintRunnable on a main-looper handler. Touches, clicks, long clicks
 * and window changes remove the pending runnable but leave the stored hint, which getSpeakHint
 * keeps returning until the next focus event replaces it.
 */
package com.google.android.marvin.talkback;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.google.android.marvin.talkback.speechrules.NodeSpeechRuleProcessor;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

/**
 * Speaks the usage hint of the focused node ("double tap to activate") when focus rests on it for
 * a moment. The hint of the last focused node stays available (getSpeakHint), for example to be
 * read after a picture description.
 */
public class ProcessorLongHover implements MyAccessibilityService.AccessibilityEventListener {

    /** Pause after focus before the hint is spoken, in milliseconds. */
    private static final long HINT_DELAY = 1000;

    private final MyAccessibilityService mService;
    /**
     * Main-looper handler, so the delayed hint runs on the main thread and removeCallbacks can
     * cancel it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mSpeakHint;

    /**
     * Reads mSpeakHint when it runs, not when it was posted; FLAG_NO_HISTORY keeps the hint out of
     * the text that repeat and spell use.
     */
    private final Runnable mSpeakHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mSpeakHint)) {
                mService.getSpeechController().speak(mSpeakHint, SpeechController.QUEUE_MODE_QUEUE,
                        SpeechController.FLAG_NO_HISTORY, null);
            }
        }
    };

    public ProcessorLongHover(MyAccessibilityService service) {
        mService = service;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                onFocused(event);
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                cancelSpeakHint();
                break;
            default:
                break;
        }
    }

    private void onFocused(AccessibilityEvent event) {
        // Cancel and clear first, so a hint pending for the previous node is never spoken after
        // focus moves, and a node without a hint leaves null rather than the old hint.
        cancelSpeakHint();
        mSpeakHint = null;

        final NodeSpeechRuleProcessor processor = NodeSpeechRuleProcessor.getInstance();
        final AccessibilityNodeInfoCompat node = AccessibilityEventCompat.asRecord(event).getSource();
        if (processor == null || node == null) {
            AccessibilityNodeInfoUtils.recycleNodes(node);
            return;
        }
        try {
            final CharSequence hint = processor.getHintForNode(node);
            mSpeakHint = TextUtils.isEmpty(hint) ? null : hint.toString();
        } finally {
            // The source node is recycled on both paths; the hint was already copied to a String.
            AccessibilityNodeInfoUtils.recycleNodes(node);
        }

        // A granularity move into this node speaks its unit, not the hint.
        if (EventState.getInstance().checkAndClearRecentEvent(
                EventState.EVENT_SKIP_HINT_AFTER_GRANULARITY_MOVE)) {
            return;
        }
        // The hint is stored before the granularity check, so getSpeakHint still returns it even
        // when speaking it is skipped.
        if (mSpeakHint != null) {
            mHandler.postDelayed(mSpeakHintRunnable, HINT_DELAY);
        }
    }

    /**
     * The hint of the node that got focus last, or null.
     */
    public String getSpeakHint() {
        return mSpeakHint;
    }

    /**
     * Drops the pending hint speech; the hint stays available.
     */
    public void cancelSpeakHint() {
        mHandler.removeCallbacks(mSpeakHintRunnable);
    }
}
