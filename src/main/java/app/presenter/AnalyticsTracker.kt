package app.presenter

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot

/**
 * The presenter of one slot of a page, under the page's presenter; its modules' presenters hang
 * from it.
 */
open class AnalyticsTracker(val slot: Slot, val holder: PageSlotsHolder) : BasePresenter(holder.presenter) {

    val slotsHolder: PageSlotsHolder
        get() = holder

    val analyticsParams: PageSlotsHolder
        get() = holder

    override val analytics: List<AnalyticsBundle>?
        get() = slot.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = slot.analyticsV2
}
