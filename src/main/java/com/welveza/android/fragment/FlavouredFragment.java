package com.welveza.android.fragment;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class FlavouredFragment extends Fragment {
    /**
     * Set by whichever onAttach overload runs first and reset in onDetach, so onAttachCompat runs
     * once per attach.
     */
    private boolean attached;

    /**
     * Overrides compat method that allows specific compatibility operations to be performed
     *
     * @param context Context in which this fragment is attached
     */
    protected void onAttachCompat(final Context context) {

    }

    /**
     * Called when this fragment is attached. Whichever of the onAttach methods is called first
     * forwards the attach to {@link #onAttachCompat(Context)}, so it is only called once per attach.
     * @param context Context in which this fragment is attached
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (!attached) {
            attached = true;
            onAttachCompat(context);
        }
    }

    /**
     * @see #onAttach(Context)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!attached) {
            attached = true;
            onAttachCompat(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset so the next attach calls onAttachCompat again.
        attached = false;
    }

    // Returns the parent fragment, if any
    @Nullable final Fragment findParentFragment() {
        return getParentFragment();
    }
}
