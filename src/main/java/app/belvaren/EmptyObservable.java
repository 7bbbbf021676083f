/*
 * Single shared Flowable that hands each subscriber an EmptySubscription and then sends no item,
 * error or completion.
 */
package app.belvaren;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.EmptySubscription;

public final class EmptyObservable extends Flowable<Object> {
    public static final EmptyObservable INSTANCE = new EmptyObservable();
    private EmptyObservable() {
    }

    @Override
    public void subscribeActual(org.reactivestreams.Subscriber<? super Object> s) {
        s.onSubscribe(EmptySubscription.INSTANCE);
    }
}
