package com.welveza.android.fragment.async;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welveza.android.async.fragment.FragmentTask;
import com.welveza.android.fragment.FlavouredFragment;
import com.welveza.android.util.StringUtil;

/**
 * Base for task fragments. Holds the argument keys and static helpers to start, cancel and query
 * tasks by id.
 */
public abstract class FlavouredTaskFragment extends FlavouredFragment {
    protected static final String ARG_ID = "id";
    protected static final String ARG_EXTRA_ARGS = "extraArgs";
    protected static final String ARG_TASK = "task";
    protected static final String ARG_DISCARD_MILLIS = "discard";

    /**
     * Prefix of every task fragment tag. For example, id "upload" gives the tag
     * "TaskFragmentupload".
     */
    public static final String TAG_BASE = "TaskFragment";

    public static boolean isLoading(FragmentManager fm, String id) {
        String tag = getFragmentTag(id);
        Fragment taskFragment = fm.findFragmentByTag(tag);

        // True only while a task fragment for this id exists and has not delivered its outcome.
        // After delivery the fragment removes itself.
        return taskFragment != null && taskFragment instanceof AsyncTaskFragment && !((AsyncTaskFragment) taskFragment).hasInformedCompletion();
    }

    public static String getFragmentTag(String taskId) {
        // Every static helper goes through this, so a null or empty id always throws.
        if (StringUtil.isNullOrEmpty(taskId)) {
            throw new IllegalArgumentException("Each task must have an id");
        }
        return TAG_BASE + taskId;
    }

    /**
     * The task and its settings live in the arguments so they come back with the fragment.
     */
    public static <Progress, Result, CallbackResult, CallbackError> AsyncTaskFragment<Progress, Result, CallbackResult, CallbackError> createInstance(String id, long progressLifetime, Bundle extraArgs, FragmentTask<Progress, Result, CallbackResult, CallbackError> task) {
        AsyncTaskFragment<Progress, Result, CallbackResult, CallbackError> fragment = new AsyncTaskFragment<>();

        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putSerializable(ARG_TASK, task);
        // A value of -1 turns off discarding of results that arrive too late.
        args.putLong(ARG_DISCARD_MILLIS, progressLifetime);
        args.putBundle(ARG_EXTRA_ARGS, extraArgs);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts a task.
     *
     * @param fm The FragmentManager this task needs to be attached to
     * @param id The unique id of this task. Reuse this id in order to be able to recover the progress of the task
     * @param progressLifetime The amount of time after which a task result is considered expired and should be discarded. -1 to disable
     * @param extraArgs Extra arguments the callback might need in order to fulfil tasks after re-attaching to a new callback
     * @param task The FragmentTask implementation that needs to be run
     */
    public static <Progress, Result, CallbackResult, CallbackError> void startTask(FragmentManager fm, String id, long progressLifetime, Bundle extraArgs, FragmentTask<Progress, Result, CallbackResult, CallbackError> task) {
        // An earlier task with this id is cancelled and its fragment replaced, so lookups and
        // cancelTask reach only the new one. Plain commit throws once the state is saved.
        String tag = getFragmentTag(id);
        cancelTask(fm, id, true);
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null) {
            transaction.remove(existing);
        }
        transaction.add(createInstance(id, progressLifetime, extraArgs, task), tag).commit();
    }

    /**
     * Attempts to cancel the task and discard its callback.
     * See also {@link android.os.AsyncTask#cancel(boolean mayInterruptIfRunning)}
     *
     * @param fm The FragmentManager this task needs to be attached to
     * @param id Unique id of the task
     * @param mayInterruptIfRunning True if the task needs to be interrupted when running
     */
    public static void cancelTask(FragmentManager fm, String id, boolean mayInterruptIfRunning) {
        Fragment fragment = fm.findFragmentByTag(getFragmentTag(id));
        // An unknown id or a fragment of another type is ignored.
        if (fragment != null && fragment instanceof AsyncTaskFragment) {
            ((AsyncTaskFragment) fragment).cancelTask(mayInterruptIfRunning);
        }
    }
}
