/*
 * Holds the footer's manage control and done button; the adapter shows exactly one of them,
 * depending on manage mode.
 */
package app.profiles

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.phone.android.R

class ProfileFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val manageView: View = itemView.findViewById(R.id.profile_footer_manage)
    val doneButton: Button = itemView.findViewById(R.id.profile_footer_done)
}
