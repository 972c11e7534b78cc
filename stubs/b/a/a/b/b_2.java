/*
 * Stands in for an outside utility library's emptiness test, under the obfuscated name the code
 * uses.
 */
package b.a.a.b;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class b_2 {

    private b_2() {
    }

    /**
     * Whether the value is empty: null, a character sequence of length 0, an array of length 0,
     * or an empty collection or map. Any other value is not empty.
     */
    public static boolean a(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }
}
