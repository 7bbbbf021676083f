/*
 * Makes one tile cell for each item of the module. Each cell is a FrameLayout holding a vertical
 * LinearLayout whose height follows the cell's width. All cells share one presenter, and binding
 * hands each holder its item, the column count and the module.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.contentgrid.ContentGridViewHolder
import app.ui.contentgrid.ModuleItem
import app.ui.contentgrid.ViewOptions
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

/**
 * The tiles of a grid module, one 16:9 tile per cell; a tapped tile opens its content.
 */
class ContentGridItemAdapter(
    val context: Context,
    val slot: Module,
    val numColumns: Int,
    val itemHasBackground: Boolean,
    val analyticsTracker: ModuleItem
) : RecyclerView.Adapter<ContentGridViewHolder>() {

    /**
     * Made once per adapter and passed to every view holder.
     */
    private val presenter = ContentGridItemAdapter2(slot, 0, analyticsTracker)

    override fun getItemCount(): Int = slot.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentGridViewHolder {
        // Uses the GridLayoutManager's span count when there is one, and 1 otherwise. The
        // numColumns field is what goes to bind.
        val columns = (parent as? RecyclerView)?.layoutManager.let { (it as? GridLayoutManager)?.spanCount } ?: 1
        // Before layout the parent's width is 0, so the screen width is used instead. For example,
        // 1080 / 3 gives 360, and the tile height is 360 * 9 / 16 = 202.
        val width = (if (parent.width > 0) parent.width else parent.resources.displayMetrics.widthPixels) / columns
        val root = FrameLayout(parent.context)
        root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val container = LinearLayout(parent.context)
        // A generated id, so that cells do not share a fixed view id.
        container.id = ViewOptions.generatedViewId
        container.orientation = LinearLayout.VERTICAL
        if (itemHasBackground) {
            container.setBackgroundResource(R.drawable.main_bg_tile)
        }
        root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16))
        return ContentGridViewHolder(root, presenter)
    }

    override fun onBindViewHolder(holder: ContentGridViewHolder, position: Int) {
        holder.bind(slot.items[position], numColumns, slot.suppressedBadges, module = slot)
    }
}
