/*
 * Shows a module's items as a row, one view holder per item. Each holder's view is built by one of
 * three view factories, chosen from the module's tile layout. All holders share a single presenter
 * made from the parent's analytics params, which opens a tapped tile's link.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.veltario

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.presenter.AnalyticsParams
import app.veltario.views.VeltaRioCompactViewFactory
import app.veltario.views.VeltaRioViewFactory
import app.veltario.views.VeltaRioViewHolder
import app.veltario.views.VeltaRioWideViewFactory
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import org.jetbrains.anko.AnkoContext

/**
 * A horizontal row (belt) of a module's tiles, at most [itemLimit] of them when it is 0 or more.
 */
class VeltaRioModuleAdapter(
    val context: Context,
    val module: Module,
    parentPresenter: AnalyticsParams,
    private val itemLimit: Int = -1
) : RecyclerView.Adapter<VeltaRioViewHolder>() {

    private val presenter = VeltaRioPresenter(parentPresenter)

    /**
     * A negative limit (the default is -1) shows every item. For example, a limit of 4 over 10
     * items shows 4, and a limit of 0 shows none.
     */
    override fun getItemCount(): Int =
        if (itemLimit >= 0) minOf(itemLimit, module.items.size) else module.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VeltaRioViewHolder {
        val ui = AnkoContext.create(parent.context, parent)
        // Compact is checked first, so it wins over full-width medium or large tiles.
        val compact = module.tileLayout == "compact"
        val factory = when {
            compact -> VeltaRioCompactViewFactory()
            module.hasFullWidthMediumOrLargeTiles() -> VeltaRioWideViewFactory()
            else -> VeltaRioViewFactory()
        }
        // The factory builds its views into ui, and the root view of ui becomes the holder's view.
        factory.createView(ui)
        return VeltaRioViewHolder(ui.view, presenter, compact)
    }

    override fun onBindViewHolder(holder: VeltaRioViewHolder, position: Int) {
        holder.bind(module.items[position], 0, module.suppressedBadges, module = module)
    }
}
