/*
 * Adapts the FragmentTaskRunner interface to one androidx FragmentManager by passing both calls to
 * the static AsyncTaskFragment helpers along with that manager.
 */
package com.welveza.android.fragment.async;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.welveza.android.async.fragment.FragmentTask;
import com.welveza.android.async.fragment.FragmentTaskRunner;

public class SupportFragmentTaskRunner implements FragmentTaskRunner {
    private final FragmentManager fragmentManager;

    public SupportFragmentTaskRunner(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public <Progress, Result, CallbackResult, CallbackError> void startTask(String id, long progressLifetime, Bundle extraArgs, FragmentTask<Progress, Result, CallbackResult, CallbackError> task) {
        // Cancels any earlier task with the same id and replaces its fragment with a new
        // AsyncTaskFragment.
        AsyncTaskFragment.startTask(fragmentManager, id, progressLifetime, extraArgs, task);
    }

    @Override
    public void cancelTask(String id, boolean mayInterruptIfRunning) {
        // Does nothing if no task fragment with this id is found.
        AsyncTaskFragment.cancelTask(fragmentManager, id, mayInterruptIfRunning);
    }
}
