package com.welveza.core4.app

import androidx.fragment.app.Fragment

abstract class FragmentActivity : BaseActivity {

    constructor(): super()
    constructor(contentLayoutId: Int): super(contentLayoutId)

    override fun onSupportNavigateUp(): Boolean {
        // Up is offered to fragments as a back press first, then to navigateUp, then to the
        // default handling.
        return handleBack() || navigateUp() || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        if (!handleBack()) {
            // Default back behaviour runs only when no visible fragment consumed the event.
            super.onBackPressed()
        }
    }

    /**
     * Only top-level fragments; nested children are reached through each BaseFragment's own
     * onBackPressed.
     */
    open val currentFragments: List<Fragment>? get() = supportFragmentManager.fragments

    /** @return true if handled */
    open fun navigateUp(): Boolean {
        return false
    }

    /**
     * Offers the back key to the visible current Fragments that are BackNavAware, most recently
     * added first.
     *
     * @return true if consumed the event
     */
    open fun handleBack(): Boolean {
        currentFragments?.reversed()?.forEach {
            it.takeIf(Fragment::isVisible) // Currently displaying Fragments
                    ?.let { fragment -> fragment as? BackNavAware }
                    ?.takeIf { backNavAware ->
                        backNavAware.onBackPressed()
                    } // consumed back key
                    ?.let {
                        return true
                    }
        }
        return false
    }
}
