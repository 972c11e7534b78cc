/*
 * Stands in for the span-stripping helper of the old accessibility utilities (an outside library
 * with no Maven artifact, obfuscated name).
 */
package com.googlecode.eyesfree.utils.q;

import android.text.Spannable;

public class d_2 {

    private d_2() {
    }

    /** Removes every span of spanClass from text, when text can hold spans. */
    public static void a(CharSequence text, Class<?> spanClass) {
        if (!(text instanceof Spannable) || spanClass == null) {
            return;
        }
        final Spannable spannable = (Spannable) text;
        final Object[] spans = spannable.getSpans(0, spannable.length(), spanClass);
        if (spans == null) {
            return;
        }
        for (Object span : spans) {
            spannable.removeSpan(span);
        }
    }
}
