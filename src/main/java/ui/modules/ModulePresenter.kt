/*
 * Gives a slot's modules an AnalyticsTracker built from the slot and parent presenter.
 */
package ui.modules

import app.presenter.AnalyticsTracker
import app.presenter.PageSlotsHolder
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot

class ModulePresenter(slot: Slot, parentPresenter: PageSlotsHolder): AnalyticsTracker(slot, parentPresenter)
