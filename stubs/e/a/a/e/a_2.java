/*
 * Stands in for pinyin4j's HanyuPinyinCaseType under the obfuscated name the code uses. It wraps
 * net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.
 */
package e.a.a.e;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

public final class a_2 {

    /** Lower-case letters. */
    public static final a_2 b = new a_2(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType mCaseType;

    private a_2(HanyuPinyinCaseType caseType) {
        mCaseType = caseType;
    }
}
