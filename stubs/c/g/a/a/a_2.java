/*
 * Stands in for the reflection helper of the newer accessibility utilities (an outside library
 * with no Maven artifact, obfuscated name).
 */
package c.g.a.a;

import java.lang.reflect.Method;

public class a_2 {

    private a_2() {
    }

    /** The public method of targetClass with that name and those parameter types, or null. */
    public static Method a(Class<?> targetClass, String methodName, Class<?>... parameterTypes) {
        if (targetClass == null || methodName == null) {
            return null;
        }
        try {
            return targetClass.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }
}
