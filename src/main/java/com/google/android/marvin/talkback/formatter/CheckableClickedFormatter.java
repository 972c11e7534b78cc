/*
 * Speaks the checked state of a clicked checkable view. accept keeps view-click events whose
 * source node is checkable, or, when the source has two or more children, whose first or last
 * child is checkable, and stores that node in a static field. format then adds the click sound and
 * haptic at once, speaks the string "[p200]", and posts a task to the service handler that speaks
 * the stored node's state 200 ms later and releases it. accept has to run before format for the
 * same event, because format uses only the node accept stored.
 */
package com.google.android.marvin.talkback.formatter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.support.R;
import com.google.android.marvin.talkback.Utterance;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

@SuppressLint("NewApi")
public class CheckableClickedFormatter implements EventSpeechRule.AccessibilityEventFilter, EventSpeechRule.AccessibilityEventFormatter {
    private MyAccessibilityService context;

    @Override
    public boolean accept(AccessibilityEvent event, final MyAccessibilityService context) {
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        AccessibilityNodeInfoCompat originalNode = AccessibilityEventCompat.asRecord(event).getSource();
        if (originalNode == null) {
            return false;
        }

        if(originalNode.isCheckable()) {
            // The matching node is not recycled here; it passes to the static field and is
            // recycled by the delayed task in format.
            checkableNode = originalNode;
            return true;
        } else {
            int childCount = originalNode.getChildCount();
            // Only the first and last children are checked, and only when there are at least two;
            // for example, a row with children [label, checkbox] matches through the last child,
            // while a node with a single child never matches.
            if (childCount > 1) {
                AccessibilityNodeInfoCompat child1 = originalNode.getChild(0);
                if (child1 != null && child1.isCheckable()) {
                    checkableNode = child1;
                    return true;
                } else {
                    AccessibilityNodeInfoUtils.recycleNodes(child1);
                }
                AccessibilityNodeInfoCompat child2 = originalNode.getChild(childCount - 1);
                if (child2 != null && child2.isCheckable()) {
                    checkableNode = child2;
                    return true;
                } else {
                    AccessibilityNodeInfoUtils.recycleNodes(child2);
                }
            }

        }
        return false;
    }

    /**
     * Holds the node between accept and the delayed task in format. Because it is static, every
     * instance shares it and the most recently accepted event replaces it.
     */
    private static AccessibilityNodeInfoCompat checkableNode;

    @Override
    public boolean format(final AccessibilityEvent event, final MyAccessibilityService context, Utterance utterance) {
        this.context = context;
        context.getSpeechController().speak("[p200]", 0, 2, null, null);
        // After 200 ms the task reads the state, recycles the node and sets the field to null, so
        // a later task finds null and speaks nothing.
        context.handler.postDelayed(() -> {
            checkCheckableState(context);
            AccessibilityNodeInfoUtils.recycleNodes(checkableNode);
            checkableNode = null;
        }, 200);

        utterance.addAuditory(com.elvator.phoneapp.kc.R.id.sounds_clicked);
        utterance.addHaptic(com.elvator.phoneapp.kc.R.id.patterns_clicked);
        // Returning true tells the rule processor the event was handled, so the click sound and
        // haptic queued above are kept.
        return true;
    }

    private void checkCheckableState(MyAccessibilityService context) {
        // Nothing is spoken if the node was already consumed (null) or is not visible.
        if (checkableNode != null && AccessibilityNodeInfoUtils.isVisibleOrLegacy(checkableNode)) {
            String stateDescription;
            // Switch and ToggleButton nodes get on/off strings; every other checkable node gets
            // checked/not-checked strings.
            if (AccessibilityNodeInfoUtils.nodeMatchesAnyClassByType(context, checkableNode, Switch.class, ToggleButton.class)) {
                stateDescription = checkableNode.isChecked() ? context.getString(R.string.value_switch_on) : context.getString(R.string.value_switch_off);
            } else {
                stateDescription = checkableNode.isChecked() ? context.getString(com.elvator.phoneapp.kc.R.string.value_checked) : context.getString(com.elvator.phoneapp.kc.R.string.value_not_checked);
            }
            context.getSpeechController().speak(stateDescription, 0,
                    2, null);
        }
    }
}
