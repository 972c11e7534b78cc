/*
 * On each accessibility-focus event, inspects the source node. If it is a childless WebView node
 * that WebNodeUtils recognizes as web content and that supports ACTION_NEXT_HTML_ELEMENT, it
 * performs that action once to move focus into the page.
 */
package com.google.android.marvin.talkback;

import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;
import com.googlecode.eyesfree.utils.WebNodeUtils;

/**
 * When accessibility focus lands on a web view whose page is not exposed as child nodes, moves
 * focus into the page with the HTML navigation action, so the page can be read.
 */
public class ProcessorWebContent implements MyAccessibilityService.AccessibilityEventListener {

    private final MyAccessibilityService mService;

    public ProcessorWebContent(MyAccessibilityService service) {
        mService = service;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            return;
        }
        final AccessibilityNodeInfoCompat node = AccessibilityEventCompat.asRecord(event).getSource();
        if (node == null) {
            return;
        }
        try {
            // All four checks must hold: a web view that exposes child nodes is read through those
            // children, and a node lacking the action does not get an action it cannot perform.
            if (node.getChildCount() == 0
                    && AccessibilityNodeInfoUtils.nodeMatchesClassByType(mService, node, android.webkit.WebView.class)
                    && WebNodeUtils.isWebNode(node)
                    && AccessibilityNodeInfoUtils.supportsAnyAction(node,
                            AccessibilityNodeInfoCompat.ACTION_NEXT_HTML_ELEMENT)) {
                node.performAction(AccessibilityNodeInfoCompat.ACTION_NEXT_HTML_ELEMENT);
            }
        } finally {
            // Recycled in finally, so the node is released even if one of the checks throws.
            AccessibilityNodeInfoUtils.recycleNodes(node);
        }
    }
}
