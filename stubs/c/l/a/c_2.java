/*
 * Stands in for the callback of an outside runtime-permission helper library (not served by any
 * registry), under the obfuscated name the code uses.
 */
package c.l.a;

public interface c_2 {

    /** Every permission asked for is granted. */
    void a();

    /** At least one permission asked for was refused. */
    void a(a_2 result);
}
