/*
 * Holds one profile row's name, icon and edit-icon views, looked up once when the holder is
 * created so binding does not search the tree again.
 */
package app.profiles

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.phone.android.R

class ProfileContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.profile_content_name)
    val iconView: ImageView = itemView.findViewById(R.id.profile_content_icon)
    val editView: ImageView = itemView.findViewById(R.id.profile_content_edit)
}
