/*
 * Adds no behaviour; it only passes the PrinoTraList module and the parent tracker to
 * AnalyticsParams.
 */
package prinotra

import app.presenter.AnalyticsParams
import app.presenter.AnalyticsTracker
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.PrinoTraList

class PrinoTraPresenter(module: PrinoTraList, parentPresenter: AnalyticsTracker)
    : AnalyticsParams(module, parentPresenter) {

    companion object
}
