// Stand-in for Conductor's archlifecycle module (com.bluelinelabs:conductor-archlifecycle), which no
// registry serves here: a LifecycleOwner that follows a Controller's view lifecycle.
package com.bluelinelabs.conductor.archlifecycle

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.bluelinelabs.conductor.Controller

class ControllerLifecycleOwner(controller: Controller) : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    init {
        controller.addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            }

            override fun postAttach(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            }

            override fun preDetach(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }

            override fun preDestroyView(controller: Controller, view: View) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            }
        })
    }

    override val lifecycle: LifecycleRegistry
        get() = registry
}
