/*
 * Serializes the signals sent to a downstream processor so only one thread calls into it at a
 * time, while subscribers attach to that downstream directly. Each signal method takes the lock.
 * If no thread is emitting, the caller becomes the emitter and calls downstream outside the lock;
 * otherwise the signal goes into queue and the current emitter replays it through drainQueue.
 * terminated is checked before the lock and again inside it, so signals after completion or error
 * are dropped.
 */
package rx.serialized;

import io.reactivex.internal.util.NotificationLite;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Wraps a processor so that its signals are delivered one at a time; signals that arrive
 * while another thread is emitting are queued and drained by that thread.
 */
public final class SerializedProcessor<T> extends SerializedProcessorBase<T> {

    public SerializedProcessor(final SerializedProcessorBase<T> downstream) {
        super();
        this.downstream = downstream;
    }

    public final SerializedProcessorBase<T> downstream;

    /**
     * Guarded by this; true while one thread holds the right to call downstream.
     */
    public boolean emitting;

    /**
     * Created lazily in segments of four; null means nothing is waiting.
     */
    public AppendOnlyLinkedArrayList<Object> queue;

    /**
     * Volatile so the unlocked check sees a termination set by another thread.
     */
    public volatile boolean terminated;

    @Override
    public final void subscribeActual(final Subscriber<? super T> subscriber) {
        downstream.subscribe(subscriber);
    }

    @Override
    public final void onSubscribe(final Subscription subscription) {
        if (terminated) {
            subscription.cancel();
            return;
        }
        boolean fast;
        synchronized (this) {
            if (terminated) {
                fast = true;
            } else {
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> list = queue;
                    if (list == null) {
                        list = new AppendOnlyLinkedArrayList<Object>(4);
                        queue = list;
                    }
                    // Stored as a notification so that replay calls downstream.onSubscribe in
                    // order with the other queued signals.
                    list.add(NotificationLite.subscription(subscription));
                    return;
                }
                emitting = true;
                fast = false;
            }
        }

        if (fast) {
            subscription.cancel();
        } else {
            downstream.onSubscribe(subscription);

            // Replays any signals that other threads queued while this one was emitting.
            drainQueue();
        }
    }

    public final void drainQueue() {
        for (;;) {

            AppendOnlyLinkedArrayList<Object> list;

            synchronized (this) {
                list = queue;
                if (list == null) {
                    // emitting is released only after the queue is found empty under the lock, so
                    // no queued signal is left behind.
                    emitting = false;
                    return;
                }
                // Taking the list and clearing the field under the lock lets new signals start a
                // fresh list while this one is replayed without holding the lock.
                queue = null;
            }

            list.accept(downstream);
        }
    }

    @Override
    public final void onComplete() {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            terminated = true;
            // If another thread is emitting, completion is queued so it reaches downstream after
            // the signals already waiting.
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> list = queue;
                if (list == null) {
                    list = new AppendOnlyLinkedArrayList<Object>(4);
                    queue = list;
                }
                list.add(NotificationLite.COMPLETE);
                return;
            }
            emitting = true;
        }

        // No drain follows and emitting stays true; terminated already rejects every later signal.
        downstream.onComplete();
    }

    @Override
    public final void onError(final Throwable ex) {
        if (terminated) {
            // A second terminal signal is not delivered downstream but handed to
            // RxJavaPlugins.onError.
            RxJavaPlugins.onError(ex);
            return;
        }
        boolean fast;
        synchronized (this) {
            if (terminated) {
                fast = true;
            } else {
                terminated = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> list = queue;
                    if (list == null) {
                        list = new AppendOnlyLinkedArrayList<Object>(4);
                        queue = list;
                    }
                    // The error takes the first slot so draining stops at it.
                    list.setFirst(NotificationLite.error(ex));
                    return;
                }
                emitting = true;
                fast = false;
            }
        }

        if (fast) {
            RxJavaPlugins.onError(ex);
        } else {
            downstream.onError(ex);
        }
    }

    @Override
    public final void onNext(final T value) {
        if (terminated) {
            // Values after termination are dropped silently, unlike errors.
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> list = queue;
                if (list == null) {
                    list = new AppendOnlyLinkedArrayList<Object>(4);
                    queue = list;
                }

                list.add(value);
                return;
            }
            emitting = true;
        }

        downstream.onNext(value);

        drainQueue();
    }
}
