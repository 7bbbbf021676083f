package com.welveza.android.async.fragment;

import android.os.Bundle;

/**
 * Runs FragmentTasks keyed by taskId. cancelTask must be given the same id that was passed to
 * startTask, so ids must be unique within the runner. startTask makes no promise to deliver
 * results once the activity stops.
 */
public interface FragmentTaskRunner {

    /**
     * Cancel a task given by tag
     *
     * @param taskId         A tag that was provided by original startTask.
     * @param mayInterrupt If true, the thread executing this task should be interrupted; otherwise,
     *                     in-progress tasks are allowed to complete.
     * @see AsyncTask#cancel(boolean)
     */
    void cancelTask(String taskId, boolean mayInterrupt);

    /**
     * Start and run a task in background without promise to deliver progress/results if activity
     * will be stopped or destroyed.
     *
     * @param taskId Unique ID in fragment to start.
     * @param taskFragmentTask Task to be executed in fragment.
     * @param args     Arguments to pass to task execution, if any.
     * @param <Progress> Progress type being updated from doInBackground()
     * @param <Result> Result type that will be provided in doInBackground()
     * @param <CallbackResult> The type of teh CallbackResult
     * @param <CallbackError> The type of the CallbackError
     */
    <Progress, Result, CallbackResult, CallbackError> void startTask(
            String taskId,
            long discardTimeMs,
            Bundle args,
            FragmentTask<Progress, Result, CallbackResult, CallbackError> taskFragmentTask);
}
