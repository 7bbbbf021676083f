/*
 * Hosts a Conductor router inside a fragment: the view is a bare container, the router is attached
 * to it once the view exists, and the root controller is created by reflection from the class name
 * in the arguments.
 */
package nz.co.obretor.ondemand.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.phone.android.R

/**
 * A fragment that shows a Conductor screen: its view is the container of a router whose root is
 * a new instance of the controller class named in its arguments.
 */
class ControllerHostFragment : androidx.fragment.app.Fragment() {

    /**
     * Null until onViewCreated has run.
     */
    var router: Router? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.controller_host_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val router = Conductor.attachRouter(requireActivity(), view as ViewGroup, savedInstanceState)
        // A router restored from savedInstanceState already has its controllers, so a root is set
        // only on first creation.
        if (!router.hasRootController()) {
            // Needs the argument set by create and a no-arg constructor; otherwise this throws.
            val type = Class.forName(requireArguments().getString(ARG_CONTROLLER)!!)
            router.setRoot(RouterTransaction.with(type.getDeclaredConstructor().newInstance() as Controller))
        }
        this.router = router
    }

    companion object {
        private const val ARG_CONTROLLER = "arg_controller"

        fun create(controller: Class<out Controller>) = ControllerHostFragment().apply {
            arguments = Bundle().apply { putString(ARG_CONTROLLER, controller.name) }
        }
    }
}
