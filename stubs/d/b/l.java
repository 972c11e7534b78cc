/*
 * Stands in for RxJava 2's Observer under the obfuscated name the code uses. h_2 feeds it from an
 * io.reactivex.Observer.
 */
package d.b;

import d.b.q.b_2;

public interface l<T> {

    void onSubscribe(b_2 d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
