/*
 * Gives a DialogController the same controller-scoped ViewModelStore and arch lifecycle as
 * LifecycleController. Lifecycle reads go to a ControllerLifecycleOwner bound to this dialog, the
 * viewModelProvider overloads share one store, and onDestroy clears it after the superclass has
 * run.
 */
package com.welveza.core4.conductor.mvvm.lifecycle

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welveza.core4.conductor.dialog.DialogController
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.archlifecycle.ControllerLifecycleOwner

abstract class LifecycleDialogController @JvmOverloads constructor(
    bundle: Bundle = Bundle()
) : DialogController(bundle), LifecycleOwner {

    //region Life cycle management
    private val viewModelStore = ViewModelStore()

    private val lifecycleOwner by lazyFast {
        ControllerLifecycleOwner(this)
    }
    //endregion
    
    
    //region LifecycleOwner implementation
    override val lifecycle: Lifecycle
        get() = lifecycleOwner.lifecycle
    //endregion
    
    
    //region Controller overrides
    override fun onDestroy() {
        super.onDestroy()
        // Calls onCleared on each ViewModel held in the store, ending them together with the
        // dialog controller.
        viewModelStore.clear()
    }
    //endregion


    //region ViewModel Provider
    fun viewModelProvider() = viewModelProvider(ViewModelProvider.NewInstanceFactory())
    /**
     * A new provider is made per call, but all of them share viewModelStore, so instances persist
     * across calls.
     */
    fun viewModelProvider(factory: ViewModelProvider.NewInstanceFactory) =
        ViewModelProvider(viewModelStore, factory)
    //endregion

}
