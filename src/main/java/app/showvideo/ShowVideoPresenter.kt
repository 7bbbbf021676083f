/*
 * Supplies ContentLinkPresenter, which handles link clicks and tracks them, with v1 and v2
 * analytics bundles taken from the parent presenter's module.
 */
package app.showvideo

import app.presenter.AnalyticsParams
import app.presenter.ContentLinkPresenter
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection

class ShowVideoPresenter(
    module: ShowVideoCollection,
    list: ShowVideoList,
    parentPresenter: AnalyticsParams
) : ContentLinkPresenter (parentPresenter) {

    /**
     * Re-read from the parent presenter on every access; the constructor's module argument is not
     * consulted.
     */
    override val analytics: List<AnalyticsBundle>?
        get() = parentPresenter.module.analytics

    override val analyticsV2: List<AnalyticsBundle>?
        get() = parentPresenter.module.analyticsV2


    companion object {}
}
