/*
 * Stands in for StringBuilderUtils of the old accessibility utilities (an outside library with no
 * Maven artifact): joining spoken parts with a separator.
 */
package com.googlecode.eyesfree.utils;

import android.text.SpannableStringBuilder;

public class StringBuilderUtils {

    private StringBuilderUtils() {
    }

    /** The non-empty parts joined with the spoken separator. Never null. */
    public static CharSequence getAggregateText(Iterable<? extends CharSequence> parts) {
        // A null or empty list gives an empty builder here, unlike the library's getAggregateText,
        // which returns null for a null or empty list.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        if (parts != null) {
            for (CharSequence part : parts) {
                m.a(builder, part);
            }
        }
        return builder;
    }
}
