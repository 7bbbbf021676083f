package com.welveza.core4.app

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Base class of Fragments:
 *
 * Provides callback to handle back key.
 * Provides isFirstDisplay flag which is true until the Fragment is paused, unless it was restored
 * from a saved state.
 */
abstract class BaseFragment : Fragment, BackNavAware {

    /** null until the first onCreate. */
    private var _isFirstDisplay: Boolean? = null
    /**
     * Reads true before the first onCreate, while the backing field is still null.
     */
    val isFirstDisplay: Boolean get() = _isFirstDisplay?.let { it } ?: true

    constructor(): super()
    constructor(contentLayoutId: Int): super(contentLayoutId)

    /**
     * Offers the back key to the visible child Fragments that are BackNavAware, most recently
     * added first.
     *
     * @return true if consumed the event
     */
    override fun onBackPressed(): Boolean {
        // Reversed so the most recently added visible child gets the first chance; the inner
        // return exits onBackPressed at the first consumer.
        childFragmentManager.fragments.reversed().forEach {
            it.takeIf(Fragment::isVisible) // Currently displaying Fragments
                ?.let { fragment -> fragment as? BackNavAware }
                ?.takeIf { backNavAware -> backNavAware.onBackPressed() } // consumed back key
                ?.let { return true }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first onCreate of an instance without saved state yields true; any later
        // onCreate on the same instance yields false.
        _isFirstDisplay = _isFirstDisplay == null && savedInstanceState == null
    }

    //set to false once the Fragment is paused
    override fun onPause() {
        super.onPause()

        // Cleared on every pause so it stays false after resuming.
        _isFirstDisplay = false
    }
}
