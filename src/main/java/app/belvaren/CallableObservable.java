package app.belvaren;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;

import java.util.concurrent.Callable;

/**
 * Runs callable once for each subscription. call() reads a value synchronously, without
 * subscribing.
 */
public final class CallableObservable<T> extends Flowable<T> implements Callable<T> {
    public final Callable<? extends T> callable;

    public CallableObservable(Callable<? extends T> callable) {
        super();
        this.callable = callable;
    }

    @Override
    public T call() throws Exception {
        T value = callable.call();
        k0.a_2.b(value, "The callable returned a null value");
        return value;
    }

    @Override
    public void subscribeActual(q8.b_2<? super T> s) {
        DeferredScalarSubscription<T> deferred = new DeferredScalarSubscription<>(s);
        // s receives deferred before the callable runs, so a cancel made in that call is visible
        // to the state check below.
        s.c(deferred);
        T value;
        try {
            value = this.callable.call();
            k0.a_2.b(value, "The callable returned a null value");
        } catch (Throwable e) {
            g0.a_2.a(e);
            // 4: the subscription was already cancelled
            if (deferred.get() == 4) {
                // Errors after cancellation are not sent to s; they go to b1.a_2.b instead.
                b1.a_2.b(e);
            } else {
                s.onError(e);
            }
            return;
        }
        deferred.e(value);
    }
}
