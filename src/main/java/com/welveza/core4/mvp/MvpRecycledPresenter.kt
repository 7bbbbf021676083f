/*
 * Presenter that also needs a model: onViewAttached runs only once both a view and a non-null
 * model are set. Setting a model while attached clears tagged resources and runs onViewAttached
 * again for the new model.
 */
package com.welveza.core4.mvp

abstract class MvpRecycledPresenter<View, Model> : MvpPresenter<View>() {
    private var model: Model? = null

    override fun canInvokeOnViewAttached(): Boolean {
        return super.canInvokeOnViewAttached() && model!=null
    }

    override abstract fun onViewAttached()

    fun setModel(value: Model?) {
        model = value
        if(canInvokeOnViewAttached()) {
            // model changed while attached
            clear()
            onViewAttached()
        }
    }

    fun getModel(): Model? {
        return model
    }

}
