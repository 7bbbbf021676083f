/*
 * Adapts an ObservableSource to a Flowable. Each subscription wraps the Subscriber in a
 * SingleSubscriber, which receives the Disposable in onSubscribe and passes itself downstream as
 * the Subscription. Items, the error and completion are passed straight through with no buffering.
 */
package app.belvaren;

import io.reactivex.Flowable;

/**
 * Forwards the events of an {@code io.reactivex.ObservableSource} source to a subscriber; requests are ignored.
 */
public final class SingleAsFlowable<T> extends Flowable<T> {
    public final io.reactivex.ObservableSource<T> single;

    public SingleAsFlowable(io.reactivex.ObservableSource<T> single) {
        super();
        this.single = single;
    }

    @Override
    public void subscribeActual(org.reactivestreams.Subscriber<? super T> s) {
        SingleSubscriber<T> subscriber = new SingleSubscriber<>(s);
        single.subscribe(subscriber);
    }

    public static final class SingleSubscriber<T> implements io.reactivex.Observer<T>, org.reactivestreams.Subscription {
        public final org.reactivestreams.Subscriber<? super T> downstream;
        public io.reactivex.disposables.Disposable d;

        public SingleSubscriber(org.reactivestreams.Subscriber<? super T> downstream) {
            super();
            this.downstream = downstream;
        }

        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
            // Cancelling disposes the upstream Disposable stored by onSubscribe, which stops the
            // ObservableSource.
            d.dispose();
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            this.d = d;
            // The Disposable is stored before downstream.onSubscribe, so a cancel issued inside
            // that call already has something to dispose.
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}
