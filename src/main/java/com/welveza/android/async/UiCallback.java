package com.welveza.android.async;

/**
 * @param <Result> the type of the object returned by the {@link #onSuccess(Object)} callback.
 * @param <Error> the type of the object returned by the {@link #onFailure(Object)} callback.
 */
public abstract class UiCallback<Result, Error> {

    /**
     * Every outcome is wrapped in onPreResult/onPostResult, so shared setup and teardown run
     * exactly once, whichever outcome occurs.
     */
    public void success(Result result) {
        onPreResult();
        onSuccess(result);
        onPostResult();
    }

    public void failure(Error error) {
        onPreResult();
        onFailure(error);
        onPostResult();
    }

    public void cancelled(Result result) {
        onPreResult();
        onCancelled(result);
        onPostResult();
    }

    /**
     * Notify about the result success.
     * @param result the data that was returned by the result.
     */
    public abstract void onSuccess(Result result);

    /**
     * Notify about the result error.
     * @param error the error in case the result has failed.
     */
    public abstract void onFailure(Error error);

    public void onPreResult() {
        // empty for child overrides
    }

    public void onCancelled(Result result) {
        // empty for child overrides
    }

    public void onPostResult() {
        // empty for child overrides
    }

    /**
     * Called from the task's onPreExecute on the UI thread, before any background work starts.
     */
    public void onBeforeLoad() {
        // empty for child overrides
    }
}
