/*
 * Lists the cursor movement units with the three values that sort them: a spoken name resource, a
 * text movement constant and an HTML element name. The static tests read those values, so each
 * constant falls into at most one of the text, web and native kinds, and DEFAULT falls into none.
 */
package com.google.android.marvin.talkback;

import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.phoneapp.kc.R;

/**
 * Units the cursor can move by. The text units use the node's own movement granularities; the
 * web units move between HTML elements of a web page; heading, link, control and list move between
 * nodes of those kinds.
 */
public enum CursorGranularity {
    /**
     * DEFAULT has value 0 and no element name, so none of the three tests accepts it.
     */
    DEFAULT(R.string.granularity_default, 0, null),
    CHARACTER(R.string.granularity_character, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER, null),
    WORD(R.string.granularity_word, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD, null),
    LINE(R.string.granularity_line, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_LINE, null),
    PARAGRAPH(R.string.granularity_paragraph, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_PARAGRAPH, null),
    HEADING(R.string.granularity_native_heading, 0, null),
    LINK(R.string.granularity_native_link, 0, null),
    CONTROL(R.string.granularity_native_control, 0, null),
    LIST(R.string.granularity_native_list, 0, null),
    /**
     * Web units reuse the native units' name resources, so both kinds are announced alike; only
     * htmlElement tells them apart.
     */
    WEB_HEADING(R.string.granularity_native_heading, 0, "HEADING"),
    WEB_LINK(R.string.granularity_native_link, 0, "LINK"),
    WEB_CONTROL(R.string.granularity_native_control, 0, "CONTROL"),
    WEB_LIST(R.string.granularity_native_list, 0, "LIST");

    /** Name spoken when the granularity is chosen. */
    public final int resId;

    /** AccessibilityNodeInfo.MOVEMENT_GRANULARITY_* of a text unit, 0 for the others. */
    public final int value;

    /** HTML element name of a web unit, null for the others. */
    public final String htmlElement;

    CursorGranularity(int resId, int value, String htmlElement) {
        this.resId = resId;
        this.value = value;
        this.htmlElement = htmlElement;
    }

    /**
     * Whether the granularity moves between elements of a web page.
     */
    public static boolean isWebGranularity(CursorGranularity granularity) {
        // Null-safe; a unit counts as web exactly when it has an element name.
        return granularity != null && granularity.htmlElement != null;
    }

    /**
     * Whether the granularity moves between nodes of a kind (heading, link, control, list).
     */
    public static boolean isNativeGranularity(CursorGranularity granularity) {
        // These are identity tests, so the WEB_ units are not native, even though they share these
        // units' name resources.
        return granularity == HEADING || granularity == LINK || granularity == CONTROL || granularity == LIST;
    }

    /**
     * Whether the granularity moves through the text of one node.
     */
    public static boolean isTextGranularity(CursorGranularity granularity) {
        // A nonzero movement constant marks a text unit; null returns false.
        return granularity != null && granularity.value != 0;
    }
}
