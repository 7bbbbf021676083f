/*
 * Displays an ImageResourceItem's drawable resource in an ImageView made for a RecyclerView row.
 * The secondary constructor creates an AppCompatImageView spanning the row width with content
 * height, and applies styleResId through applyViewAttributes only when it is nonzero.
 */
package com.welveza.core4.viewmodelitem.holder

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.applyViewAttributes
import com.welveza.core4.viewmodelitem.model.ImageResourceItem
import com.welveza.core4.widget.TypedViewHolder

/**
 * A template that handles rendering a drawable resource in an [ImageView]
 */
open class ImageViewHolder(
    view: ImageView
) : TypedViewHolder<ImageView>(view), WithViewModel<ImageResourceItem> {
    constructor(parent: ViewGroup, @StyleRes styleResId: Int = 0) : this(
        AppCompatImageView(parent.context).also {
            it.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            if (styleResId != 0) {
                it.applyViewAttributes(
                    defStyleRes = styleResId
                )
            }
        }
    )

    override fun setViewModel(vm: ImageResourceItem) {
        // A drawableResId of 0 means no image, so the drawable is cleared instead of left in
        // place; otherwise a recycled holder would keep the previous item's picture.
        if (vm.drawableResId != 0) view.setImageResource(vm.drawableResId)
        else view.setImageDrawable(null)
    }
}
