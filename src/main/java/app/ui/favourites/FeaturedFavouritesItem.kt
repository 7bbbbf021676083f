/*
 * Presenter that wraps a single module under a parent AnalyticsParams; both analytics bundle hooks
 * return null rather than a list.
 */
package app.ui.favourites

import app.presenter.AnalyticsParams
import app.presenter.BasePresenter

import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

class FeaturedFavouritesItem(val module: Module, parentPresenter: AnalyticsParams) : BasePresenter(parentPresenter) {
    companion object {}
    override fun extraAnalyticsBundles(): MutableList<AnalyticsBundle>? = null

    override fun analyticsBundles(): MutableList<AnalyticsBundle>? = null

}
