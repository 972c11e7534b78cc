/*
 * Tests TextUtil's font-tag wrapping and removal, and its parsing of schedule date-times into
 * epoch milliseconds.
 */
package com.elvator.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Voice replies are coloured with font tags, which come off again for lists and speech. */
@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    @Test
    public void colourTagsComeOffAndLineBreaksBecomeNewlines() {
        // A null colour falls back to red.
        assertEquals("<font color='red'>hi</font>", TextUtil.wrapColor("hi", null));
        // Both <br> and <BR> become newlines, so the tag match ignores case.
        assertEquals("A\nB\nC", TextUtil.stripFontTags(TextUtil.wrapColor("A", "#FF0000") + "<br>B<BR>C"));
        assertEquals("x", TextUtil.stripFontTags(TextUtil.wrapColor("x", "grey")));
    }

    @Test
    public void scheduleTimesParseInTheDeviceZoneAndBadTextGivesZero() {
        Calendar c = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so the expected value equals the parsed one
        // exactly, in the default time zone.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        assertEquals(c.getTimeInMillis(), TextUtil.parseDateTime("2024-03-05 06:07:08"));
        // Unparseable text and null both give 0 rather than an exception.
        assertEquals(0, TextUtil.parseDateTime("tomorrow"));
        assertEquals(0, TextUtil.parseDateTime(null));
    }
}
