package com.welveza.android.fragment;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FlavouredDialogFragment extends DialogFragment {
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
    @Nullable
    final Fragment findParentFragment() {
        return getParentFragment();
    }

    /**
     * Returns false when no fragment has the tag. A fragment under the tag that is not a
     * BaseDialogFragment throws ClassCastException.
     */
    public static <T extends BaseDialogFragment> boolean dismiss(FragmentManager fm, String tag) {
        boolean result = false;
        T fragment = (T) fm.findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
            result = true;
        }
        return result;
    }
}
