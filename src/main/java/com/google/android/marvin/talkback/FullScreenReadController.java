/*
 * Drives continuous reading on a main-looper handler. startReading moves the cursor, then a chain
 * of delayed runnables polls the speech state and calls moveForward once speech ends, so one move
 * follows another until the cursor runs out or interrupt stops it. A web node switches the state
 * to ENTERING_WEB_CONTENT, and removeDelayAction and performDelayAction from the speech side then
 * decide when reading goes on. Text collection runs on its own thread, scrolling and extracting
 * page text, and reports back on the main thread. mReadingState and mCollectCancelled tell every
 * loop and runnable whether to continue.
 */
package com.google.android.marvin.talkback;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import accessibility.node.compat.tree.helper.InputFocusFinder;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.NodeTextExtractor;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListFragment;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;
import com.googlecode.eyesfree.utils.NodeUtils;
import com.googlecode.eyesfree.utils.WebNodeUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Continuous reading: the cursor moves from node to node by itself, each move waiting until the
 * previous node has been spoken, until the end of the screen or until the user touches the screen.
 * Also collects all text of the screen, scrolling its list through, for copying or editing.
 */
public class FullScreenReadController implements MyAccessibilityService.AccessibilityEventListener {

    public enum AutomaticReadingState {
        /** Not reading. */
        STOPPED,
        /** Reading node after node. */
        ACTIVE,
        /** The cursor went into a web page; reading goes on when the page's speech ends. */
        ENTERING_WEB_CONTENT,
        /** Collecting the text of the screen. */
        COLLECTING_TEXT
    }

    /** Poll interval while waiting for speech to end. */
    private static final long SPEECH_CHECK_INTERVAL = 100;
    /** Wait after a move before the new node's speech is checked. */
    private static final long MOVE_SETTLE_DELAY = 300;
    /** Wait for the speech of web content before reading goes on anyway. */
    private static final long WEB_CONTENT_TIMEOUT = 3000;
    /** Wait after a scroll while collecting text. */
    private static final long SCROLL_SETTLE_DELAY = 600;
    /** Most pages scrolled through while collecting text. */
    private static final int MAX_COLLECT_PAGES = 50;

    private final MyAccessibilityService mService;
    /**
     * Handler on the main looper, so every reading runnable and the delivery of collected text run
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile AutomaticReadingState mReadingState = AutomaticReadingState.STOPPED;
    /**
     * Written by interrupt and read by the collection thread between scrolls, hence volatile; once
     * it is true, collectText stops at its next check and the handler receives an empty string.
     */
    private volatile boolean mCollectCancelled = false;

    /** Waits until the node is spoken, then moves on. */
    private final Runnable mCheckSpeechRunnable = new Runnable() {
        @Override
        public void run() {
            // A stop between posting and running turns this into a no-op, so no further move
            // happens.
            if (mReadingState != AutomaticReadingState.ACTIVE) {
                return;
            }
            // Polls every 100 ms while speech goes on; a node that takes 2.5 s to speak is checked
            // about 25 times before the next move.
            if (SpeakServiceForApp.isSpeaking(0)) {
                mHandler.postDelayed(this, SPEECH_CHECK_INTERVAL);
                return;
            }
            moveForward();
        }
    };

    /** Goes on reading after web content has been entered. */
    private final Runnable mDelayAction = new Runnable() {
        @Override
        public void run() {
            // Acts only in ENTERING_WEB_CONTENT, whether it was reached by the 3 s timeout or by
            // performDelayAction; after an interrupt it does nothing. Otherwise it restarts the
            // polling chain 300 ms later.
            if (mReadingState == AutomaticReadingState.ENTERING_WEB_CONTENT) {
                mReadingState = AutomaticReadingState.ACTIVE;
                mHandler.postDelayed(mCheckSpeechRunnable, MOVE_SETTLE_DELAY);
            }
        }
    };

    public FullScreenReadController(MyAccessibilityService service) {
        mService = service;
    }

    public AutomaticReadingState getReadingState() {
        return mReadingState;
    }

    public boolean isActive() {
        return mReadingState == AutomaticReadingState.ACTIVE
                || mReadingState == AutomaticReadingState.ENTERING_WEB_CONTENT;
    }

    public boolean isInCollectionTextMode() {
        return mReadingState == AutomaticReadingState.COLLECTING_TEXT;
    }

    /**
     * Whether a keyword search is under way. Nothing in this build starts one.
     */
    public boolean isSearchKeyword() {
        return false;
    }

    /**
     * Starts reading from the top of the screen, or from the node under the cursor.
     */
    public void startReading(boolean fromBeginning) {
        // Without a cursor controller nothing can be read, and the state stays as it was.
        final CursorController cursor = mService.cursorController;
        if (cursor == null) {
            return;
        }
        // Drops runnables left over from an earlier run, so only one polling chain is alive at a
        // time.
        interrupt();
        mReadingState = AutomaticReadingState.ACTIVE;
        if (fromBeginning) {
            // jumpToTop moves to the first node after 300 ms; its speech is waited for then.
            cursor.jumpToTop();
            // Twice the settle delay, 600 ms, before the first speech check.
            mHandler.postDelayed(mCheckSpeechRunnable, MOVE_SETTLE_DELAY * 2);
        } else {
            // refocus is tried first so reading starts at the node already under the cursor; when
            // it returns false, the cursor steps to the next node instead.
            if (!cursor.refocus()) {
                cursor.next(true, true);
            }
            mHandler.postDelayed(mCheckSpeechRunnable, MOVE_SETTLE_DELAY);
        }
    }

    /**
     * Runs only after speech has ended; each successful step posts the next speech check, which
     * leads back here.
     */
    private void moveForward() {
        final CursorController cursor = mService.cursorController;
        // A missing cursor, or a false result from next, stops reading and plays the completion
        // sound.
        if (cursor == null || !cursor.next(true, true)) {
            // The end of the screen.
            interrupt();
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_complete);
            return;
        }

        // The new cursor node is fetched only to test whether it is web content, and it is
        // recycled at once.
        final AccessibilityNodeInfoCompat current = cursor.getCursor();
        final boolean inWebContent = current != null && WebNodeUtils.isWebNode(current);
        NodeUtils.recycle(current);
        if (inWebContent) {
            // The polling chain is not reposted here; reading resumes only through mDelayAction,
            // either after 3 s or when performDelayAction is called.
            mReadingState = AutomaticReadingState.ENTERING_WEB_CONTENT;
            mHandler.postDelayed(mDelayAction, WEB_CONTENT_TIMEOUT);
        } else {
            mHandler.postDelayed(mCheckSpeechRunnable, MOVE_SETTLE_DELAY);
        }
    }

    /**
     * The speech of web content started: reading waits for its end.
     */
    public void removeDelayAction() {
        // Cancels the 3 s timeout, so from here on only performDelayAction resumes reading.
        mHandler.removeCallbacks(mDelayAction);
    }

    /**
     * The speech of web content ended: reading goes on now.
     */
    public void performDelayAction() {
        // The pending timeout is removed before the action runs directly, so it cannot run a
        // second time later.
        mHandler.removeCallbacks(mDelayAction);
        mDelayAction.run();
    }

    /**
     * Stops reading and text collection.
     */
    public void interrupt() {
        // Does not wait for the collection thread; that thread sees the cancel flag at its next
        // check.
        mHandler.removeCallbacks(mCheckSpeechRunnable);
        mHandler.removeCallbacks(mDelayAction);
        mCollectCancelled = true;
        mReadingState = AutomaticReadingState.STOPPED;
    }

    public void shutdown() {
        interrupt();
    }

    /**
     * Touching the screen or a new window stops reading. While text is being collected, the
     * events its scrolling causes are swallowed. Returns whether the event is swallowed.
     */
    public boolean swallowAccessibilityEvent(AccessibilityEvent event) {
        final int type = event.getEventType();
        // In collection mode, scroll and content-change events are swallowed because they come
        // from the collector's own scrolling, and nothing else is touched. Otherwise a touch start
        // or a new window stops an active reading, and the event is still passed on.
        if (isInCollectionTextMode()) {
            return type == AccessibilityEvent.TYPE_VIEW_SCROLLED
                    || type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        }
        if (isActive() && (type == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START
                || type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)) {
            interrupt();
        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Reading is driven by its own timers; window changes are handled in
        // swallowAccessibilityEvent, which sees every event first.
    }

    /**
     * A gesture while text is being collected cancels the collection.
     */
    public void onGesture(int gestureId) {
        // Outside collection mode gestures are ignored here, including during reading.
        if (isInCollectionTextMode()) {
            interrupt();
            PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_cancel);
        }
    }

    /**
     * Collects the text of the screen on a background thread, scrolling its list through page by
     * page (after scrolling back to the top first when fromTop is set). The text is handed to the
     * handler on the main thread; an empty text when the collection was cancelled. Returns false
     * when the screen has no window to read.
     */
    public boolean collectSreenText(final boolean fromTop, final CommonListFragment.RefreshRequestHandler handler) {
        // The root is fetched only to check that a window exists and is recycled at once; the
        // thread fetches a fresh root for each page.
        final AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(mService);
        if (root == null) {
            return false;
        }
        AccessibilityNodeInfoUtils.recycleNodes(root);

        interrupt();
        // interrupt has just set the cancel flag, so it is cleared again here; otherwise
        // collectText would stop before its first page.
        mCollectCancelled = false;
        mReadingState = AutomaticReadingState.COLLECTING_TEXT;

        // Each scroll sleeps 600 ms, so the work runs off the main thread; with up to 50 pages
        // back and 50 forward it can take about a minute.
        new Thread("FullScreenTextCollector") {
            @Override
            public void run() {
                final String text = collectText(fromTop);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read at delivery time, so a cancel that arrives after
                        // collection ended but before this runs still yields an empty string.
                        final boolean cancelled = mCollectCancelled;
                        // The state is reset only while it is still COLLECTING_TEXT, so a reading
                        // started in between keeps ACTIVE.
                        if (mReadingState == AutomaticReadingState.COLLECTING_TEXT) {
                            mReadingState = AutomaticReadingState.STOPPED;
                        }
                        if (handler != null) {
                            handler.onRefreshRequest(cancelled ? "" : text);
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    /**
     * Text is built page by page, and each page is compared only with the page before it.
     */
    private String collectText(boolean fromTop) {
        final StringBuilder result = new StringBuilder();
        String previousPage = null;

        if (fromTop) {
            // Scrolls back until a scroll fails or the collection is cancelled, at most 50 times,
            // to reach the top of the list.
            for (int i = 0; i < MAX_COLLECT_PAGES && !mCollectCancelled; i++) {
                if (!scroll(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)) {
                    break;
                }
            }
        }

        // At most 50 pages even if the list keeps scrolling; the loop ends early when no window is
        // found, when a forward scroll fails, or on cancel.
        for (int page = 0; page < MAX_COLLECT_PAGES && !mCollectCancelled; page++) {
            // A fresh root for each page, because the previous one was recycled and the scroll
            // changed the content.
            final AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(mService);
            if (root == null) {
                break;
            }
            // collectScreenText recycles root with the nodes it visits.
            final String pageText = NodeTextExtractor.collectScreenText(root);
            appendNewLines(result, previousPage, pageText);
            previousPage = pageText;

            if (!scroll(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)) {
                break;
            }
        }
        return result.toString();
    }

    /**
     * Appends the lines of the page that the previous page did not show already.
     */
    private static void appendNewLines(StringBuilder result, String previousPage, String page) {
        // Example: previous page A\nB\nC and page B\nC\nD append only D. Whitespace-only lines are
        // dropped, lines repeated within one page are all kept, and lines last seen two pages
        // earlier are added again. The comparison uses the untrimmed line.
        if (TextUtils.isEmpty(page)) {
            return;
        }
        final String[] previousLines = (previousPage == null) ? new String[0] : previousPage.split("\n");
        final Set<String> seen = new HashSet<String>(Arrays.asList(previousLines));
        for (String line : page.split("\n")) {
            if (TextUtils.isEmpty(line.trim()) || seen.contains(line)) {
                continue;
            }
            // Separators go only between lines, so the result has no leading or trailing newline.
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(line);
        }
    }

    /**
     * Scrolls the screen's main scrollable node and waits for it to settle. Returns false when
     * there is nothing (more) to scroll.
     */
    private boolean scroll(int action) {
        // Scrolls the first scrollable node NodeUtils finds under the root; a missing node or a
        // refused action means there is nothing more to scroll.
        final AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(mService);
        if (root == null) {
            return false;
        }
        AccessibilityNodeInfoCompat scrollable = null;
        try {
            scrollable = NodeUtils.findMatchingNode(mService, root, NodeUtils.SCROLLABLE_FILTER);
            if (scrollable == null || !scrollable.performAction(action)) {
                return false;
            }
        } finally {
            // Root and scrollable are recycled on both the failing and the successful path.
            AccessibilityNodeInfoUtils.recycleNodes(root, scrollable);
        }
        try {
            // The sleep lets the list settle before the next root is fetched; an interrupt of the
            // thread counts as nothing more to scroll.
            Thread.sleep(SCROLL_SETTLE_DELAY);
        } catch (InterruptedException e) {
            return false;
        }
        // A cancel during the sleep reports failure, which ends both scroll loops in collectText.
        return !mCollectCancelled;
    }
}
