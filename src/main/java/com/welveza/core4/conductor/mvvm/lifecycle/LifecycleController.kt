/*
 * Gives a Conductor controller its own ViewModelStore and an arch lifecycle, so ViewModels and
 * lifecycle-aware observers are scoped to this controller. The lifecycle comes from a
 * ControllerLifecycleOwner bound to this controller, the viewModelProvider overloads build
 * providers over the single store, and onDestroy empties that store.
 */
package com.welveza.core4.conductor.mvvm.lifecycle

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.archlifecycle.ControllerLifecycleOwner
import com.bluelinelabs.conductor.Controller

abstract class LifecycleController @JvmOverloads constructor(
    bundle: Bundle = Bundle()
) : Controller(bundle), LifecycleOwner {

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
        // Runs after the superclass so the store is cleared last; clearing calls onCleared on
        // every ViewModel obtained through viewModelProvider.
        viewModelStore.clear()
    }
    //endregion


    //region ViewModel Factory
    fun viewModelProvider() = viewModelProvider(ViewModelProvider.NewInstanceFactory())
    /**
     * Each call builds a new provider over the same store, so asking twice for one class returns
     * the cached instance.
     */
    fun viewModelProvider(factory: ViewModelProvider.NewInstanceFactory) =
        ViewModelProvider(viewModelStore, factory)
    //endregion
    
}
