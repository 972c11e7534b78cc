/*
 * Stands in for the string-builder helper of the old accessibility utilities (an outside library
 * with no Maven artifact, obfuscated name): appending spoken parts with a separator.
 */
package com.googlecode.eyesfree.utils;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public class m {

    /** Put between parts, so a speech engine pauses briefly. */
    private static final String SEPARATOR = ", ";

    private m() {
    }

    /**
     * Appends each non-empty part, with the separator before it when the builder already holds
     * text. Returns the builder.
     */
    public static SpannableStringBuilder a(SpannableStringBuilder builder, CharSequence... parts) {
        if (parts == null) {
            return builder;
        }
        for (CharSequence part : parts) {
            if (TextUtils.isEmpty(part) || TextUtils.getTrimmedLength(part) == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(part);
        }
        return builder;
    }
}
