/*
 * Two jobs share one event listener. onActionPerformed records a scroll action and its time, and
 * the next TYPE_VIEW_SCROLLED within a second moves accessibility focus into the scrolled
 * container when the focused item is gone. Touch-start, hover-enter and touch-end events track
 * which nodes a touch passed over and how long it lasted. When single-tap mode is on, a short
 * touch over one node clicks that node or its nearest clickable ancestor.
 */
package com.google.android.marvin.talkback;

import android.os.SystemClock;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.phoneapp.MyAccessibilityService;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

/**
 * Keeps accessibility focus in a list the cursor has scrolled: when the focused item scrolled out
 * of view, focus goes to the first new item (or the last, when scrolling back). In single-tap mode
 * a short tap on an item activates it at once.
 */
public class ProcessorFocusAndSingleTap implements MyAccessibilityService.AccessibilityEventListener {

    /** A scroll event counts as the result of the cursor's scroll within this time. */
    private static final long SCROLL_TIMEOUT = 1000;

    /** Longest touch that counts as a tap, in milliseconds. */
    private static final long TAP_TIMEOUT = 300;

    private final MyAccessibilityService mService;

    private boolean mSingleTapEnabled = false;

    /**
     * 0 means no pending scroll; any other value is ACTION_SCROLL_FORWARD or
     * ACTION_SCROLL_BACKWARD.
     */
    private int mLastScrollAction = 0;
    private long mLastScrollTime = 0;

    private long mTouchStartTime = 0;
    private boolean mTouching = false;
    /**
     * Owned here: replaced and recycled only through setTouchedNode.
     */
    private AccessibilityNodeInfoCompat mTouchedNode;
    private boolean mTouchedSeveralNodes = false;

    public ProcessorFocusAndSingleTap(MyAccessibilityService service) {
        mService = service;
    }

    public void setSingleTapEnabled(boolean enabled) {
        mSingleTapEnabled = enabled;
    }

    /**
     * Called when the cursor performed an action; scroll actions are remembered so that focus can
     * follow the list.
     */
    public void onActionPerformed(int action) {
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                || action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            mLastScrollAction = action;
            mLastScrollTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Whether a focus-cleared event belongs to a deliberate refocus of the same node.
     */
    public boolean isFromRefocusAction(AccessibilityEvent event) {
        // Reads the refocus flag without clearing it, so every focus-cleared event within that
        // second counts.
        return event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED
                && EventState.getInstance().hasRecentEvent(EventState.EVENT_REFOCUS);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                onViewScrolled(event);
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                mTouching = true;
                mTouchStartTime = SystemClock.uptimeMillis();
                // Clears any node left from the previous touch, recycling it.
                setTouchedNode(null);
                mTouchedSeveralNodes = false;
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                // Hover-enter events outside a touch are ignored.
                if (mTouching) {
                    onTouchedNode(event);
                }
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                onTouchEnd();
                break;
            default:
                break;
        }
    }

    private void onViewScrolled(AccessibilityEvent event) {
        // Example: a scroll action at uptime 1000 is matched by a scroll event at 1800 but not at
        // 2100. The first matched event consumes the action, so later scroll events are ignored
        // until the next action.
        if (mLastScrollAction == 0 || SystemClock.uptimeMillis() - mLastScrollTime > SCROLL_TIMEOUT) {
            return;
        }
        final int action = mLastScrollAction;
        mLastScrollAction = 0;

        final AccessibilityNodeInfoCompat source = AccessibilityEventCompat.asRecord(event).getSource();
        if (source == null) {
            return;
        }
        AccessibilityNodeInfoCompat focused = null;
        try {
            focused = source.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
            // Nothing moves while focus is on an item that is still on screen.
            if (focused != null && focused.isVisibleToUser()) {
                // Focus is still on a visible item; the user goes on from there.
                return;
            }
            final boolean forward = action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD;
            final int count = source.getChildCount();
            for (int i = 0; i < count; i++) {
                // Forward scrolling searches children from the first, backward scrolling from the
                // last: with 5 children, backward tries 4, 3, 2, 1, 0.
                final AccessibilityNodeInfoCompat child = source.getChild(forward ? i : count - 1 - i);
                if (child == null) {
                    continue;
                }
                try {
                    // The first visible child that accepts focus ends the search; a child that
                    // refuses is passed over.
                    if (child.isVisibleToUser()
                            && child.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS)) {
                        return;
                    }
                } finally {
                    AccessibilityNodeInfoUtils.recycleNodes(child);
                }
            }
        } finally {
            // Both nodes are recycled on every return path, including the early ones above.
            AccessibilityNodeInfoUtils.recycleNodes(source, focused);
        }
    }

    private void onTouchedNode(AccessibilityEvent event) {
        final AccessibilityNodeInfoCompat source = AccessibilityEventCompat.asRecord(event).getSource();
        if (source == null) {
            return;
        }
        // equals compares nodes, not references, so passing over the same node again does not
        // count as touching several.
        if (mTouchedNode != null && !mTouchedNode.equals(source)) {
            mTouchedSeveralNodes = true;
        }
        setTouchedNode(source);
    }

    private void onTouchEnd() {
        mTouching = false;
        final AccessibilityNodeInfoCompat node = mTouchedNode;
        // Example: a touch that starts at 10000 and ends at 10300 is a tap; one that ends at 10301
        // is not.
        final boolean isTap = SystemClock.uptimeMillis() - mTouchStartTime <= TAP_TIMEOUT;
        // Activation needs all four: single-tap mode, a tap-length touch, only one node touched,
        // and a known node.
        if (mSingleTapEnabled && isTap && !mTouchedSeveralNodes && node != null) {
            clickNodeOrAncestor(node);
        }
        setTouchedNode(null);
    }

    /**
     * Clicks the node, or its nearest ancestor that can be clicked.
     */
    private void clickNodeOrAncestor(AccessibilityNodeInfoCompat node) {
        // Works on a copy, so the loop can recycle each node it leaves while mTouchedNode stays
        // valid until setTouchedNode(null) in onTouchEnd.
        AccessibilityNodeInfoCompat current = AccessibilityNodeInfoCompat.obtain(node);
        while (current != null) {
            // A clickable node that refuses the click sends the search on to its parent; when no
            // ancestor takes the click, the loop ends at the root with nothing done.
            if (current.isClickable() && current.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK)) {
                AccessibilityNodeInfoUtils.recycleNodes(current);
                return;
            }
            final AccessibilityNodeInfoCompat parent = current.getParent();
            AccessibilityNodeInfoUtils.recycleNodes(current);
            current = parent;
        }
    }

    private void setTouchedNode(AccessibilityNodeInfoCompat node) {
        // The same reference is not recycled, so storing the current node again keeps it usable.
        if (mTouchedNode != null && mTouchedNode != node) {
            AccessibilityNodeInfoUtils.recycleNodes(mTouchedNode);
        }
        mTouchedNode = node;
    }
}
