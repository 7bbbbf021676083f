package app.belvaren;

import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.EmptySubscription;

public final class EmptyObservable extends Flowable<Object> {
    public static final EmptyObservable INSTANCE = new EmptyObservable();
    private EmptyObservable() {
    }

    @Override
    public void subscribeActual(q8.b_2<? super Object> s) {
        // s is given only a subscription. This method makes no item, error or completion call.
        s.c(EmptySubscription.INSTANCE);
    }
}
