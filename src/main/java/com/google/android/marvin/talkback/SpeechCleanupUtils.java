/*
 * Replaces single-character speech text with the spoken value CommonUtils gives for that
 * character. Null or longer text passes through unchanged.
 */
package com.google.android.marvin.talkback;

import android.content.Context;

import com.elvator.common.CommonUtils;

import java.util.regex.Pattern;

public class SpeechCleanupUtils {
    private static final String CONSECUTIVE_CHARACTER_REGEX = "([^\\d])\\1{2,}";
    /**
     * Matches a non-digit followed by two or more copies of itself, such as "!!!", but not "111".
     */
    private static Pattern CONSECUTIVE_CHARACTER_PATTERN = Pattern.compile("([^\\d])\\1{2,}");

    public static CharSequence cleanUp(Context context, CharSequence text) {
        CharSequence retVal = text;
        if (text != null && text.length() == 1) {
            retVal = getCleanValueFor(context, text.charAt(0));
        }

        return retVal;
    }

    public static String getCleanValueFor(Context context, char character) {
        return CommonUtils.getCharacterValue(context, character);
    }
}
