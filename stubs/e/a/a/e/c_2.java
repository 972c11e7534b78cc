/*
 * Stands in for pinyin4j's HanyuPinyinToneType under the obfuscated name the code uses. It wraps
 * net.sourceforge.pinyin4j.format.HanyuPinyinToneType.
 */
package e.a.a.e;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public final class c_2 {

    /** No tone marks or numbers. */
    public static final c_2 b = new c_2(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType mToneType;

    private c_2(HanyuPinyinToneType toneType) {
        mToneType = toneType;
    }
}
