/*
 * Turns a Future into a Flowable of its one result, blocking the subscribing thread in future.get
 * after onSubscribe. A failure, timeout or interruption goes to onError unless the subscription
 * was cancelled, and a null result becomes a NullPointerException.
 */
package app.belvaren;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class FutureObservable<T> extends Flowable<T> {
    public final long timeout;
    public final Future<? extends T> future;
    public final TimeUnit unit;

    public FutureObservable(Future<? extends T> future, long timeout, TimeUnit unit) {
        super();

        this.future = future;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void subscribeActual(org.reactivestreams.Subscriber<? super T> s) {
        DeferredScalarSubscription<T> deferred = new DeferredScalarSubscription<>(s);

        s.onSubscribe(deferred);
        T value;
        try {
            // A null unit means waiting without limit, and timeout is then ignored. Example:
            // timeout 5 with SECONDS waits at most five seconds.
            if (unit != null) {
                value = future.get(timeout, unit);
            } else {
                value = future.get();
            }
        } catch (Throwable e) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(e);
            // 4: the subscription was already cancelled
            if (deferred.get() == 4) {
                return;
            }
            s.onError(e);
            return;
        }
        if (value == null) {
            s.onError(new NullPointerException("The future returned null"));
        } else {
            deferred.complete(value);
        }
    }
}
