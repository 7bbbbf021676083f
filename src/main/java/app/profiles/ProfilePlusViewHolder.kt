/*
 * Holder for the add-profile row, which needs no child view references.
 */
package app.profiles

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProfilePlusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
