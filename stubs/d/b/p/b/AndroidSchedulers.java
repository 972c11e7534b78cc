/*
 * Stands in for the Android main-thread scheduler of RxJava 2's Android bindings, under the
 * package name the code uses. It is RxJava 2's executor scheduler over a main-looper Handler.
 */
package d.b.p.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

public final class AndroidSchedulers {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Delayed work waits on an RxJava thread before posting; RxAndroid posts delayed messages.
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
