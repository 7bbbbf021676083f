/*
 * A labelled list item that is enabled exactly when it has a click listener.
 */
package com.welveza.core4.viewmodelitem.model

interface ButtonViewModelItem : ViewModelItem {
    val clickListener : (() -> Unit)?
    val enabled : Boolean get() = clickListener != null
    val text : CharSequence
}
