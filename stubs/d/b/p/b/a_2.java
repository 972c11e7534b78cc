/*
 * Stands in for the Android main-thread scheduler of RxJava 2's Android bindings, under the
 * obfuscated name the code uses. It is the same scheduler as AndroidSchedulers.mainThread().
 */
package d.b.p.b;

import io.reactivex.Scheduler;

public final class a_2 {

    private a_2() {
    }

    /** Runs work on the main thread. */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
