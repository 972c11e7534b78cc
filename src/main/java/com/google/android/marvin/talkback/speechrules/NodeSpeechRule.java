package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityEvent;

/**
 * Rule that describes one kind of node for speech.
 */
public interface NodeSpeechRule {

    /**
     * Whether this rule describes the node.
     */
    public boolean accept(Context context, AccessibilityNodeInfoCompat node);

    /**
     * The text spoken for the node. event is the event that brought the node up, or null.
     */
    public CharSequence format(Context context, AccessibilityNodeInfoCompat node, AccessibilityEvent event);
}
