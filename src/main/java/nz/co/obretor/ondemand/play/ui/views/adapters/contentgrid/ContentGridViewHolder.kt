/*
 * Holds the views of one content grid row, which the module grid adapter binds, along with three
 * padding sizes taken from app resources. Every view lookup is nullable, so callers must use safe
 * calls when the layout lacks an id. The static helper walks up the parent chain to find the
 * page-level RecyclerView that hosts this row, which the adapter uses as a scroll source for
 * pagination.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid

import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.contentgrid.ModuleItem
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R

class ContentGridViewHolder(itemView: View, val presenter: ModuleItem) : RecyclerView.ViewHolder(itemView) {

    val title: TextView? = itemView.findViewById(R.id.content_grid_title)
    val recyclerView: RecyclerView? = itemView.findViewById(R.id.content_grid_recycler)
    val background: ImageView? = itemView.findViewById(R.id.content_grid_background)
    val parentLayout: ConstraintLayout? = itemView.findViewById(R.id.content_grid_parent)
    val container: LinearLayout? = itemView.findViewById(R.id.content_grid_container)
    /**
     * Read once per holder through the application instance, so the app must be initialised before
     * any holder is created.
     */
    val paddingDouble: Int = OnDemandApp.instance.getResources().getDimensionPixelSize(R.dimen.padding_double)
    val paddingMore: Int = OnDemandApp.instance.getResources().getDimensionPixelSize(R.dimen.padding_more)
    val paddingLess: Int = OnDemandApp.instance.getResources().getDimensionPixelSize(R.dimen.padding_less)

    companion object {

        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun findPageRecyclerView(holder: ContentGridViewHolder): RecyclerView? {
            // Starts at the parent, so the row's own view is never tested. If the row is detached,
            // the parent is null and the method returns null at once.
            var current: ViewParent? = holder.itemView.parent
            while (current != null) {
                // Both the type and the id must match, so a nested RecyclerView with a different
                // id is passed over and the climb continues.
                if (current is RecyclerView && current.id == R.id.page_recycler_view) {
                    return current
                }
                current = current.parent
            }
            return null
        }
    }
}
