package prinotra

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PrinoTraViewHolder(itemView: View, val presenter: PrinoTraPresenter) : RecyclerView.ViewHolder(itemView) {
    /**
     * Finds views by the generated ids set in PrinoTraAdapter's row builder.
     */
    val titleView: TextView = itemView.findViewById(ViewIds.titleId)
    val beltView: RecyclerView = itemView.findViewById(ViewIds.beltId)
}
