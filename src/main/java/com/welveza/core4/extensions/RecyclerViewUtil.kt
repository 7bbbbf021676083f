package com.welveza.core4.extensions

import androidx.recyclerview.widget.RecyclerView

/** The holders next to a holder, when they are laid out. */
object RecyclerViewUtil {

    /** Null for the first item or when the prior item has no holder. */
    fun getPriorViewHolder(parent: RecyclerView, holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
        val pos = holder.adapterPosition
        return if (pos > 0) parent.findViewHolderForAdapterPosition(pos - 1) else null
    }

    /** Null for the last item or when the next item has no holder. */
    fun getNextViewHolder(parent: RecyclerView, holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
        val pos = holder.adapterPosition
        val count = parent.adapter?.itemCount ?: 0
        return if (pos >= 0 && pos < count - 1) parent.findViewHolderForAdapterPosition(pos + 1) else null
    }
}
