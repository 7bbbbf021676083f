package com.welveza.android.async.fragment;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Task that will be created and executed by a {@link FragmentTaskRunner}. When executed,
 * the instance of this class will execute {@link #onResult(Object, boolean)} as a result handler, in UI thread.
 *
 * @param <Progress> Progress type being updated from doInBackground()
 * @param <Result>   Result type that will be provided in doInBackground()
 */
public abstract class FragmentTask<Progress, Result, CallbackResult, CallbackError>
        extends AsyncTask<Void, Progress, Result>
        implements Serializable {

    public static final int DISCARD_NEVER = -1;

    /**
     * Transient, so it is null after deserialization. setOwner must be called again before the
     * task runs.
     */
    protected transient FragmentTaskOwner<Progress, CallbackResult, CallbackError> owner;

    protected Throwable error;

    public void setOwner(FragmentTaskOwner<Progress, CallbackResult, CallbackError> owner) {
        this.owner = owner;
    }

    @Override protected void onPreExecute() {
        // Fails on the UI thread before background work starts. Later steps use owner without a
        // null check.
        if (owner == null) {
            throw new NullPointerException("No owner");
        }
        owner.onPreExecute();
    }

    @Override protected Result doInBackground(Void... params) {
        try {
            // Cleared first so onResult reports only a failure from this run.
            error = null;
            return execute(owner.getTaskArgs());
        } catch (Throwable e) {
            error = e;
            return null;
        }
    }

    @Override protected void onProgressUpdate(Progress... values) {
        owner.onProgressUpdate(values);
    }

    @Override protected void onPostExecute(Result result) {
        onResult(result, false);
    }

    /**
     * Cancellation goes through the same path with cancelled=true. Result and error may both be
     * null here.
     */
    @Override protected void onCancelled(Result result) {
        onResult(result, true);
    }

    protected void onResult(Result result, boolean cancelled) {
        // The converters are only ever called with non-null values. A null result or error reaches
        // the owner as null, without conversion.
        owner.onResult(result != null ? getCallbackResult(result) : null,
                error != null ? getCallbackError(error) : null,
                cancelled);
    }

    /**
     * Execute the task in background.
     * This is the method that will be processed in doInBackground thread.
     *
     * @param taskArgs Arguments provided from the controller
     * @return Result from the task
     * @throws Exception If the attempt failed
     */
    protected abstract Result execute(Bundle taskArgs) throws Exception;

    /**
     * Get the error that will be provided back to the UI
     * @param throwable A throwable
     * @return The throwable converted into an error
     */
    protected abstract CallbackError getCallbackError(Throwable throwable);

    /**
     * Get the result that will be provided back to the UI
     *
     * @param result A result
     * @return The result converted into a callback result
     */
    protected abstract CallbackResult getCallbackResult(Result result);

}
