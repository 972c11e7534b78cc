/*
 * Stands in for pinyin4j's HanyuPinyinOutputFormat under the obfuscated name the code uses. It
 * holds a net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat.
 */
package e.a.a.e;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public final class b_2 {

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public b_2() {
    }

    /** Sets the letter case. */
    public void a(a_2 caseType) {
        mFormat.setCaseType(caseType.mCaseType);
    }

    /** Sets how tones are written. */
    public void a(c_2 toneType) {
        mFormat.setToneType(toneType.mToneType);
    }

    /** The pinyin4j format these settings make. */
    public HanyuPinyinOutputFormat format() {
        return mFormat;
    }
}
