package com.welveza.core4.app

import android.app.Activity
import android.content.Context
import com.welveza.core4.extensions.castIfAssignableFrom

/**
 * Provides `callbacks` property that finds implementation of specified class in the following
 * order:
 * 1) this Fragment's targetFragment
 * 2) this Fragment's parentFragment
 * 3) the parent FragmentManager's primary navigation Fragment
 * 4) this Fragment's hosting Activity
 */
abstract class BaseFragmentWithCallbacks<Callbacks : Any>(layoutResId: Int = 0)
    : BaseFragment(layoutResId) {

    abstract val callbackClass: Class<Callbacks>

    var callbacks: Callbacks? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The first non-null match wins; if activity is still null, the attaching context is cast
        // to Activity, which throws when it is not one.
        callbacks =
                targetFragment.castIfAssignableFrom(callbackClass) ?:
                parentFragment.castIfAssignableFrom(callbackClass) ?:
                parentFragmentManager.primaryNavigationFragment.castIfAssignableFrom(callbackClass) ?:
                (activity ?: context as Activity).castIfAssignableFrom(callbackClass)
        // Fails fast with IllegalArgumentException when no candidate implements callbackClass.
        requireNotNull(callbacks) { "Nothing implements $callbackClass" }
    }

    /* 'callbacks' may leak once this Fragment is detached, so the reference is reset here. */
    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }
}
