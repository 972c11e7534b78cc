/*
 * Stands in for AccessibilityEventUtils of the old accessibility utilities (an outside library
 * with no Maven artifact): the spoken text of an event.
 */
package com.googlecode.eyesfree.utils;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventUtils {

    private AccessibilityEventUtils() {
    }

    /**
     * The event's text parts joined for speech, or its content description when the text is
     * empty. Returns null when it has neither.
     */
    public static CharSequence getEventTextOrDescription(AccessibilityEvent event) {
        if (event == null) {
            return null;
        }

        final CharSequence text = StringBuilderUtils.getAggregateText(event.getText());
        if (!TextUtils.isEmpty(text)) {
            return text;
        }

        final CharSequence contentDescription = event.getContentDescription();
        if (!TextUtils.isEmpty(contentDescription)) {
            return contentDescription;
        }

        return null;
    }
}
