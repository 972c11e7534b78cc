package com.elvator.phoneapp.speakmanager.numberformatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KoreanTtsFormatterTest {

    @Test
    public void ssmlEscapesMarkupAndWrapsInSpeak() {
        assertNull(KoreanTtsFormatter.formatForKoreanTTS(null));
        assertEquals("<speak>a &amp; b &lt;c&gt;</speak>", KoreanTtsFormatter.formatForKoreanTTS("a & b <c>"));
    }

    @Test
    public void phoneNumbersAndLongNumbersGetTheirOwnReading() {
        assertTrue(KoreanTtsFormatter.formatForKoreanTTS("010-1234-5678")
                .contains("interpret-as=\"telephone\""));
        assertEquals("<speak>x <say-as interpret-as=\"number_digit\">1234 5678 9</say-as></speak>",
                KoreanTtsFormatter.formatForKoreanTTS("x 123456789"));
    }

    @Test
    public void customTagsReadDigitsOneByOneOrAsNumbers() {
        assertEquals("<speak><say-as interpret-as=\"number_digits\">1 2345</say-as> "
                        + "<say-as interpret-as=\"number\">42</say-as></speak>",
                KoreanTtsFormatter.formatTtsTextWithCustomTags("[n1]12345 [n2]42"));
        // a time keeps its own reading, and the segments after it are still read as numbers
        assertEquals("<speak>3시 30분에 <say-as interpret-as=\"number\">2</say-as>명</speak>",
                KoreanTtsFormatter.formatTtsTextWithCustomTags("[n2]3시 30분에 [n2]2명"));
    }

    @Test
    public void currencyUnitsAreCheckedLongestFirst() {
        assertEquals("<say-as interpret-as=\"number\">3</say-as>만원", KoreanTtsFormatter.formatKoreanCurrency("3만원"));
        assertEquals("<say-as interpret-as=\"currency\">500원</say-as>", KoreanTtsFormatter.formatKoreanCurrency("500원"));
        // in running text: the whole amount, and the unit after it, are one currency reading
        assertTrue(KoreanTtsFormatter.formatForKoreanTTS("12345원").contains(">12345원</say-as>"));
        assertTrue(KoreanTtsFormatter.formatForKoreanTTS("5만원").contains(">5만원</say-as>"));
        // a card number is not read as a telephone number
        assertFalse(KoreanTtsFormatter.formatForKoreanTTS("1234 5602 1234 5678").contains("telephone"));
    }
}
