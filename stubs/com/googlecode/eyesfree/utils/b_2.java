/*
 * Stands in for the accessibility-event helper of the old accessibility utilities (an outside
 * library with no Maven artifact, obfuscated name): recycling, type masks, comparison and text of
 * events.
 */
package com.googlecode.eyesfree.utils;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

public class b_2 {

    private b_2() {
    }

    /** Recycles every non-null event in the array. */
    public static void a(AccessibilityEvent[] events) {
        if (events == null) {
            return;
        }
        for (AccessibilityEvent event : events) {
            if (event != null) {
                event.recycle();
            }
        }
    }

    /** Whether the event's type is one of the types in typeMask. */
    public static boolean a(AccessibilityEvent event, int typeMask) {
        return event != null && (event.getEventType() & typeMask) != 0;
    }

    /**
     * Whether the two events describe the same thing: same type, time, source package and class,
     * text, description, state and positions. A null event equals nothing.
     */
    public static boolean a(AccessibilityEvent first, AccessibilityEvent second) {
        if (first == null || second == null) {
            return false;
        }
        if (first == second) {
            return true;
        }
        return first.getEventType() == second.getEventType()
                && first.getEventTime() == second.getEventTime()
                && TextUtils.equals(first.getPackageName(), second.getPackageName())
                && TextUtils.equals(first.getClassName(), second.getClassName())
                && textEquals(first.getText(), second.getText())
                && TextUtils.equals(first.getContentDescription(), second.getContentDescription())
                && TextUtils.equals(first.getBeforeText(), second.getBeforeText())
                && first.isChecked() == second.isChecked()
                && first.isEnabled() == second.isEnabled()
                && first.isPassword() == second.isPassword()
                && first.getItemCount() == second.getItemCount()
                && first.getCurrentItemIndex() == second.getCurrentItemIndex()
                && first.getFromIndex() == second.getFromIndex()
                && first.getToIndex() == second.getToIndex()
                && first.getAddedCount() == second.getAddedCount()
                && first.getRemovedCount() == second.getRemovedCount()
                && first.getScrollX() == second.getScrollX()
                && first.getScrollY() == second.getScrollY()
                && first.getContentChangeTypes() == second.getContentChangeTypes();
    }

    /** The event's text, else its content description. */
    public static CharSequence a(AccessibilityEvent event) {
        return AccessibilityEventUtils.getEventTextOrDescription(event);
    }

    /** The event's text parts joined for speech. Never null for a non-null event. */
    public static CharSequence b(AccessibilityEvent event) {
        if (event == null) {
            return null;
        }
        return StringBuilderUtils.getAggregateText(event.getText());
    }

    private static boolean textEquals(List<CharSequence> first, List<CharSequence> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!TextUtils.equals(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }
}
