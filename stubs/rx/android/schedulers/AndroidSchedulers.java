/*
 * Stands in for RxAndroid's main-thread scheduler for RxJava 1. It is RxJava 1's executor
 * scheduler over a main-looper Handler.
 */
package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Delayed work waits on RxJava's own timer thread and is then posted here, where RxAndroid
     * delays it on the Handler itself.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN_HANDLER.post(command);
        }
    });

    private AndroidSchedulers() {
    }

    /** Runs work on the main thread. */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
