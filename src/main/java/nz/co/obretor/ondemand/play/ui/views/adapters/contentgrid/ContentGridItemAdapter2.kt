/*
 * Merges a newly loaded page of content links into the module held by a grid presenter and tracks
 * whether a load is still in flight. The adapter wraps a module and its parent ModuleItem. It
 * returns null for both analytics hooks and hands back that same parent from getParent and
 * getPresenter. The static onPageLoaded runs once a page arrives: it clears the loading flag,
 * copies items and the next-page pointer, refreshes the parent adapter when needed, and then fires
 * the callback.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import callbacks.Callback0
import app.ui.contentgrid.ModuleItem
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import app.presenter.AnalyticsParams
import app.presenter.BasePresenter
import app.presenter.ContentLinkPresenter

class ContentGridItemAdapter2(val module: Module, val position: Int, override val parentPresenter: ModuleItem) : ContentLinkPresenter(parentPresenter) {

    var loading: Boolean = false

    override fun extraAnalyticsBundles(): List<AnalyticsBundle>? {
        return null
    }

    override fun analyticsBundles(): List<AnalyticsBundle>? {
        return null
    }

    override fun getParent(): BasePresenter {
        return parentPresenter
    }

    fun getPresenter(): AnalyticsParams {
        return parentPresenter
    }

    companion object {

        @JvmStatic
        fun onPageLoaded(presenter: ContentGridItemAdapter2, module: Module, clearOnLoad: Boolean, callback: Callback0) {
            presenter.loading = false
            val currentModule = presenter.module
            // Emptiness is read before any clearing, so it reflects the list as it was before this
            // page arrived.
            val prevEmpty = currentModule.items.isEmpty()
            if (clearOnLoad) {
                currentModule.items.clear()
            }
            module.items.forEach { item: ContentLink ->
                item.parent = currentModule
                currentModule.items.add(item)
            }

            // Carried over on every load, including clearing loads.
            currentModule.nextPage = module.nextPage

            // A full refresh happens only on an empty-to-filled or filled-to-empty change. For
            // example, 0 items plus 12 loaded triggers it, but 12 plus 12 appended does not. It is
            // skipped silently when the parent has no adapter.
            if (prevEmpty || currentModule.items.isEmpty()) {
                presenter.parentPresenter.adapter?.notifyDataSetChanged()
            }

            // Runs on every path, after the merge has finished.
            callback.invoke()
        }
    }
}
