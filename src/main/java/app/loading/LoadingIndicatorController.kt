/*
 * Base Conductor controller that shows or hides a loading indicator inside its content view.
 * Subclasses build their content in createContentView, which onCreateView delegates to. onAttach
 * then looks up the view with id loadingIndicator_root, and onDetach hides it again. Before the
 * first attach, or when the layout lacks that id, showing and hiding do nothing.
 */
package app.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.bluelinelabs.conductor.Router
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.phone.android.R

abstract class LoadingIndicatorController : LifecycleController {
    private val loadingEnabled = true

    private var loadingIndicatorView: View? = null

    /**
     * Returns true unless a subclass overrides it.
     */
    open fun isLoadingEnabled(): Boolean = loadingEnabled

    constructor()

    constructor(args: Bundle) : super(args)

    fun showLoadingIndicator() {
        loadingIndicatorView?.visibility = View.VISIBLE

    }

    fun hideLoadingIndicator() {
        loadingIndicatorView?.visibility = View.GONE
    }

    /**
     * By default this only hides the indicator; subclasses may override it to do more.
     */
    open fun dismissLoading() = hideLoadingIndicator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return createContentView(inflater, container)
    }


    override fun onAttach(contentView: View) {
        var parentController = parentController
        while (parentController != null) {
            if (parentController is LoadingIndicatorController) {
                break
            }
            parentController = parentController.parentController
        }
        (activity as? BaseActivity)?.supportActionBar
        // The lookup runs after the superclass attach and on every attach, so a recreated view's
        // indicator is picked up.
        super.onAttach(contentView)

        loadingIndicatorView = contentView.findViewById(R.id.loadingIndicator_root)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        loadingIndicatorView?.visibility = View.GONE
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup): View

    /**
     * Returns false unless a subclass overrides it to handle the event.
     */
    open fun handleAlertDialogEvent(dialogEvent: AlertDialogEvent): Boolean = false

    /**
     * Final, so subclasses keep the lifecycle the superclass provides.
     */
    final override val lifecycle: Lifecycle
        get() = super.lifecycle

    fun currentRouter(): Router {
        return router
    }
}
