/*
 * Base ViewModel that names its destination through place. navigate sends actions to the navigator
 * from that place, and onCleared disconnects the place.
 */
package com.welveza.core4.conductor.mvvm.navigation

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel

abstract class NavigableViewModel(
        val navigator: Navigator?
) : ViewModel() {
    
    abstract val place: String

    @CallSuper
    open fun onAttached() {
    }

    @CallSuper
    open fun onDetached() {
    }


    /**
     * Origin defaults to this ViewModel's place.
     */
    fun navigate(action: Navigator.Action, origin: String = place) {
        if (navigator == null) {
            throw IllegalArgumentException("Navigator not supplied for ${this::class.java.simpleName}")
        } else {
            navigator.navigate(action, origin)
        }
    }

    
    @CallSuper
    public override fun onCleared() {
        super.onCleared()
        // Pairs with the connect made in NavigableController.onCreateView.
        navigator?.disconnect(place)
    }

}
