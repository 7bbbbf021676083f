package com.welveza.core4.conductor.dialog

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper

/**
 * Supports screen navigation with Conductor so you can easily push a screen on top of another.
 */
abstract class DialogControllerWithCallbacks<Callbacks>(args : Bundle) : DialogController(args) {
    var callbacks: Callbacks? = null

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(view: View) {
        super.onAttach(view)
        // Unchecked because of erasure, so a target of the wrong type fails only where callbacks
        // is used.
        targetController?.let { callbacks = it as Callbacks }
    }

    @CallSuper
    override fun onDetach(view: View) {
        super.onDetach(view)
        // Cleared so the target is not held while detached.
        callbacks = null
    }
}
