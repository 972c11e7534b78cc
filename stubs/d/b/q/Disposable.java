/*
 * Stands in for RxJava 2's Disposable under the package name the code uses. It is
 * io.reactivex.disposables.Disposable.
 */
package d.b.q;

public interface Disposable extends io.reactivex.disposables.Disposable {
}
