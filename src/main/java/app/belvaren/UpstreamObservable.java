/*
 * Abstract base for Flowables that read from one source Flowable; a null source fails at
 * construction with a NullPointerException.
 */
package app.belvaren;

import io.reactivex.Flowable;

public abstract class UpstreamObservable<T, R> extends Flowable<R> {
    public final Flowable<T> source;

    public UpstreamObservable(Flowable<T> source) {
        super();
        if (source == null) {
            throw new NullPointerException("source is null");
        }
        this.source = source;
    }
}
