/*
 * Wraps a callable as a Flowable that emits its one result and completes, calling the callable
 * again for each subscriber. As a Callable, call() runs it directly with the same check. A null
 * result becomes a NullPointerException, which is delivered as an error.
 */
package app.belvaren;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;

import java.util.concurrent.Callable;

public final class CallableObservable<T> extends Flowable<T> implements Callable<T> {
    public final Callable<? extends T> callable;

    public CallableObservable(Callable<? extends T> callable) {
        super();
        this.callable = callable;
    }

    @Override
    public T call() throws Exception {
        T value = callable.call();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "The callable returned a null value");
        return value;
    }

    @Override
    public void subscribeActual(org.reactivestreams.Subscriber<? super T> s) {
        DeferredScalarSubscription<T> deferred = new DeferredScalarSubscription<>(s);
        // onSubscribe comes before the call so the subscriber can cancel or request before the
        // value exists; complete then holds the value until it is requested.
        s.onSubscribe(deferred);
        T value;
        try {
            value = this.callable.call();
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "The callable returned a null value");
        } catch (Throwable e) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(e);
            // 4: the subscription was already cancelled
            if (deferred.get() == 4) {
                // Errors after cancellation are not sent to s; they go to RxJavaPlugins.onError instead.
                io.reactivex.plugins.RxJavaPlugins.onError(e);
            } else {
                s.onError(e);
            }
            return;
        }
        deferred.complete(value);
    }
}
