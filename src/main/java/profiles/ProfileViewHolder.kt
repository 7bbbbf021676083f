/*
 * Caches a profile row's name, icon and edit views at construction, so binding needs no further
 * lookups.
 */
package profiles

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nz.co.obretor.ondemand.phone.android.R

internal class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A layout that lacks any of these ids fails here.
     */
    val nameText: TextView = itemView.findViewById(R.id.profile_content_name)
    val iconView: ImageView = itemView.findViewById(R.id.profile_content_icon)
    val editButton: ImageView = itemView.findViewById(R.id.profile_content_edit)
}
