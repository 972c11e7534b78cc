/*
 * Checks two PinyinConverter outputs for settings titles: spelled-out pinyin, and a form with one
 * initial for each character.
 */
package com.elvator.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings search matches a keyword against a title's pinyin and its initials. */
@RunWith(RobolectricTestRunner.class)
public class PinyinConverterTest {

    @Test
    public void lettersKeepDigitsAndLatinAndDropOtherSigns() {
        // Spaces and the comma are dropped, while the digit and the Latin letter stay.
        assertEquals("shezhi1a", PinyinConverter.toPinyinLetters(" 设置,1a "));
        // Despite its name, toFullPinyin gives one initial per character, s and z, and keeps the
        // digit.
        assertEquals("sz1", PinyinConverter.toFullPinyin("设置1"));
    }

}
