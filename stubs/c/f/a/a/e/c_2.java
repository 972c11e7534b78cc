/*
 * Stands in for the success listener of the Play services task API, under the obfuscated name the
 * code uses (Play services are not on a public registry).
 */
package c.f.a.a.e;

public interface c_2<T> {

    /** The task finished with this result. */
    void a(T result);
}
