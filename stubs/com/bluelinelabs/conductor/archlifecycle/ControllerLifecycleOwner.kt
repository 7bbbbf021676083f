// Stand-in for Conductor's archlifecycle module (com.bluelinelabs:conductor-archlifecycle), which no
// registry serves here: a LifecycleOwner that follows a Controller's lifecycle:
// created with its context, started/stopped with its view, destroyed only with the controller, so
// LiveData observed again in a recreated view (a retained controller) is delivered.
package com.bluelinelabs.conductor.archlifecycle

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.bluelinelabs.conductor.Controller

class ControllerLifecycleOwner(controller: Controller) : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    init {
        controller.addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postContextAvailable(controller: Controller, context: Context) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            }

            override fun postCreateView(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            }

            override fun postAttach(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            }

            override fun preDetach(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            }

            override fun preDestroyView(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }

            override fun preDestroy(controller: Controller) {
                // A controller that never had a context never left INITIALIZED.
                if (registry.currentState != Lifecycle.State.INITIALIZED) registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            }
        })
    }

    override val lifecycle: LifecycleRegistry
        get() = registry
}
