package com.brightcove.ssai.tracking;

/** Stand-in for Brightcove's SSAI plugin (not served):  the result and the error of a background task, either may be null. */
public class AsyncTaskResult<R, E extends Exception> {

    private final R result;
    private final E error;

    private AsyncTaskResult(R result, E error) {
        this.result = result;
        this.error = error;
    }

    public static <R, E extends Exception> AsyncTaskResult<R, E> create(R result, E error) {
        return new AsyncTaskResult<>(result, error);
    }

    public R getResult() {
        return result;
    }

    public E getError() {
        return error;
    }
}
