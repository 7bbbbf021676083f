/*
 * Shows a TextViewModelItem's text in a TextView, as a base whose subclasses fix the item type.
 * The secondary constructor builds an AppCompatTextView with full-width, content-height row layout
 * params, and every bind through setViewModel replaces the text.
 */
package com.welveza.core4.viewmodelitem.holder

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.applyViewAttributes
import com.welveza.core4.viewmodelitem.model.TextViewModelItem
import com.welveza.core4.widget.TypedViewHolder

/**
 * A template that handles rendering text in a [TextView]
 */
abstract class BaseTextViewHolder<T : TextViewModelItem>(
    view: TextView
) : TypedViewHolder<TextView>(view), WithViewModel<T> {
    constructor(parent: ViewGroup, @StyleRes styleResId: Int = 0) : this(
        AppCompatTextView(parent.context).also {
            it.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            // A styleResId of 0 stands for no style, so applyViewAttributes is called only for a
            // nonzero resource.
            if (styleResId != 0) {
                it.applyViewAttributes(
                    defStyleRes = styleResId
                )
            }
        }
    )

    override fun setViewModel(vm: T) {
        view.text = vm.text
    }
}
