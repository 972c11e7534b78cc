/*
 * Stands in for a task of the Play services task API (Play services are not on a public
 * registry): a result that is already known, handed to success listeners on the main thread.
 */
package c.f.a.a.e;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    /** Hands the result to listener on the main thread. */
    public Task<T> a(final c_2<? super T> listener) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.a(mResult);
            }
        });
        return this;
    }
}
