/*
 * Wraps any view as a RecyclerView ViewHolder while keeping its concrete type V through view; the
 * second constructor inflates a layout into parent without attaching it.
 */
package com.welveza.core4.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A generic typed ViewHolder
 *
 */
open class TypedViewHolder<out V : View>(
        val view: V
) : RecyclerView.ViewHolder(view) {
    constructor(
            parent: ViewGroup,
            @LayoutRes layoutResId: Int
    ) : this(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false) as V)
}
