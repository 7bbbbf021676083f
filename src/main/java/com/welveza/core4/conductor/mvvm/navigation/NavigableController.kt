/*
 * Base screen controller that ties a NavigableViewModel to Conductor. onCreateView inflates
 * getLayoutId, connects the navigator under the ViewModel's place and then calls onViewCreated,
 * while attach and detach are forwarded to the ViewModel. The lazyViewModel and setupViewModel
 * helpers build ViewModels in the controller's store from a factory lambda, and prepareTransaction
 * tags a router transaction with the place.
 */
package com.welveza.core4.conductor.mvvm.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.welveza.core4.mvvm.dependency.EmptyServiceProvider
import com.welveza.core4.mvvm.dependency.ServiceProvider
import com.bluelinelabs.conductor.RouterTransaction

abstract class NavigableController<ViewModel : NavigableViewModel>(
    val navigator: Navigator?,
    args: Bundle = Bundle()
) : LifecycleController(args) {

    abstract fun getLayoutId(): Int
    abstract val viewModel: ViewModel?


    //region Life cycle management
    open fun onViewCreated(view: View, args: Bundle? = null) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                                      savedViewState: Bundle?): View {
        // Inflates without attaching to the container, so the layout's own root is returned.
        val view = inflater.inflate(getLayoutId(), container, false)
        // Reading viewModel here may create it if it is backed by lazyViewModel; when it is null,
        // no navigator connection is made.
        viewModel?.let { viewModel ->
            navigator?.connect(this, viewModel.place)
        }
        // Receives the saved view state, which is null on a first creation.
        onViewCreated(view, savedViewState)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        viewModel?.onAttached()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        viewModel?.onDetached()
    }
    //endregion


    //region ViewModel
    inline fun <reified T : ViewModel, reified SP : ServiceProvider> lazyViewModel(
        provider: SP,
        mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
        noinline viewModelFactory: (SP) -> T
    ): Lazy<T> = lazy(mode) {
        setupViewModel(provider, viewModelFactory)
    }

    inline fun <reified T : ViewModel> lazyViewModel(
        mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
        noinline viewModelFactory: (ServiceProvider) -> T
    ): Lazy<T> = lazy(mode) {
        setupViewModel(viewModelFactory)
    }

    inline fun <reified T : ViewModel, reified SP : ServiceProvider> setupViewModel(
        provider: SP,
        noinline viewModelFactory: (SP) -> T): T {
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                // The requested modelClass is ignored and the lambda's result is cast unchecked;
                // the lambda runs only when the store holds no instance for this class.
                return viewModelFactory(provider) as T
            }
        }
        // The provider keys by T's class, so a later call for the same T returns the stored
        // instance and skips the factory.
        return viewModelProvider(factory).get(T::class.java)
    }

    inline fun <reified T : ViewModel> setupViewModel(noinline viewModelFactory: (ServiceProvider) -> T): T {
        // Used for ViewModels that need no services.
        val serviceProvider: ServiceProvider = EmptyServiceProvider
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                return viewModelFactory(serviceProvider) as T
            }
        }
        return viewModelProvider(factory).get(T::class.java)
    }
    //endregion

    
    //region Conductor
    open fun prepareTransaction(
        place: String = viewModel?.place
            ?: throw IllegalArgumentException("Controller must have a Place tag to identify it as a destination.")
    ): RouterTransaction {
        // The default place is evaluated at each call and throws when viewModel is null.
        return RouterTransaction.with(this).tag(place)
    }
    //endregion

}
