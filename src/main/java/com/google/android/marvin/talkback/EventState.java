/*
 * Keeps one shared table that maps each flag to the uptime at which it was last set. One component
 * calls addEvent, and a later event handler asks hasRecentEvent or checkAndClearRecentEvent. A
 * flag set more than a second earlier reads as unset, whether or not it was ever cleared.
 */
package com.google.android.marvin.talkback;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Short-lived flags that one part of the screen reader sets so that another part treats the next
 * accessibility event differently. A flag counts only for a second after it was set.
 */
public class EventState {

    /** A granularity move continues in the next focused node: its focus is not spoken. */
    public static final int EVENT_SKIP_FOCUS_PROCESSING_AFTER_GRANULARITY_MOVE = 1;
    /** A granularity move continues in the next focused node: its hint is not spoken. */
    public static final int EVENT_SKIP_HINT_AFTER_GRANULARITY_MOVE = 2;
    /** The cursor is being refocused on purpose, so the focus is spoken again. */
    public static final int EVENT_REFOCUS = 8;
    /** Focus was moved by the service itself and is not spoken. */
    public static final int EVENT_SKIP_FOCUS_SET_BY_SERVICE = 10;

    /** How long a flag counts, in milliseconds. */
    private static final long EVENT_TIMEOUT = 1000;

    /**
     * The only instance; the private constructor keeps others from being made, so every caller
     * shares one flag table.
     */
    private static final EventState sInstance = new EventState();

    /** Flag to the uptime when it was set. */
    private final SparseArray<Long> mEvents = new SparseArray<Long>();

    public static EventState getInstance() {
        return sInstance;
    }

    private EventState() {
    }

    /**
     * Setting a flag again replaces its time, so its one-second window starts over.
     */
    public synchronized void addEvent(int event) {
        mEvents.put(event, SystemClock.uptimeMillis());
    }

    public synchronized void clearEvent(int event) {
        mEvents.remove(event);
    }

    /**
     * Whether the flag was set within the last second, without clearing it.
     */
    public synchronized boolean hasRecentEvent(int event) {
        final Long time = mEvents.get(event);
        // The comparison is strict: a flag set at uptime 5000 reads true at 5999 and false at
        // 6000. Stale entries stay in the table but read as unset.
        return time != null && SystemClock.uptimeMillis() - time < EVENT_TIMEOUT;
    }

    /**
     * Whether the flag was set within the last second. The flag is cleared either way.
     */
    public synchronized boolean checkAndClearRecentEvent(int event) {
        final boolean recent = hasRecentEvent(event);
        mEvents.remove(event);
        return recent;
    }
}
