/*
 * Declares a source that supplies a raw Flowable and reports an int size.
 */
package app.belvaren;

import io.reactivex.Flowable;

public interface ObservableProvider<T> {
    Flowable toObservable();

    int getSize();
}
