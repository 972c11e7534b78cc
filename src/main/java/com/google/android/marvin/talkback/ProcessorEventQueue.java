/*
 * Every event from the service enters through onAccessibilityEvent: content changes are delayed
 * and collapsed on a main-looper handler, and all other events go to processEvent at once.
 * Accessibility focus and text changes have their own paths that speak through the speech
 * controller with QUEUE_MODE_INTERRUPT. Other events are formatted by EventSpeechRuleProcessor
 * into an Utterance whose sounds, vibrations and text are played in turn. Static fields let other
 * code suppress the next focus or text speech and read what the last focus was.
 */
package com.google.android.marvin.talkback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.DMNotificationListenerService;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.PromptSpeaker;
import com.elvator.phoneapp.kc.R;
import com.google.android.marvin.talkback.formatter.EventSpeechRuleProcessor;
import com.google.android.marvin.talkback.speechrules.NodeSpeechRuleProcessor;
import com.googlecode.eyesfree.utils.AccessibilityEventUtils;
import com.googlecode.eyesfree.utils.StringBuilderUtils;
import com.googlecode.eyesfree.utils.d_2;

/**
 * Turns accessibility events into speech and earcons. Focus changes are spoken with the node
 * description of the speech rules and remembered (mLastFocusedNode, mFocusTextToSpeak); typed and
 * deleted text is spoken; every other event goes through the speech strategy
 * (res/raw/speechstrategy.xml). Bursts of content-change events are collapsed into the last one.
 */
public class ProcessorEventQueue implements MyAccessibilityService.AccessibilityEventListener {

    /** Node that got accessibility focus last, or null. */
    public static AccessibilityNodeInfoCompat mLastFocusedNode;

    /** What was (or would have been) spoken for mLastFocusedNode. */
    public static CharSequence mFocusTextToSpeak;

    /**
     * One-shot flag, set by ignoreAccessibilityFocusSpeak and cleared by the next focus event that
     * gets past the granularity check; being static, it is shared by all instances.
     */
    private static boolean sIgnoreAccessibilityFocusSpeak = false;
    /**
     * One-shot flag, cleared by the next text-change event, which is then neither sounded nor
     * spoken.
     */
    private static boolean sIgnoreTextChangedSpeak = false;

    /** Content changes closer together than this are spoken once. */
    private static final long CONTENT_CHANGE_DELAY = 150;

    /**
     * The only message type, so removeMessages on it drops whatever content change is pending.
     */
    private static final int MSG_PROCESS_EVENT = 1;

    private final MyAccessibilityService mService;
    private final EventSpeechRuleProcessor mRuleProcessor;

    /**
     * Content-change events arrive here as copies obtained in onAccessibilityEvent, which is why
     * the event is recycled once it has been processed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROCESS_EVENT) {
                final AccessibilityEvent event = (AccessibilityEvent) msg.obj;
                processEvent(event);
                event.recycle();
            }
        }
    };

    public ProcessorEventQueue(MyAccessibilityService service) {
        mService = service;
        mRuleProcessor = new EventSpeechRuleProcessor(service);
        // The speech strategy is loaded once, and every rule-driven event and notification uses
        // it.
        mRuleProcessor.addSpeechStrategy(R.raw.speechstrategy);
    }

    /**
     * The next accessibility focus event is not spoken (the service set the focus itself).
     */
    public static void ignoreAccessibilityFocusSpeak() {
        sIgnoreAccessibilityFocusSpeak = true;
    }

    /**
     * The next text change is not spoken (the service changed the text itself).
     */
    public static void ignoreTextChangedSpeak() {
        sIgnoreTextChangedSpeak = true;
    }

    /**
     * Forgets the last focused node.
     */
    public static void cleanLastFocuseNode() {
        mLastFocusedNode = null;
        mFocusTextToSpeak = null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            // Only the last of a burst of changes is processed.
            mHandler.removeMessages(MSG_PROCESS_EVENT);
            // Example: changes at 0, 100 and 200 ms each replace the pending one, so only the 200
            // ms event is processed, at 350 ms. A steady stream of changes less than 150 ms apart
            // is not processed until it pauses.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROCESS_EVENT,
                    AccessibilityEvent.obtain(event)), CONTENT_CHANGE_DELAY);
            return;
        }
        processEvent(event);
    }

    /**
     * A notification posted while the notification listener is connected: it is formatted with
     * the speech strategy and reported by NotificationKeyHandler.
     */
    public void onNotificationPosted(StatusBarNotification notification) {
        // The Utterance filled here is not spoken by this method.
        mRuleProcessor.processEvent(notification, new Utterance());
    }

    private void processEvent(AccessibilityEvent event) {
        // Focus and text changes return before reaching the speech rules; a window state change
        // plays its earcon and vibration and then still goes through the rules.
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                processFocusEvent(event);
                return;
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                processTextChangedEvent(event);
                return;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                playFeedback(R.id.sounds_window_state, R.id.patterns_window_state);
                break;
            default:
                break;
        }

        final Utterance utterance = new Utterance();
        // When the rules produce a result, the utterance is played with a queue mode chosen by
        // event type; the click sounds below play only when they do not.
        if (mRuleProcessor.processEvent(event, utterance)) {
            speakUtterance(utterance, getQueueMode(event));
            return;
        }

        // Clicks that no rule describes still get their sound.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            playFeedback(R.id.sounds_clicked, R.id.patterns_clicked);
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            playFeedback(R.id.sounds_long_clicked, R.id.patterns_long_clicked);
        }
    }

    private void processFocusEvent(AccessibilityEvent event) {
        // A missing source drops the event, so nothing is remembered, sounded or spoken.
        final AccessibilityNodeInfoCompat node = AccessibilityEventCompat.asRecord(event).getSource();
        if (node == null) {
            return;
        }
        // Stored before the skip checks, so mLastFocusedNode and mFocusTextToSpeak follow every
        // focus even when nothing is spoken.
        mLastFocusedNode = node;

        // A remark the user saved for this view is read in place of its description.
        CharSequence text = AccessibilityNodeHelper.lookupEventResult(mService, event, node);
        final NodeSpeechRuleProcessor processor = NodeSpeechRuleProcessor.getInstance();
        // The text is chosen in order: the saved remark, then the tree description from the speech
        // rules when the processor exists, then the event's own text or description.
        if (processor != null && text == null) {
            text = processor.getDescriptionForTree(node, event);
        }
        if (TextUtils.isEmpty(text)) {
            text = AccessibilityEventUtils.getEventTextOrDescription(event);
        }
        mFocusTextToSpeak = text;

        // A granularity move into this node speaks its unit instead.
        if (EventState.getInstance().checkAndClearRecentEvent(
                EventState.EVENT_SKIP_FOCUS_PROCESSING_AFTER_GRANULARITY_MOVE)) {
            return;
        }
        if (sIgnoreAccessibilityFocusSpeak) {
            sIgnoreAccessibilityFocusSpeak = false;
            return;
        }

        // The earcon plays before the speech, and a node with no text still gets its sound.
        playFocusFeedback(node);
        if (!TextUtils.isEmpty(text)) {
            mService.getSpeechController().speak(text, SpeechController.QUEUE_MODE_INTERRUPT, 0, null);
        }
    }

    /**
     * Speaks what was typed (with the input sound) or what was deleted (with the delete sound).
     * The contents of password fields are not spoken.
     */
    private void processTextChangedEvent(AccessibilityEvent event) {
        if (sIgnoreTextChangedSpeak) {
            sIgnoreTextChangedSpeak = false;
            return;
        }

        final int added = event.getAddedCount();
        final int removed = event.getRemovedCount();
        final int fromIndex = event.getFromIndex();
        // Only the first text item is used; an event with no text gives null, so only a deletion
        // can then be spoken.
        final CharSequence text = event.getText().isEmpty() ? null : event.getText().get(0);
        final CharSequence before = event.getBeforeText();

        CharSequence changed = null;
        final int soundId;
        // An event with both added and removed characters is treated as typing. Example: text
        // hello, fromIndex 4 and added 1 give o; for a deletion the same range is taken from the
        // before text. A range outside the text leaves changed null, so only the sound plays.
        if (added > 0) {
            soundId = R.id.sounds_input;
            if (text != null && fromIndex >= 0 && fromIndex + added <= text.length()) {
                changed = text.subSequence(fromIndex, fromIndex + added);
            }
        } else if (removed > 0) {
            soundId = R.id.sounds_delete;
            if (before != null && fromIndex >= 0 && fromIndex + removed <= before.length()) {
                changed = before.subSequence(fromIndex, fromIndex + removed);
            }
        } else {
            // With neither count set there is no change to report: no sound and no speech.
            return;
        }

        PhoneApp.getFeedbackController().playAuditory(soundId);
        // The sound still plays for password fields; only the speech is withheld.
        if (event.isPassword() || TextUtils.isEmpty(changed)) {
            return;
        }
        if (changed.length() == 1) {
            // A single character is spoken as the prompt PromptSpeaker gives for it, not as the
            // bare character.
            changed = PromptSpeaker.getPromptForChar(changed.charAt(0));
        }
        mService.getSpeechController().speak(changed, SpeechController.QUEUE_MODE_INTERRUPT, 0, null);
    }

    /**
     * Earcon and vibration for a focused node, by what the node is: a key of the keyboard, a list
     * item, a clickable or focusable node, or a node the user cannot act on.
     */
    private void playFocusFeedback(AccessibilityNodeInfoCompat node) {
        final int soundId;
        // The first matching test picks the sound: a node in a keyboard window wins over a list
        // item, which wins over the d_2.i and d_2.j tests, and so on down. The vibration is chosen
        // separately by d_2.h.
        if (isInInputMethod(node)) {
            soundId = R.id.sounds_keyboard;
        } else if (node.getCollectionItemInfo() != null) {
            soundId = R.id.sounds_listitem;
        } else if (d_2.i(node) || d_2.j(node)) {
            soundId = R.id.sounds_clickable;
        } else if (node.isFocusable()) {
            soundId = R.id.sounds_focusable;
        } else {
            soundId = R.id.sounds_unactionable;
        }
        playFeedback(soundId, d_2.h(node) ? R.id.patterns_actionable : R.id.patterns_focused);
    }

    private static boolean isInInputMethod(AccessibilityNodeInfoCompat node) {
        try {
            // Reads the window of the wrapped node; any exception here counts as not being in a
            // keyboard.
            final AccessibilityWindowInfo window = ((AccessibilityNodeInfo) node.getInfo()).getWindow();
            return window != null && window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD;
        } catch (Exception e) {
            return false;
        }
    }

    private void speakUtterance(Utterance utterance, int queueMode) {
        // Sounds and vibrations start before the text, and they all play even when the text is
        // empty.
        for (int soundId : utterance.getAuditory()) {
            PhoneApp.getFeedbackController().playAuditory(soundId);
        }
        for (int patternId : utterance.getHaptic()) {
            PhoneApp.getFeedbackController().playHaptic(patternId);
        }
        // The spoken parts are joined by getAggregateText into one speech request.
        final CharSequence text = StringBuilderUtils.getAggregateText(utterance.getSpoken());
        if (!TextUtils.isEmpty(text)) {
            mService.getSpeechController().speak(text, queueMode, 0, null);
        }
    }

    /**
     * User actions interrupt what is being spoken; everything else waits its turn.
     */
    private static int getQueueMode(AccessibilityEvent event) {
        // Every other type, window and content changes included, is queued behind current speech.
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return SpeechController.QUEUE_MODE_INTERRUPT;
            default:
                return SpeechController.QUEUE_MODE_QUEUE;
        }
    }

    private static void playFeedback(int soundId, int patternId) {
        PhoneApp.getFeedbackController().playAuditory(soundId);
        PhoneApp.getFeedbackController().playHaptic(patternId);
    }
}
