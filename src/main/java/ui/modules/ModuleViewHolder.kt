/*
 * Holds one module row's title bar, title text, icon and nested list, looked up once at creation
 * so rebinding reuses them. It also holds the presenter the adapter passes in. Every lookup is
 * nullable, so binding code must use safe calls.
 */
package ui.modules

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.presenter.AnalyticsTracker
import nz.co.obretor.ondemand.phone.android.R

class ModuleViewHolder(itemView: View, val presenter: AnalyticsTracker): RecyclerView.ViewHolder(itemView) {
  val titleLayout: LinearLayout?
  val titleView: TextView?
  val titleIcon: ImageView?
  val recyclerView: RecyclerView?

  init {
    titleLayout = itemView.findViewById(R.id.module_list_title_layout)
    titleView = itemView.findViewById(R.id.module_list_title)
    titleIcon = itemView.findViewById(R.id.module_list_title_icon)
    recyclerView = itemView.findViewById(R.id.module_list_recycler)
  }
}
