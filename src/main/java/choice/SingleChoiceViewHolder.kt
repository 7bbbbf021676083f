/*
 * Holds one single-choice row's text and icon views, looked up once here so SingleChoiceAdapter
 * can rebind them directly.
 */
package choice

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.common.R

internal class SingleChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.dialogSingleChoiceItem_text)
    val icon: ImageView = itemView.findViewById(R.id.dialogSingleChoiceItem_icon)
}
