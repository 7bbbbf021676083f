/*
 * Looks up every view of the category hero layout once, when the holder is created, so binding
 * only sets text, visibility and sizes on these references.
 */
package app.ui.categoryhero

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.presenter.AnalyticsTracker
import nz.co.obretor.ondemand.phone.android.R

class CategoryHeroViewHolder(
    view: View,
    val presenter: AnalyticsTracker
) : RecyclerView.ViewHolder(view) {

    val hubTitle: TextView? = itemView.findViewById(R.id.category_hero_hub_title)
    val title: TextView? = itemView.findViewById(R.id.category_hero_title)
    val titleBlue: View? = itemView.findViewById(R.id.category_hero_title_blue)
    val titleBlueSpaceExtra: View? = itemView.findViewById(R.id.category_hero_title_blue_space_extra)
    val background: ImageView? = itemView.findViewById(R.id.category_hero_background)
    val backgroundGradient: ImageView? = itemView.findViewById(R.id.category_hero_background_gradient)
    val logo: ImageView? = itemView.findViewById(R.id.category_hero_logo)
    val synopsis: TextView? = itemView.findViewById(R.id.category_hero_synopsis)
    /**
     * The grid group is the only non-nullable view here, so the adapter uses it without a null
     * check. Every other view may be absent and is then skipped.
     */
    val gridGroup: Group = itemView.findViewById(R.id.category_hero_grid_group)
    val subtitle: TextView? = itemView.findViewById(R.id.category_hero_subtitle)
    val grid: RecyclerView? = itemView.findViewById(R.id.category_hero_grid)
}
