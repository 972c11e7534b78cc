/*
 * Stands in for pinyin4j's BadHanyuPinyinOutputFormatCombination under the obfuscated name the
 * code uses: the output settings do not go together.
 */
package e.a.a.e.e;

public class a_2 extends Exception {

    public a_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
