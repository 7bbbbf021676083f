/*
 * Plain holder whose type alone marks the add-profile row.
 */
package profiles

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class AddProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
