/*
 * Process-wide event bus: a lazily created singleton wraps one subject, post pushes any object
 * into it, and observeType gives subscribers the stream filtered to one class.
 */
package com.elvator.dmvoice.eventbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

    /**
     * Serialized so posts from several threads reach subscribers one at a time; a publish subject
     * gives late subscribers no earlier events.
     */
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    private static volatile RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }

        return instance;
    }

    // 订阅事件源
    public <T> Observable<T> observeType(Class<T> clazz) {
        return subject.ofType(clazz);
    }

    // 发送一个新的事件
    public void post(Object o) {
        subject.onNext(o);
    }
}
