/*
 * Stands in for RxJava 2's Observer under the package name the code uses. Observable feeds it
 * from an io.reactivex.Observer.
 */
package d.b;

import d.b.q.Disposable;

public interface Observer<T> {

    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
