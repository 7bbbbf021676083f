package com.welveza.android.async;

/**
 * Generic callback for handling a result from a process that finished.
 *
 * @param <T> the type of the result provided as a callback on the {@link #onResult(Object)}.
 */
public interface ResultCallback<T> {

    /**
     * Notify about the result success of a process.
     * @param result the data that was returned by the result.
     */
    void onResult(T result);
}
