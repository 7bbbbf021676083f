/*
 * Holder for the list header; the adapter sets its title if its itemView is a TextView.
 */
package app.profiles

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProfileHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
