/*
 * Holds the onboarding state shared by the fragment, adapter, view holders and observers. It also
 * sets the main button's text from the selection count.
 */
package app.onboarding.tinder

import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.userprofiles.tinder.TinderPresenterBase

class TinderPresenter : TinderPresenterBase() {
    var view: TinderView? = null
    var registerModule: Module? = null
    /**
     * Assigned in TinderFragment.onAttach; reading it before then throws.
     */
    internal lateinit var segmentHelper: SegmentHelper

    fun updateButtonLabel() {
        view?.let { view ->
            val verb = if (selectedItems.size == 0) {
                view.getContext().getString(R.string.tinder_button_skip)
            } else {
                view.getContext().getString(R.string.tinder_button_continue)
            }
            view.setButtonText(verb)
        }
    }
}
