package disposables;

import io.reactivex.disposables.Disposable;

/**
 * Receives a Disposable.
 */
public interface DisposableConsumer {

    /**
     * Consumes the Disposable.
     *
     * @param d the Disposable instance
     */
    void accept(Disposable d);
}
