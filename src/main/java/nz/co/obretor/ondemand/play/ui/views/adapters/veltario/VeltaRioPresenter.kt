package nz.co.obretor.ondemand.play.ui.views.adapters.veltario

import app.presenter.AnalyticsParams
import app.presenter.ContentLinkPresenter
import nz.co.obretor.ondemand.common.model.ContentLink

/**
 * The presenter of a row's tiles: a tapped tile opens its content.
 */
class VeltaRioPresenter(parentPresenter: AnalyticsParams) : ContentLinkPresenter(parentPresenter) {
    fun onItemClick(link: ContentLink?, position: Int) = handleLink(link, position)
}
