/*
 * Stand-in for Anko's internals (org.jetbrains.anko.internals, not served by Maven here): adding a
 * built view to its manager, the manager's context, and the configuration test. Only the members
 * the app calls.
 */
package org.jetbrains.anko.internals

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.Orientation
import org.jetbrains.anko.matches

object AnkoInternals {
    fun <T : View> addView(manager: ViewManager, view: T) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is the wrong parent")
    }

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is the wrong parent")
    }

    /** True when the device matches the given orientation (null matches any). */
    fun testConfiguration(ctx: Context, orientation: Orientation? = null): Boolean =
        orientation == null || ctx.resources.configuration.matches(orientation)
}
