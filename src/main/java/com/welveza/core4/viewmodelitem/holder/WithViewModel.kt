package com.welveza.core4.viewmodelitem.holder

/** A view holder that [com.welveza.core4.viewmodelitem.ViewModelItemAdapter] binds to its item. */
interface WithViewModel<in T> {
    fun setViewModel(vm: T)
}
