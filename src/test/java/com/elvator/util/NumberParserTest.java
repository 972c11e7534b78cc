/*
 * Each test feeds NumberParser's static helpers sample text and checks the exact result: ordinals
 * bounded by a list size, a spoken number matched against listed numbers, SIM cards and single
 * digits, the span of spoken text behind an abbreviation, and speak with the clipboard. The
 * Robolectric runner supplies the Context and ClipboardManager that the last test reads. That test
 * also changes the shared SettingsStore singleton, so it turns auto-copy off again in a finally
 * block.
 */
package com.elvator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;

import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Voice skills pick list entries, SIM cards and phone numbers out of spoken text. */
@RunWith(RobolectricTestRunner.class)
public class NumberParserTest {

    @Test
    public void ordinalsInDigitsChineseKoreanAndEnglishStayWithinTheList() {
        // The second argument is the list size and results are 1-based positions, so a size of 5
        // admits 1 to 5 and anything else gives -1.
        assertEquals(2, NumberParser.parseOrdinal("Number 2", 5));
        assertEquals(3, NumberParser.parseOrdinal("第3个", 5));
        assertEquals(2, NumberParser.parseOrdinal("第二个", 5));
        assertEquals(2, NumberParser.parseOrdinal("두번째", 5));
        assertEquals(5, NumberParser.parseOrdinal("다섯번째", 5));
        assertEquals(5, NumberParser.parseOrdinal("오번", 5));
        assertEquals(3, NumberParser.parseOrdinal("third", 5));
        // beyond the list, or an empty list or text: none
        assertEquals(-1, NumberParser.parseOrdinal("第四个", 3));
        assertEquals(-1, NumberParser.parseOrdinal("4th", 3));
        // The whole number 12 is read rather than its first digit 1, and 12 exceeds the size of 5.
        assertEquals(-1, NumberParser.parseOrdinal("第12个", 5));
        // A list size of 0 rejects every text, even a plain 1.
        assertEquals(-1, NumberParser.parseOrdinal("1", 0));
        assertEquals(-1, NumberParser.parseOrdinal("", 5));
    }

    @Test
    public void aNumberMatchesByItsDigitsAndSuffixOnly() {
        // The result is the 1-based index of the entry: "01012345678" is second and equals the
        // spoken number once the dashes are ignored.
        assertEquals(2, NumberParser.indexOfMatchingNumber("010-1234-5678",
                Arrays.asList("02-555-0000", "01012345678")));
        // The last four digits are enough to pick the entry.
        assertEquals(1, NumberParser.indexOfMatchingNumber("끝번호 5678", Arrays.asList("010-1234-5678")));
        // A trailing run of only three digits is not accepted, though it is a suffix.
        assertEquals(-1, NumberParser.indexOfMatchingNumber("678", Arrays.asList("010-1234-5678")));
        assertEquals(-1, NumberParser.indexOfMatchingNumber("9999", Arrays.asList("010-1234-5678")));
    }

    @Test
    public void simCardsDigitsAndChineseNumerals() {
        // Only the first or second card is recognised, so a third card and null both give 0.
        assertEquals(2, NumberParser.parseSimCard("卡二"));
        assertEquals(1, NumberParser.parseSimCard("1"));
        assertEquals(0, NumberParser.parseSimCard("卡三"));
        assertEquals(0, NumberParser.parseSimCard(null));
        // The second argument is the fallback: it comes back for null and also for the text 五.
        assertEquals(3, NumberParser.parseFirstDigit("第三", -1));
        assertEquals(9, NumberParser.parseFirstDigit("五", 9));
        assertEquals(9, NumberParser.parseFirstDigit(null, 9));
        // Only single digits map, so 10 gives null.
        assertEquals("七", NumberParser.toChineseDigit(7));
        assertNull(NumberParser.toChineseDigit(10));
        // A sign is accepted, and text with letters gives null instead of an exception.
        assertEquals(Integer.valueOf(-3), NumberParser.parseIntOrNull("-3"));
        assertNull(NumberParser.parseIntOrNull("3a"));
        // The argument is in kelvin: 293.15 − 273.15 = 20.0, printed with one decimal and the ℃
        // sign.
        assertEquals("20.0℃", NumberParser.formatCelsius(293.15f));
    }

    @Test
    public void theSpokenTextIsFoundBehindItsAbbreviation() {
        SemanticResult result = new SemanticResult();
        result.setText("播放8月8日的新闻");
        // one extra character may follow each character of the abbreviation
        assertEquals("8月8日的新闻", NumberParser.findOriginalText(result, "8月8的新闻"));
        result.setText("给妈妈发短信说明天见面");
        // When the abbreviation appears verbatim, that same span is returned.
        assertEquals("明天见面", NumberParser.findOriginalText(result, "明天见面"));
        // 天气 does not occur in the text, and the abbreviation itself is returned.
        assertEquals("天气", NumberParser.findOriginalText(result, "天气"));
        assertNull(NumberParser.findOriginalText(result, null));
    }

    @Test
    public void speakCopiesThePlainTextOnlyWhenAutoCopyIsOn() {
        Context context = VoiceService.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        SettingsStore.getInstance().setAutoCopyResult(false);
        NumberParser.speak("<b>first</b>");
        // With auto-copy off, speak puts nothing on the clipboard.
        assertEquals(false, clipboard.hasPrimaryClip());

        SettingsStore.getInstance().setAutoCopyResult(true);
        try {
            NumberParser.speak("<font color='red'>오늘</font> 맑음");
            // The font tags are removed but the space between the tagged word and the rest is
            // kept.
            assertEquals("오늘 맑음", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            // The setting lives in a singleton, so it is reset even when the assertion fails, to
            // keep it out of other tests.
            SettingsStore.getInstance().setAutoCopyResult(false);
        }
    }
}
