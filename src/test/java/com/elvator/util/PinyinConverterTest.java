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
        assertEquals("shezhi1a", PinyinConverter.toPinyinLetters(" 设置,1a "));
        assertEquals("sz1", PinyinConverter.toFullPinyin("设置1"));
    }

    @Test
    public void variantsListBasicPinyinThenFuzzyOnesThenInitials() {
        // "ang" is folded to "an " and each initial is paired with its fuzzy twin
        assertEquals("zhan san;zan san;zhan shan;zan shan;zs", PinyinConverter.getPinyinVariants("张三"));
        assertEquals("lin;nin;rin", PinyinConverter.getPinyinVariants("林"));
        // four characters or more: initials only
        assertEquals("zhrm", PinyinConverter.getPinyinVariants("中华人民"));
    }
}
