/*
 * Turns a Publisher into a blocking Iterator. iterator() subscribes a new BlockingIterator to the
 * materialized publisher, so items, the error and completion all arrive through onNext as
 * Notifications. onNext keeps only the newest unread notification in nextRef and releases the
 * semaphore only when the slot was empty. hasNext acquires that permit, takes the notification and
 * keeps it in nextNotification until next consumes it.
 */
package app.belvaren;

import io.reactivex.Notification;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Publisher;

public final class PublisherIterable<T> implements Iterable<T> {
    public final Publisher<? extends T> publisher;

    public PublisherIterable(Publisher<? extends T> publisher) {
        super();
        this.publisher = publisher;
    }

    @Override
    public Iterator<T> iterator() {
        BlockingIterator<T> subscriber = new BlockingIterator<>();
        // The subscriber requests without bound, so notifications that arrive before the consumer
        // reads replace each other. Example: if A and B arrive first, nextRef holds B, one permit
        // exists, and next returns B.
        io.reactivex.Flowable.fromPublisher(publisher).materialize().subscribe(subscriber);
        return subscriber;
    }

    public static final class BlockingIterator<T> extends io.reactivex.subscribers.DisposableSubscriber<Object> implements Iterator<T> {
        public final Semaphore ready;
        public Notification<T> nextNotification;
        public final AtomicReference<Notification<T>> nextRef;

        public BlockingIterator() {
            super();
            ready = new Semaphore(0);
            nextRef = new AtomicReference<>();
        }

        @Override
        public boolean hasNext() {
            if (nextNotification != null && nextNotification.isOnError()) {
                throw ExceptionHelper.wrapOrThrow(nextNotification.getError());
            } else if ((nextNotification == null || nextNotification.isOnNext()) && nextNotification == null) {
                try {
                    ready.acquire();
                } catch (InterruptedException e) {
                    dispose();
                    // Stored so later hasNext calls rethrow the interruption instead of blocking
                    // again.
                    nextNotification = Notification.createOnError(e);
                    throw ExceptionHelper.wrapOrThrow(e);
                }
                // Emptying the slot makes the next onNext release a new permit.
                nextNotification = nextRef.getAndSet(null);
                if (nextNotification.isOnError()) {
                    throw ExceptionHelper.wrapOrThrow(nextNotification.getError());
                }
            }

            return nextNotification.isOnNext();
        }

        @Override
        public T next() {
            if (!hasNext() || !nextNotification.isOnNext()) {
                throw new NoSuchElementException();
            } else {
                T value = nextNotification.getValue();
                nextNotification = null;
                return value;
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Read-only iterator.");
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNext(Object item) {
            Notification<T> notification = (Notification<T>) item;
            if (nextRef.getAndSet(notification) == null) {
                ready.release();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are expected to come through onNext as notifications; anything arriving here
            // goes to RxJavaPlugins.onError instead.
            io.reactivex.plugins.RxJavaPlugins.onError(e);
        }

        /**
         * Nothing to do here: completion already arrives through onNext as an onComplete
         * notification.
         */
        @Override
        public void onComplete() {}
    }

}
