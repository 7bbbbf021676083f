/*
 * Wraps a Module as analytics parameters. The optional tracker is passed to the superclass as
 * parent and is also returned by both getParent and getTracker, so both are null when none is
 * given. The Factory builds a ModuleContentGridAdapter from a context, module and presenter,
 * always passing false as its last argument.
 */
package app.ui.contentgrid

import android.content.Context
import app.presenter.AnalyticsParams
import app.presenter.AnalyticsTracker
import app.presenter.BasePresenter
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ModuleContentGridAdapter

class ModuleItem(
    module: Module,
    private val callbacks: AnalyticsTracker? = null,
    val adapter: ModuleContentGridAdapter? = null
) : AnalyticsParams(module, parent = callbacks) {

    override fun getParent(): BasePresenter? {
        return callbacks;
    }

    override fun getTracker(): AnalyticsTracker? {
        return callbacks;
    }

    companion object Factory {
        fun createAdapter(context: Context?, module: Module, presenter: AnalyticsTracker?): ModuleContentGridAdapter {
            return ModuleContentGridAdapter(context, module, presenter, false)
        }
    }
}
