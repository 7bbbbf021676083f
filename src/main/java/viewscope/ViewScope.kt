/*
 * Ties a coroutine to a RecyclerView's time in the window: each call makes its own main-thread
 * scope, launches the coroutine in it and cancels the scope the first time the list is detached.
 */
@file:JvmName("ViewScope")

package viewscope

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ComputeScrollCoroutine

/**
 * Runs the coroutine on the main thread until the list leaves the window.
 */
fun launchInViewScope(recyclerView: RecyclerView, coroutine: ComputeScrollCoroutine): Job {
    val scope = CoroutineScope(Dispatchers.Main)
    recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            // Cancelling ends the returned Job too; attaching the list again does not relaunch
            // anything.
            scope.cancel()
        }
    })
    return scope.launch { coroutine.run(this, recyclerView) }
}
