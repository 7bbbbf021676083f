/*
 * Holds one profile icon row, finding its ImageView once at creation so each bind can reuse it.
 */
package profileicon

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import nz.co.obretor.ondemand.phone.android.R

class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconImage: ImageView = itemView.findViewById(R.id.profile_icon_image)
}
