/*
 * Stands in for RxJava 2's Disposable under the obfuscated name the code uses. It is
 * io.reactivex.disposables.Disposable.
 */
package d.b.q;

public interface b_2 extends io.reactivex.disposables.Disposable {
}
