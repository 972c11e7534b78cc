/*
 * Helpers for display text marked up with simple HTML font tags: wrapping text in a colour,
 * stripping those tags again, a grey no-speech hint, and parsing a date-time string to epoch
 * milliseconds.
 */
package com.elvator.util;

import android.content.Context;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtil {
    public static String getNoSpeakHint() {
        Context ctx = VoiceService.getContext();
        String noSpeakHint = ctx.getString(StringRes.understander_no_speak);
        return wrapColor(noSpeakHint, "grey");
    }

    public static String stripFontTags(String origin) {
        // Only tags written with single quotes and a colour of letters, digits or # are removed,
        // the form wrapColor produces; <br> or <BR> becomes a newline.
        return origin.replaceAll("<font color='([A-Za-z\\d#]+)'>", "")
                .replace("</font>", "")
                .replaceAll("<br>|<BR>", "\n");
    }

    public static String wrapColor(String text, String color) {
        // A null colour falls back to red, and the text goes in without escaping.
        return "<font color='" + (color == null ? "red" : color) + "'>" + text + "</font>";
    }

    public static long parseDateTime(String s) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(s);
            return date.getTime();
        } catch (Exception e) {

        }
        // Any parse failure, null included, gives 0; parsing uses the device's default time zone.
        return 0;
    }
}
