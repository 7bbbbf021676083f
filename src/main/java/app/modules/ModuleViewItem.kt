/*
 * A recycler item that shows one module as a titled horizontal row. Each bind builds a new
 * VeltaRioModuleAdapter from the module, its analytics params and the item limit. It then shows
 * either the row or the empty-state view, depending on the adapter's item count.
 */
package app.modules

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.chuross.recyclerviewadapters.ViewItem
import app.presenter.AnalyticsParams
import app.presenter.AnalyticsTracker
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import decoration.SpacingItemDecoration
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.ui.views.adapters.veltario.VeltaRioModuleAdapter

class ModuleViewItem(
        context: Context,
        val module: Module,
        val slotPresenter: AnalyticsTracker,
        @IdRes val itemLimit: Int = -1) : ViewItem(context, R.layout.view_module) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val titleTextView = holder.itemView.findViewById<TextView>(R.id.module_title)
        // Clears all compound drawables so the title shows no icon.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        val emptyView = holder.itemView.findViewById<LinearLayout>(R.id.module_empty_view)
        val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.module_recycler_view)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Item views are recycled and rebound, so the spacing decoration is added only on the
        // first bind; otherwise the gaps would grow with each bind.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(SpacingItemDecoration(context, R.dimen.decoration_size))
        }
        recyclerView.adapter = VeltaRioModuleAdapter(context, module, AnalyticsParams(module, slotPresenter), itemLimit)
        // The adapter was just set, so exactly one of the two views is visible: 3 items shows the
        // row, 0 shows the empty view.
        recyclerView.visibility = if (recyclerView.adapter != null && recyclerView.adapter!!.itemCount > 0) View.VISIBLE else View.GONE
        emptyView.visibility = if (recyclerView.adapter != null && recyclerView.adapter!!.itemCount == 0) View.VISIBLE else View.GONE
        recyclerView.isFocusable = false

        // Snaps scrolled items to the start edge.
        GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView)

        titleTextView.text = module.title
    }

}
