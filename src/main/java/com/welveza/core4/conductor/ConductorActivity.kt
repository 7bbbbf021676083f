/*
 * Hosts a Conductor router in an activity. In onCreate it attaches the router to the container
 * view named by the subclass. It then asks the subclass for the first screen, or calls onRestore
 * when the router already has a root. Back presses and up navigation go to the router first, and
 * reach the activity only when the router does not handle them.
 */
package com.welveza.core4.conductor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.welveza.core4.app.BaseActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router

abstract class ConductorActivity : BaseActivity {
    constructor()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /***********************************************************************************************
     * Router
     **********************************************************************************************/

    @IdRes
    abstract fun getRouterContainerResId(): Int

    /**
     * Stays null until onCreate runs; the back handlers use !! and so rely on onCreate having run
     * first.
     */
    var router: Router? = null

    /**
     * Desired screen on initial start
     * @param router
     */
    abstract fun initRootController(router: Router)

    open fun onRestore(router: Router){}

    /***********************************************************************************************
     * LifeCycle
     **********************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the container view can be found; if no view has that id,
        // the cast throws. Passing savedInstanceState lets the router rebuild its backstack.
        router = Conductor.attachRouter(this, findViewById<View>(getRouterContainerResId()) as ViewGroup, savedInstanceState)
        // A root is already present when the router was restored from saved state, so the subclass
        // sets the first screen only on a fresh start and it is never pushed twice.
        if (!router!!.hasRootController()) {
            initRootController(router!!)
        } else {
            onRestore(router!!)
        }
    }

    /***********************************************************************************************
     * Handle Back
     **********************************************************************************************/

    override fun onBackPressed() {
        if (!router!!.handleBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Short-circuits: the activity's own up handling runs only when the router returns false.
     */
    override fun onSupportNavigateUp(): Boolean =
            router!!.handleBack() || super.onSupportNavigateUp()

}
