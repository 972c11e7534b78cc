/*
 * Tracks one cursor granularity and a private copy of the node it applies to, and carries out
 * moves at that granularity. adjustGranularityAt and setGranularityAt choose a unit from those a
 * node supports and lock it. onNodeFocused moves the lock as focus moves. navigate performs the
 * move with a text action, an HTML element action or a search of the window's tree. The locked
 * node is obtained on lock and recycled on replacement or shutdown, so no caller's node is ever
 * held directly.
 */
package com.google.android.marvin.talkback;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.phoneapp.MyAccessibilityService;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;
import com.googlecode.eyesfree.utils.WebNodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cursor's current granularity and the node it is locked to, and moves by it. Text
 * units move within the locked node (a move past its end returns 0, so the cursor can go on in
 * the next node); web units move between HTML elements of the page; heading, link, control and
 * list move accessibility focus between nodes of that kind in the node's window.
 */
public class CursorGranularityManager {

    /** Order in which adjustGranularityAt cycles through the units a node supports. */
    private static final CursorGranularity[] TEXT_GRANULARITIES = {
            CursorGranularity.CHARACTER, CursorGranularity.WORD,
            CursorGranularity.LINE, CursorGranularity.PARAGRAPH};
    /**
     * getSupportedGranularities appends all four native units, or the web ones for a web node,
     * after the text units and in this order, which fixes the cycle order.
     */
    private static final CursorGranularity[] NATIVE_GRANULARITIES = {
            CursorGranularity.HEADING, CursorGranularity.LINK,
            CursorGranularity.CONTROL, CursorGranularity.LIST};
    private static final CursorGranularity[] WEB_GRANULARITIES = {
            CursorGranularity.WEB_HEADING, CursorGranularity.WEB_LINK,
            CursorGranularity.WEB_CONTROL, CursorGranularity.WEB_LIST};

    private final MyAccessibilityService mService;

    /**
     * DEFAULT means no unit is active; it never has a locked node.
     */
    private CursorGranularity mCurrentGranularity = CursorGranularity.DEFAULT;
    /**
     * Own copy made with obtain; null under DEFAULT or when the focused node lacks the current
     * unit.
     */
    private AccessibilityNodeInfoCompat mLockedNode;
    private boolean mSelectionModeActive = false;
    /**
     * Set by startFromLastNode and cleared by every lock, every focus change to a new node and
     * every text move.
     */
    private boolean mStartFromEnd = false;

    public CursorGranularityManager(MyAccessibilityService service) {
        mService = service;
    }

    public CursorGranularity getCurrentGranularity() {
        return mCurrentGranularity;
    }

    /**
     * Whether moves at the current granularity act on this node.
     */
    public boolean isLockedTo(AccessibilityNodeInfoCompat node) {
        // Relies on equals of the compat wrapper; a null lock, DEFAULT or a null node gives false.
        return mCurrentGranularity != CursorGranularity.DEFAULT && mLockedNode != null
                && node != null && mLockedNode.equals(node);
    }

    public boolean isSelectionModeActive() {
        return mSelectionModeActive;
    }

    public void setSelectionModeActive(boolean active) {
        mSelectionModeActive = active;
    }

    /**
     * Moves to the next (direction 1) or previous (-1) unit that the node supports, wrapping
     * round through the default. Returns whether the granularity changed.
     */
    public boolean adjustGranularityAt(AccessibilityNodeInfoCompat node, int direction) {
        if (node == null) {
            return false;
        }
        final List<CursorGranularity> supported = getSupportedGranularities(node);
        // A unit the node does not support is treated as index 0, so the step starts from DEFAULT.
        int index = supported.indexOf(mCurrentGranularity);
        if (index < 0) {
            index = 0;
        }
        final int size = supported.size();
        // The double modulo wraps negative steps, since Java's % keeps the sign. With seven units
        // (DEFAULT, CHARACTER, WORD and the four native ones), -1 from index 0 gives (-1 % 7 + 7)
        // % 7 = 6, the last unit, and +1 from 6 gives 0, DEFAULT. size is at least 5, because
        // DEFAULT and four web or native units are always listed.
        final CursorGranularity next = supported.get(((index + (direction >= 0 ? 1 : -1)) % size + size) % size);
        final boolean changed = next != mCurrentGranularity;
        // Locks even when the unit is unchanged, which also moves the lock to this node and clears
        // mStartFromEnd.
        setLocked(node, next);
        return changed;
    }

    /**
     * Sets the granularity for the node. Returns false when the node does not support it.
     */
    public boolean setGranularityAt(AccessibilityNodeInfoCompat node, CursorGranularity granularity) {
        if (node == null || granularity == null) {
            return false;
        }
        // A web unit on a non-web node, a native unit on a web node, or a text unit the node lacks
        // is refused here.
        if (!getSupportedGranularities(node).contains(granularity)) {
            return false;
        }
        setLocked(node, granularity);
        return true;
    }

    /**
     * Called when accessibility focus moves to a node. The granularity stays; it is locked to the
     * new node when the node supports it.
     */
    public void onNodeFocused(AccessibilityNodeInfoCompat node) {
        if (mCurrentGranularity == CursorGranularity.DEFAULT || node == null) {
            return;
        }
        // Refocusing the locked node leaves mStartFromEnd as it is.
        if (mLockedNode != null && mLockedNode.equals(node)) {
            return;
        }
        mStartFromEnd = false;
        // An unsupported unit stays current but with no node locked, so navigate returns -1 until
        // focus reaches a node that has it.
        setLockedNode(getSupportedGranularities(node).contains(mCurrentGranularity) ? node : null);
    }

    /**
     * The next previous-move in the locked node starts at its end.
     */
    public void startFromLastNode() {
        mStartFromEnd = true;
    }

    public int navigate(int action) {
        return navigate(action, false);
    }

    /**
     * Moves by the current granularity. action is ACTION_NEXT_AT_MOVEMENT_GRANULARITY or
     * ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY (or 1 / -1). Returns 1 when it moved, 0 when there
     * is nothing more in that direction, -1 when no node is locked.
     *
     * @param fromNodeStart the move is the first one in a node just reached
     */
    public int navigate(int action, boolean fromNodeStart) {
        final AccessibilityNodeInfoCompat node = mLockedNode;
        if (node == null || mCurrentGranularity == CursorGranularity.DEFAULT) {
            return -1;
        }
        // Any other action, including -1, counts as a previous move.
        final boolean forward = action == AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY || action == 1;
        // Refreshes the copy so the text, editability and selection reflect the node as it is now.
        node.refresh();

        if (CursorGranularity.isTextGranularity(mCurrentGranularity)) {
            // For a backward move that enters an editable node, the caret is first put at the end
            // of its text (start and end both at its length, 0 for null text), so the first step
            // back starts from the last unit.
            if (!forward && (mStartFromEnd || fromNodeStart) && node.isEditable()) {
                final CharSequence text = node.getText();
                final int end = (text == null) ? 0 : text.length();
                final Bundle selection = new Bundle();
                selection.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SELECTION_START_INT, end);
                selection.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_SELECTION_END_INT, end);
                node.performAction(AccessibilityNodeInfoCompat.ACTION_SET_SELECTION, selection);
            }
            // Cleared after any text move, so only the first move after startFromLastNode starts
            // at the end.
            mStartFromEnd = false;
            final Bundle args = new Bundle();
            args.putInt(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT,
                    mCurrentGranularity.value);
            // Extending the selection is requested only in selection mode and only on editable
            // nodes.
            args.putBoolean(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN,
                    mSelectionModeActive && node.isEditable());
            return node.performAction(forward ? AccessibilityNodeInfoCompat.ACTION_NEXT_AT_MOVEMENT_GRANULARITY
                    : AccessibilityNodeInfoCompat.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, args) ? 1 : 0;
        }

        if (CursorGranularity.isWebGranularity(mCurrentGranularity)) {
            final Bundle args = new Bundle();
            args.putString(AccessibilityNodeInfoCompat.ACTION_ARGUMENT_HTML_ELEMENT_STRING,
                    mCurrentGranularity.htmlElement);
            return node.performAction(forward ? AccessibilityNodeInfoCompat.ACTION_NEXT_HTML_ELEMENT
                    : AccessibilityNodeInfoCompat.ACTION_PREVIOUS_HTML_ELEMENT, args) ? 1 : 0;
        }

        // What remains is a native unit; DEFAULT already returned -1 above.
        return moveToMatchingNode(node, forward) ? 1 : 0;
    }

    /**
     * Moves accessibility focus to the next or previous node of the current kind in the node's
     * window, in traversal (pre-) order.
     */
    private boolean moveToMatchingNode(AccessibilityNodeInfoCompat node, boolean forward) {
        final AccessibilityNodeInfoCompat root = getRoot(node);
        if (root == null) {
            return false;
        }
        final List<AccessibilityNodeInfoCompat> nodes = new ArrayList<AccessibilityNodeInfoCompat>();
        // Only visible nodes are listed, so the current node must be visible to be found;
        // otherwise current is -1 and no move is made.
        collect(root, nodes);
        AccessibilityNodeInfoCompat target = null;
        final int current = nodes.indexOf(node);
        if (current >= 0) {
            // Scans away from the current node and stops at the first match or at the list's end,
            // with no wrap-around.
            for (int i = current + (forward ? 1 : -1); i >= 0 && i < nodes.size(); i += forward ? 1 : -1) {
                final AccessibilityNodeInfoCompat candidate = nodes.get(i);
                if (matches(candidate)) {
                    target = candidate;
                    break;
                }
            }
        }
        final boolean moved = target != null
                && target.performAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS);
        // Every listed node, the target included, is recycled after the focus action, and the root
        // with them when it was visible.
        AccessibilityNodeInfoUtils.recycleNodes(nodes);
        return moved;
    }

    private static AccessibilityNodeInfoCompat getRoot(AccessibilityNodeInfoCompat node) {
        // Walks up from a copy so the locked node itself is never recycled. Each child is recycled
        // once its parent is obtained, and the caller owns the returned root.
        AccessibilityNodeInfoCompat current = AccessibilityNodeInfoCompat.obtain(node);
        AccessibilityNodeInfoCompat parent;
        while ((parent = current.getParent()) != null) {
            AccessibilityNodeInfoUtils.recycleNodes(current);
            current = parent;
        }
        return current;
    }

    private static void collect(AccessibilityNodeInfoCompat node, List<AccessibilityNodeInfoCompat> out) {
        // An invisible node is recycled and its subtree skipped, so its children are never
        // obtained.
        if (!node.isVisibleToUser()) {
            AccessibilityNodeInfoUtils.recycleNodes(node);
            return;
        }
        out.add(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if (child != null) {
                collect(child, out);
            }
        }
    }

    private boolean matches(AccessibilityNodeInfoCompat node) {
        switch (mCurrentGranularity) {
            case HEADING:
                // isHeading exists only from API level 28, so below that no node matches and
                // heading moves always return 0.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && ((AccessibilityNodeInfo) node.getInfo()).isHeading();
            case LINK:
                return hasLink(node);
            case CONTROL:
                return node.isClickable() || node.isCheckable() || node.isEditable()
                        || node.getRangeInfo() != null;
            case LIST:
                return node.getCollectionInfo() != null;
            default:
                // Text, web and DEFAULT units never reach here, since navigate handles them first.
                return false;
        }
    }

    private static boolean hasLink(AccessibilityNodeInfoCompat node) {
        final CharSequence text = node.getText();
        // Only Spanned text with a URLSpan counts; plain strings and content descriptions never
        // make a link.
        if (text instanceof Spanned) {
            final URLSpan[] spans = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
            if (spans != null && spans.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default first, then the text units the node has, then web or node-kind units.
     */
    private List<CursorGranularity> getSupportedGranularities(AccessibilityNodeInfoCompat node) {
        final List<CursorGranularity> result = new ArrayList<CursorGranularity>();
        result.add(CursorGranularity.DEFAULT);
        final int movement = node.getMovementGranularities();
        for (CursorGranularity granularity : TEXT_GRANULARITIES) {
            // Bit test against the node's movement mask: a node reporting CHARACTER and WORD adds
            // exactly those two, in the table's order.
            if ((movement & granularity.value) != 0) {
                result.add(granularity);
            }
        }
        final CursorGranularity[] others = WebNodeUtils.isWebNode(node) ? WEB_GRANULARITIES : NATIVE_GRANULARITIES;
        for (CursorGranularity granularity : others) {
            result.add(granularity);
        }
        return result;
    }

    private void setLocked(AccessibilityNodeInfoCompat node, CursorGranularity granularity) {
        mCurrentGranularity = granularity;
        mStartFromEnd = false;
        // DEFAULT drops the lock, so isLockedTo and navigate treat the manager as unlocked.
        setLockedNode(granularity == CursorGranularity.DEFAULT ? null : node);
    }

    private void setLockedNode(AccessibilityNodeInfoCompat node) {
        if (mLockedNode != null) {
            // Recycles the old copy before storing a fresh obtain of the new node, so the caller
            // may recycle its own node.
            AccessibilityNodeInfoUtils.recycleNodes(mLockedNode);
        }
        mLockedNode = (node == null) ? null : AccessibilityNodeInfoCompat.obtain(node);
    }

    public void shutdown() {
        // Releases the locked copy and returns to DEFAULT; mSelectionModeActive is left as it was.
        setLockedNode(null);
        mCurrentGranularity = CursorGranularity.DEFAULT;
    }
}
