/*
 * Stands in for RxJava 2's Schedulers under the obfuscated name the code uses. It hands on to
 * io.reactivex.schedulers.Schedulers.
 */
package d.b.v;

import io.reactivex.Scheduler;

public final class b_2 {

    private b_2() {
    }

    /** The scheduler for blocking input and output, such as network requests. */
    public static Scheduler a() {
        return io.reactivex.schedulers.Schedulers.io();
    }
}
