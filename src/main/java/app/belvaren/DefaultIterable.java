/*
 * Exposes a Flowable as an Iterable that never blocks and returns the most recent item. Each
 * iterator() subscribes a new DefaultSubscriber seeded with initial. Its onNext, onError and
 * onComplete all overwrite one latest slot, and the iterator reads that slot, so it can repeat a
 * value or skip items. Completion makes hasNext false, while an error keeps hasNext true and makes
 * next throw.
 */
package app.belvaren;

import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DefaultIterable<T> implements Iterable<T> {
    public final T initial;
    public final io.reactivex.Flowable<T> source;

    public DefaultIterable(io.reactivex.Flowable<T> source, T initial) {
        super();
        this.source = source;
        this.initial = initial;
    }

    @Override
    public Iterator<T> iterator() {
        DefaultSubscriber<T> subscriber = new DefaultSubscriber<>(initial);
        source.subscribe(subscriber);
        return subscriber.new DefaultIterator();
    }

    public static final class DefaultSubscriber<T> extends io.reactivex.subscribers.DefaultSubscriber<T> {
        /**
         * Volatile because the source writes it on its own thread while the iterator reads it on
         * the caller's thread; it holds an item, an error marker or the completion marker.
         */
        public volatile Object latest;

        public DefaultSubscriber(T initial) {
            super();
            latest = initial;
        }

        @Override
        public void onNext(T item) {
            latest = item;
        }

        @Override
        public void onError(Throwable throwable) {
            latest = NotificationLite.error(throwable);
        }

        @Override
        public void onComplete() {
            latest = NotificationLite.COMPLETE;
        }

        public final class DefaultIterator implements Iterator<T> {
            public Object value;

            @Override
            public boolean hasNext() {
                value = latest;
                return !NotificationLite.isComplete(value);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T next() {
                try {
                    // Reads latest itself when hasNext was not called first, and the finally block
                    // clears value so each next call takes a fresh snapshot. With a null initial
                    // and no item yet, this returns null.
                    if (value == null) {
                        value = latest;
                    }
                    if (NotificationLite.isComplete(value)) {
                        throw new NoSuchElementException();
                    }
                    if (NotificationLite.isError(value)) {
                        throw ExceptionHelper.wrapOrThrow(NotificationLite.getError(value));
                    }
                    return (T) value;
                } finally {
                    value = null;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Read only iterator");
            }
        }
    }
}
