package com.welveza.android.fragment;

import android.content.Context;

import com.welveza.android.util.Util;

/**
 * This fragment contains some extra's compared to {@link BaseListFragment}. Use this fragment base class in
 * order to have access to callbacks via the 'findParentFragment()' method (from any flavor), or via the generic callbacks
 * member field. Getting a reference to the callback is done via the onAttach() method and actual callback
 * resolution is controlled by the supporting flavour.
 *
 * @param <Callbacks> Type of callback you intend to use in this fragment
 */
public abstract class BaseListFragmentWithCallbacks<Callbacks> extends BaseListFragment{

    /**
     * Assigned in onAttachCompat and cleared in onDetach, so it is null outside attachment.
     */
    protected Callbacks callbacks = null;

    /**
     * Provides compatible attach operation for regular- and support fragments
     *
     * @param context Context in which this fragment is attached
     */
    @Override
    protected void onAttachCompat(final Context context) {
        // A parent fragment implementing the callbacks, when present, takes precedence over the host context.
        if (Util.getTypeArgument(getClass(), BaseListFragmentWithCallbacks.class).isInstance(findParentFragment())) {
            // noinspection unchecked
            callbacks = (Callbacks) findParentFragment();
        }

        // The host context is used only when no parent fragment was assigned.
        if (callbacks == null) {
            // noinspection unchecked
            callbacks = (Callbacks) context;
        }
    }

    /**
     * Called when this fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached host is not held and later calls see null.
        callbacks = null;
    }
}
