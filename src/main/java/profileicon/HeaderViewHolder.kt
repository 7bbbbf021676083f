/*
 * A holder for the header row that keeps no view references beyond itemView.
 */
package profileicon

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
