/*
 * Reports the content scroll position to the controller on every scroll change, passing -1 for the
 * app bar offset. When the view model does not use app bar scrolling, it also emits collapse or
 * expand events itself. The threshold is 60 dp measured from the last position that triggered an
 * event.
 */
package app.home

import android.view.ViewTreeObserver
import com.welveza.core4.extensions.toPx
import nz.co.obretor.ondemand.ui.home.HomeController

/**
 * Listener for scrolling on the HomeController's content, firing the collapse and expand
 * events once the scroll moves past a threshold.
 */
internal class HomeScrollListener(private val controller: HomeController) :
    ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        val scrollY = controller.scrollView?.scrollY ?: 0
        controller.onScrollOffsetChanged(scrollY, -1)
        val model = controller.viewModel
        if (model?.usesAppBarScrolling() != true) {
            model?.let {
                // The dp to pixel conversion needs the controller's activity, so it must be
                // attached while scrolling.
                val scrollDelay = 60.toPx(controller.activity!!)
                val delta = scrollY - model.lastScrollY
                // lastScrollY moves only when an event fires, so small scrolls add up; at density
                // 2 the threshold is 120 px, and going from 0 to 130 collapses and records 130.
                if (delta > scrollDelay) {
                    model.lastScrollY = scrollY
                    model.collapseEvent.value = null
                } else if (delta < -scrollDelay) {
                    model.lastScrollY = scrollY
                    model.expandEvent.value = null
                }
            }
        }
    }
}
