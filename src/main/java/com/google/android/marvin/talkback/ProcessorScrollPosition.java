/*
 * Handles scroll events: each distinct scroll position plays one sound through the feedback
 * controller and, when enabled, speaks the visible range. mLastFromIndex, mLastToIndex and
 * mLastScrollY filter out repeated reports of one position and are reset on every window change.
 * mLastToneTime rate-limits the plain scroll tone.
 */
package com.google.android.marvin.talkback;

import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;

/**
 * Feedback for scrolled lists and pages: a scroll tone, or the top/bottom sound at either end
 * (setting ViewScrollEffectEnable), and the visible range of a list (setting
 * AllowReportListScrollInfo).
 */
public class ProcessorScrollPosition implements MyAccessibilityService.AccessibilityEventListener {

    /** Tones closer together than this are not repeated. */
    private static final long MIN_TONE_INTERVAL = 150;

    private final MyAccessibilityService mService;

    /**
     * -2 means no position seen yet, so the first scroll after construction or a window change
     * counts as new.
     */
    private int mLastFromIndex = -2;
    private int mLastToIndex = -2;
    private int mLastScrollY = -2;
    private long mLastToneTime = 0;

    public ProcessorScrollPosition(MyAccessibilityService service) {
        mService = service;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        final int type = event.getEventType();
        if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // A new window starts fresh, so reaching an identical position on another screen still
            // gives feedback.
            mLastFromIndex = mLastToIndex = mLastScrollY = -2;
            return;
        }
        if (type != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            return;
        }

        final int fromIndex = event.getFromIndex();
        final int toIndex = event.getToIndex();
        final int itemCount = event.getItemCount();
        final int scrollY = event.getScrollY();
        // A list reports the same position several times per scroll; only changes count.
        if (fromIndex == mLastFromIndex && toIndex == mLastToIndex && scrollY == mLastScrollY) {
            return;
        }
        mLastFromIndex = fromIndex;
        mLastToIndex = toIndex;
        mLastScrollY = scrollY;

        if (Config.getInstance().GBool("ViewScrollEffectEnable", true)) {
            playScrollFeedback(event, fromIndex, toIndex, itemCount, scrollY);
        }

        if (Config.getInstance().GBool("AllowReportListScrollInfo", false)
                && itemCount > 0 && fromIndex >= 0 && toIndex >= fromIndex) {
            // Indices are zero-based, hence the +1: fromIndex 10, toIndex 19 and itemCount 50 are
            // spoken as items 11 to 20 of 50.
            SpeakServiceForApp.speakNowMinor(mService.getString(R.string.template_scroll_from_count,
                    fromIndex + 1, toIndex + 1, itemCount));
        }
    }

    private void playScrollFeedback(AccessibilityEvent event, int fromIndex, int toIndex, int itemCount, int scrollY) {
        final int soundId;
        // Lists with a known count decide by index and other views by scroll offset; with neither,
        // only the plain tone is left. For 50 items, fromIndex 40 and toIndex 49 gives 49 >= 49
        // and plays the end sound, while fromIndex 0 plays the header sound before the end is
        // checked.
        if (itemCount > 0 && fromIndex >= 0) {
            if (fromIndex == 0) {
                soundId = R.id.sounds_reach_header;
            } else if (toIndex >= itemCount - 1) {
                soundId = R.id.sounds_reach_end;
            } else {
                soundId = R.id.sounds_scrolled_tone;
            }
        } else if (scrollY >= 0 && event.getMaxScrollY() > 0) {
            if (scrollY == 0) {
                soundId = R.id.sounds_reach_header;
            } else if (scrollY >= event.getMaxScrollY()) {
                soundId = R.id.sounds_reach_end;
            } else {
                soundId = R.id.sounds_scrolled_tone;
            }
        } else {
            soundId = R.id.sounds_scrolled_tone;
        }

        final long now = SystemClock.uptimeMillis();
        // Only the plain tone is throttled: a tone 100 ms after the last sound is dropped, but
        // header and end sounds always play and also restart the 150 ms window.
        if (soundId == R.id.sounds_scrolled_tone && now - mLastToneTime < MIN_TONE_INTERVAL) {
            return;
        }
        mLastToneTime = now;
        PhoneApp.getFeedbackController().playAuditory(soundId);
    }
}
