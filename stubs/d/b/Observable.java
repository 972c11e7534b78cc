/*
 * Stands in for RxJava 2's Observable under the package name the code uses. Every operator hands
 * on to io.reactivex.Observable.
 */
package d.b;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

public class Observable<T> {

    private final io.reactivex.Observable<T> mSource;

    private Observable(io.reactivex.Observable<T> source) {
        mSource = source;
    }

    /** An observable that runs source for each subscriber. */
    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return new Observable<T>(io.reactivex.Observable.create(source));
    }

    /** Subscribes, and so runs the source, on the scheduler. */
    public Observable<T> b(Scheduler scheduler) {
        return new Observable<T>(mSource.subscribeOn(scheduler));
    }

    /** Delivers the items and the end to the observer on the scheduler. */
    public Observable<T> a(Scheduler scheduler) {
        return new Observable<T>(mSource.observeOn(scheduler));
    }

    public void subscribe(final Observer<? super T> observer) {
        mSource.subscribe(new io.reactivex.Observer<T>() {
            @Override
            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                observer.onSubscribe(new d.b.q.Disposable() {
                    @Override
                    public void dispose() {
                        d.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return d.isDisposed();
                    }
                });
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }
}
