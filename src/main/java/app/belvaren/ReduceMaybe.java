/*
 * Folds a Flowable into a Maybe. The first item starts the accumulator and reducer combines each
 * later item with it. Completion emits the accumulator as success, or completes empty when no item
 * came. ReduceObserver is both the upstream subscriber and the Disposable handed downstream, and
 * its done flag stops further events after completion, error or disposal. fuseToFlowable gives a
 * FlowableReduce over the same source and reducer.
 */
package app.belvaren;

import io.reactivex.internal.operators.flowable.FlowableReduce;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class ReduceMaybe<T> extends io.reactivex.Maybe<T> implements io.reactivex.internal.fuseable.FuseToFlowable<T> {
    public final io.reactivex.Flowable<T> source;
    public final io.reactivex.functions.BiFunction<T, T, T> reducer;

    public ReduceMaybe(io.reactivex.Flowable<T> source, io.reactivex.functions.BiFunction<T, T, T> reducer) {
        super();
        this.source = source;
        this.reducer = reducer;
    }

    @SuppressWarnings("ALL")
    @Override
    public void subscribeActual(io.reactivex.MaybeObserver<? super T> observer) {
        ReduceObserver<T> reduceObserver = new ReduceObserver<>(observer, reducer);

        source.subscribe(reduceObserver);
    }

    @Override
    public io.reactivex.Flowable<T> fuseToFlowable() {
        return new FlowableReduce<>(source, reducer);
    }

    public static final class ReduceObserver<T> implements io.reactivex.FlowableSubscriber<T>, io.reactivex.disposables.Disposable {
        public T value;
        public boolean done;
        public final io.reactivex.MaybeObserver<? super T> downstream;
        public org.reactivestreams.Subscription subscriptionHandle;
        public final io.reactivex.functions.BiFunction<T, T, T> reducer;

        public ReduceObserver(io.reactivex.MaybeObserver<? super T> downstream, io.reactivex.functions.BiFunction<T, T, T> reducer) {
            super();
            this.downstream = downstream;
            this.reducer = reducer;
        }

        @Override
        public void dispose() {
            subscriptionHandle.cancel();
            done = true;
        }

        @Override
        public boolean isDisposed() {
            return done;
        }

        @Override
        public void onSubscribe(org.reactivestreams.Subscription s) {
            // validate rejects a second subscription and keeps the first.
            if (SubscriptionHelper.validate(this.subscriptionHandle, s)) {
                this.subscriptionHandle = s;

                downstream.onSubscribe(this);

                // Requests everything, since every item is folded into the one result.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T item) {
            if (done) {
                return;
            }

            // A null value means no item yet. Example: with addition and items 1, 2, 3, value goes
            // 1, 3, 6, and onComplete sends onSuccess(6).
            if (value == null) {
                value = item;
            } else {
                try {
                    T reduced = reducer.apply(value, item);
                    io.reactivex.internal.functions.ObjectHelper.requireNonNull(reduced, "The reducer returned a null value");
                    value = reduced;
                } catch (Throwable e) {
                    io.reactivex.exceptions.Exceptions.throwIfFatal(e);
                    // Cancels upstream before reporting, so no more items reach the failed
                    // reducer; onError then sets done.
                    subscriptionHandle.cancel();
                    onError(e);
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (done) {
                // A terminal error arriving after done cannot reach downstream, so it goes to the
                // global handler.
                io.reactivex.plugins.RxJavaPlugins.onError(throwable);
                return;
            }
            done = true;
            downstream.onError(throwable);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            T value = this.value;
            if (value != null) {
                downstream.onSuccess(value);
            } else {
                // Reached only when no item was folded, so downstream completes without a value.
                downstream.onComplete();
            }
        }
    }
}
