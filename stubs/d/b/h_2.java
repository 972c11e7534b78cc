/*
 * Stands in for RxJava 2's Observable under the obfuscated name the code uses. Every operator
 * hands on to io.reactivex.Observable.
 */
package d.b;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

public class h_2<T> {

    private final io.reactivex.Observable<T> mSource;

    private h_2(io.reactivex.Observable<T> source) {
        mSource = source;
    }

    /** An observable that runs source for each subscriber. */
    public static <T> h_2<T> a(ObservableOnSubscribe<T> source) {
        return new h_2<T>(io.reactivex.Observable.create(source));
    }

    /** Subscribes, and so runs the source, on the scheduler. */
    public h_2<T> b(Scheduler scheduler) {
        return new h_2<T>(mSource.subscribeOn(scheduler));
    }

    /** Disposes of the upstream on the scheduler. */
    public h_2<T> c(Scheduler scheduler) {
        return new h_2<T>(mSource.unsubscribeOn(scheduler));
    }

    /** Delivers the items and the end to the observer on the scheduler. */
    public h_2<T> a(Scheduler scheduler) {
        return new h_2<T>(mSource.observeOn(scheduler));
    }

    /** Subscribes the observer. */
    public void a(final l<? super T> observer) {
        mSource.subscribe(new io.reactivex.Observer<T>() {
            @Override
            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                observer.onSubscribe(new d.b.q.b_2() {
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
