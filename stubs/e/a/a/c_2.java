/*
 * Stands in for pinyin4j's PinyinHelper under the obfuscated name the code uses. It hands on to
 * net.sourceforge.pinyin4j.PinyinHelper.
 */
package e.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class c_2 {

    private c_2() {
    }

    /**
     * Every Hanyu pinyin reading of the character, written as format says. Returns null when the
     * character is not a Chinese character.
     */
    public static String[] b(char ch, e.a.a.e.b_2 format) throws e.a.a.e.e.a_2 {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(ch, format.format());
        } catch (BadHanyuPinyinOutputFormatCombination ex) {
            throw new e.a.a.e.e.a_2(ex);
        }
    }
}
