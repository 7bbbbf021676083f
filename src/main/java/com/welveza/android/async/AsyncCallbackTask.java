package com.welveza.android.async;

import android.os.AsyncTask;

import com.welveza.android.util.IOUtil;

/**
 * By extending AsyncTask<Params, Progress, Result> we offer this generic pattern:<br/>
 * - <b>Result</b>: the default result provided by the Result implementation.<br/>
 * - <b>CallbackResult</b>: the result provided by the implementation and manipulated in
 * {@link #getCallbackResult}.<br/>
 * - <b>CallbackError</b>: the error provided by the implementation, although only a single error
 * of this type is supported by this task (alternative would be to use Pair<T1, T2> or an error
 * that represents either type)
 *
 */
public abstract class AsyncCallbackTask<Params, Progress, Result, CallbackResult, CallbackError>
        extends AsyncTask<Params, Progress, Result> {

    protected UiCallback<CallbackResult, CallbackError> callback;

    /**
     * Set by subclasses during background work. When it is non-null at completion, the callback
     * receives failure instead of success.
     */
    protected CallbackError error;

    public AsyncCallbackTask(UiCallback<CallbackResult, CallbackError> callback) {
        this.callback = callback;
    }

    @Override protected void onPreExecute() {
        callback.onBeforeLoad();
    }

    /**
     * Any non-null error wins over the result, and getCallbackResult runs only on the success
     * path.
     */
    @Override protected void onPostExecute(Result result) {
        if (error != null) {
            callback.failure(error);
        } else {
            callback.success(getCallbackResult(result));
        }
    }

    @Override protected void onCancelled(Result result) {
        super.onCancelled(result);
        // AsyncTask may pass null here if the task was cancelled before producing a result, so
        // getCallbackResult must accept null.
        callback.cancelled(getCallbackResult(result));
    }

    protected abstract CallbackResult getCallbackResult(Result result);

    /**
     * Returns this so creation and start can be chained.
     */
    public AsyncCallbackTask<Params, Progress, Result, CallbackResult, CallbackError> start(
            Params... params) {
        IOUtil.startAsyncTask(this, params);
        return this;
    }
}
