package com.welveza.android.fragment.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.welveza.android.async.ProgressListener;
import com.welveza.android.async.UiCallback;
import com.welveza.android.async.fragment.CallbackProvider;
import com.welveza.android.async.fragment.DiscardAwareCallback;
import com.welveza.android.async.fragment.FragmentTask;
import com.welveza.android.async.fragment.FragmentTaskOwner;
import com.welveza.android.util.IOUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

/**
 * This task fragment implements the genericized AsyncTask pattern, keeping track of the
 * output parameters of the task and either immediately delivering these, or queueing them until
 * the UiCallback supplied through the getUiCallback() method is retrieved.
 */

public class AsyncTaskFragment<Progress, Result, CallbackResult, CallbackError> extends FlavouredTaskFragment implements FragmentTaskOwner<Progress, CallbackResult, CallbackError> {

    /**
     * Holds only the application context, so no activity is kept alive through this fragment.
     */
    private WeakReference<Context> appContext;

    protected UiCallback<CallbackResult, CallbackError> callback;
    /**
     * Three states. Null means unknown, true means the callback has received the outcome. It is
     * saved and restored so a recreated fragment does not deliver twice.
     */
    protected Boolean hasInformedPostExecute;
    protected boolean hasInformedPreExecute;
    protected boolean hasStartedExecution;
    protected boolean hasCompleted;
    /**
     * True once created from saved state or after the first onResume. It makes onResume replay
     * pending state even when a callback is already set.
     */
    protected boolean reattached;

    protected Progress[] lastProgress; // Used to retain the last progress value
    protected CallbackResult result; // The result of the task
    protected CallbackError error; // The possible error from the task
    protected boolean wasCancelled; // Whether the task was cancelled

    // Temporary references
    private String taskId;
    private Bundle taskArgs;
    protected FragmentTask<Progress, Result, CallbackResult, CallbackError> task;
    /**
     * Measured with elapsedRealtime when the task starts. It is not saved, and it drives the
     * discard check.
     */
    private long startTime;

    @Override
    protected void onAttachCompat(final Context context) {
        appContext = new WeakReference<>(context.getApplicationContext());
        // The host activity must implement CallbackProvider. If it supplies no callback, the task
        // is cancelled and this fragment removed.
        attachCallback();
    }

    /* ========== Lifecycle methods ========== */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // Ensure config changes don't restart us
        reattached = reattached || savedInstanceState != null; // If we are given a saved state, report reattach

        // The saved value is used only when no in-memory value exists, which a retained instance
        // already has.
        if (savedInstanceState != null && hasInformedPostExecute == null) {
            hasInformedPostExecute = (Boolean) savedInstanceState.getSerializable("informedResult");
        }
    }

    @Override
    public void onPause() {
        // A DiscardAwareCallback is told before its reference is dropped.
        if(callback != null && callback instanceof DiscardAwareCallback) {
            ((DiscardAwareCallback)callback).onBeforeDiscard();
        }

        // While paused, progress and results are held until a callback is attached again.
        callback = null; // Discard any callback
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("informedResult", hasInformedPostExecute);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting before delivery lets deliverPendingState see hasStartedExecution.
        startTaskIfNeeded();

        // Reattach callback if it was not set (e.g. after pausing)
        if (callback == null) {
            attachCallback();
            deliverPendingState();
        }
        else if (reattached) {
            // When reattached, and we have a callback, we report the pending state of the task immediately
            deliverPendingState();
        }

        // Set reattached so we report for the next onResume
        reattached = true;
    }

    /* ========== End Lifecycle methods ========== */

    /* ========== FragmentTaskOwner methods ========== */

    @Override
    public WeakReference<Context> getApplicationContext() {
        return appContext;
    }

    /**
     * Returns the task wrapped by this fragment.
     *
     * @return FragmentTask
     */
    protected FragmentTask<Progress, Result, CallbackResult, CallbackError> getTask() {
        if (task == null) {
            // Read lazily from the arguments; stays null until first requested.
            task = (FragmentTask<Progress, Result, CallbackResult, CallbackError>) getArguments().getSerializable(ARG_TASK);
        }
        return task;
    }

    /**
     * Marks the task as cancelled and cancels the wrapped task if it is still running
     *
     * @param mayInterruptIfRunning See {@link AsyncTask#cancel(boolean)}
     */
    public void cancelTask(boolean mayInterruptIfRunning) {
        // Set first so startTaskIfNeeded never starts a task that was cancelled before it ran.
        wasCancelled = true; // Mark the task as cancelled regardless

        if(task != null) {
            task.cancel(mayInterruptIfRunning);
        } else if (!hasInformedCompletion()) {
            onResult(null, null, true);
        }
    }

    /**
     * Returns any additional extra's attached to the task
     *
     * @return Bundle
     */
    @Override
    public Bundle getTaskArgs() {
        if (taskArgs == null) {
            taskArgs = getArguments().getBundle(ARG_EXTRA_ARGS);
        }
        return taskArgs;
    }

    /**
     * Informs the callback, if available, that the task is about to load
     */
    @Override
    public void onPreExecute() {
        // The callback is told at most once, and only when one is attached.
        if (!hasInformedPreExecute && callback != null) {
            hasInformedPreExecute = true;
            callback.onBeforeLoad();
        }
    }

    /**
     * Keeps track of the last progress update. If a UiCallback is available,
     * will deliver the update to the callback immediately, otherwise the update is kept
     * until a callback becomes available.
     *
     * @param progressValues The progress values of the task
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onProgressUpdate(Progress[] progressValues) {
        // The callback must also implement ProgressListener, otherwise this throws
        // ClassCastException.
        if (callback != null) {
            ((ProgressListener) callback).onProgressUpdate(progressValues);
            // Cleared once delivered so the same progress is not replayed on the next resume.
            lastProgress = null;
        }
        else {
            lastProgress = progressValues;
        }
    }

    /**
     * Stores the result of the task and marks the task as completed. If an actual UiCallback is given,
     * this method will immediately deliver the result according to the outcome of the task
     * (cancelled, failed or succeeded).
     */
    @Override
    public void onResult(CallbackResult result, CallbackError error, boolean cancelled) {
        if (hasInformedCompletion()) return; // Don't report multiple times

        // We're done loading, so keep this fact so that the appropriate methods get called through the callbacks
        hasCompleted = true;
        // The passed flag overrides any earlier cancelTask mark.
        wasCancelled = cancelled;

        // Attempt inform the callback immediately or delay
        if (callback != null) {
            // Set before notifying, so a reentrant onResult during the callbacks returns early.
            hasInformedPostExecute = true; // We also keep track separately, to detect reentry
            callback.onPreResult();
            if (wasCancelled) onCancelled(result);
            else if (error != null) onFailure(error);
            else onSuccess(result);
            callback.onPostResult();
            // Removes this fragment once the outcome has been delivered.
            onComplete(); // Complete the task (i.e. remove it)
        }
        else {
            // Kept until a callback attaches; deliverPendingState then delivers or discards it.
            this.result = result;
            this.error = error;
        }
    }

    protected void onCancelled(CallbackResult result) {
        callback.onCancelled(result);
    }

    protected void onFailure(CallbackError error) {
        callback.onFailure(error);
    }

    protected void onSuccess(CallbackResult result) {
        callback.onSuccess(result);
    }

    /**
     * Called after both the callback is run and this fragment handler can be safely removed.
     * This method removes the fragment after which the host activity should have a reference to the callback (if active)
     */
    protected void onComplete() {
        // Every caller sets hasInformedPostExecute before getting here.
        if (!hasInformedCompletion()) {
            throw new IllegalStateException("We don't appear to have completed");
        }

        // Discard the result to allow the garbage collector to clean up
        result = null;
        error = null;
        lastProgress = null;

        // Remove ourselves immediately
        if (getFragmentManager() != null) {
            try {
                // commit throws IllegalStateException after the state is saved, so removal is
                // retried allowing state loss.
                getFragmentManager().beginTransaction().remove(this).commit();
            } catch (IllegalStateException e) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Attaches the callback supplied by the hosting CallbackProvider. If no callback is supplied,
     * this will instead cancel and discard the task
     */
    private void attachCallback() {
        // Exit if we already have a callback
        if (callback != null) return;

        String id = getTaskId();

        // Attempt to get a callback from the activity
        UiCallback<CallbackResult, CallbackError> callback = ((CallbackProvider)getActivity()).getUiCallback(id, getTaskArgs());
        if (callback != null) {
            this.callback = callback;
        }
        else {
            // We couldn't get a callback, the caller may have been replaced
            hasInformedPostExecute = true;
            if (task != null) {
                task.cancel(true);
            }
            onComplete();
        }
    }

    /**
     * Depending on the lifecycle state of this task fragment, will deliver the state of the running task.
     * This method is not necessarily able to deliver any state, and the task may proceed to onSuccess() or
     * onFailure() even after this method returns.
     */
    private void deliverPendingState() {
        // Check if we already finished and have informed the callback
        if (hasInformedCompletion()) {
            // The outcome was already delivered, so only the removal remains.
            onComplete();
        }
        else {
            // Check if we need to tell the callback about a task that we have not yet informed them about
            if (!hasInformedPreExecute && hasStartedExecution) {
                onPreExecute();
            }

            // Progress is replayed only while the task is still running.
            if (!hasCompleted && hasStartedExecution && lastProgress != null) {
                onProgressUpdate(lastProgress);
            }

            if (!hasInformedCompletion() && hasCompleted) {
                // Check for discarding (if the task ran longer than permitted, drop its result rather than deliver it)
                long discardMillis = getArguments().getLong(ARG_DISCARD_MILLIS);
                if (discardMillis != FragmentTask.DISCARD_NEVER && (SystemClock.elapsedRealtime() - startTime) > discardMillis) {
                    hasInformedPostExecute = true;
                    callback.onPreResult();
                    callback.onCancelled(result);
                    callback.onPostResult();
                    onComplete();
                } else {
                    // Deliver any completed result we have immediately
                    onResult(result, error, wasCancelled);
                }
            }
        }
    }

    private void startTaskIfNeeded() {
        // Starts at most once, and never after a cancel or a delivered outcome.
        if (!hasStartedExecution && !wasCancelled && !hasInformedCompletion()) {
            hasStartedExecution = true;
            startTime = SystemClock.elapsedRealtime();

            // Get the task and start it
            FragmentTask<Progress, Result, CallbackResult, CallbackError> task = getTask();

            // If the task is re-used, we need to create a new instance, as an AsyncTask can only be executed once
            if (task.getStatus() == AsyncTask.Status.FINISHED) {
                try {
                    // A public no-arg constructor is tried first.
                    task = task.getClass().newInstance();
                } catch (Exception e) {
                    // Fall back to a possibly private no-arg constructor
                    try {
                        Constructor<?> cc = task.getClass().getDeclaredConstructor();
                        cc.setAccessible(true);
                        task = (FragmentTask<Progress, Result, CallbackResult, CallbackError>) cc.newInstance();
                    }
                    catch (Exception e2) {
                        // The task class needs a no-arg constructor, private or not, to be reused.
                        throw new RuntimeException("Failed to create new FragmentTask instance for re-used FragmentTask");
                    }
                }
            }

            // The owner is set before starting so every task callback reaches this fragment.
            this.task = task;
            task.setOwner(this);
            IOUtil.startAsyncTask(task);
        }
    }

    /**
     * Helper method that returns true if we have given the task completion back to the callback
     *
     * @return true if callback has been executed
     */
    protected boolean hasInformedCompletion() {
        // Null counts as not yet informed.
        return hasInformedPostExecute != null && hasInformedPostExecute;
    }

    protected String getTaskId() {
        if (taskId == null) {
            taskId = getArguments().getString(ARG_ID);
        }
        return taskId;
    }

}
