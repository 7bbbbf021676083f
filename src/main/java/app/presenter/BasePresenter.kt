package app.presenter

import nz.co.obretor.ondemand.common.model.AnalyticsBundle

/**
 * A node in the tree of presenters that a page's rows hang from (page slots, modules, tiles):
 * each knows its parent and may add analytics bundles of its own.
 */
abstract class BasePresenter(open val parentPresenter: BasePresenter?) {

    open val analytics: List<AnalyticsBundle>?
        get() = null

    open val analyticsV2: List<AnalyticsBundle>?
        get() = null

    open fun extraAnalyticsBundles(): List<AnalyticsBundle>? = null

    open fun analyticsBundles(): List<AnalyticsBundle>? = analytics

    open fun getParent(): BasePresenter? = parentPresenter

    /**
     * True when [presenter] is this one or one of its parents.
     */
    fun belongsTo(presenter: BasePresenter): Boolean {
        var current: BasePresenter? = this
        while (current != null) {
            if (current === presenter) {
                return true
            }
            current = current.getParent()
        }
        return false
    }
}
