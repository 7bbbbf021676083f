/*
 * Shows a ButtonViewModelItem's text in a Button and runs its click listener on debounced clicks.
 * The click handler is attached once in init and reads the vm field at click time, so a recycled
 * holder always acts for the item bound last. The button is disabled when that item has no
 * listener.
 */
package com.welveza.core4.viewmodelitem.holder

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.applyViewAttributes
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.welveza.core4.viewmodelitem.model.ButtonViewModelItem
import com.welveza.core4.widget.TypedViewHolder

/**
 * A template that handles rendering text and interaction in a [Button].
 */
open class ButtonHolder(
    view: Button
) : TypedViewHolder<Button>(view), WithViewModel<ButtonViewModelItem> {
    constructor(parent: ViewGroup, @StyleRes styleResId: Int = 0) : this(
        AppCompatButton(parent.context).also {
            it.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            if (styleResId != 0) {
                it.applyViewAttributes(
                    defStyleRes = styleResId
                )
            }
        }
    )

    init {
        view.setOnDebounceClickListener {
            vm?.clickListener?.invoke()
        }
    }

    /**
     * Null until the first setViewModel, so a tap before any bind invokes nothing.
     */
    private var vm: ButtonViewModelItem? = null

    override fun setViewModel(vm: ButtonViewModelItem) {
        this.vm = vm
        view.text = vm.text
        view.isEnabled = vm.clickListener != null
    }
}
