/*
 * Ties a hero slot to its parent page holder through AnalyticsTracker and adds no behaviour of its
 * own.
 */
package app.ui.categoryhero

import app.presenter.AnalyticsTracker
import app.presenter.PageSlotsHolder
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot

class CategoryHeroPresenter(
    slot: Slot,
    parentPresenter: PageSlotsHolder
) : AnalyticsTracker(slot, parentPresenter) {
    companion object
}
