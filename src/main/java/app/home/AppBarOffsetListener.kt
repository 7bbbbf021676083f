/*
 * Turns AppBarLayout offset changes into collapse and expand events on the home view model and
 * forwards the visible app bar height to the controller. The touch flag is a shared Ref owned by
 * the caller, so events are held back while the user is still touching.
 */
package app.home

import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref
import nz.co.obretor.ondemand.ui.home.HomeController

internal class AppBarOffsetListener(
    private val controller: HomeController,
    private val isTouching: Ref.BooleanRef
) :
    AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        controller.viewModel?.let { model ->
            if (model.usesAppBarScrolling()) {
                controller.viewModel?.let {
                    val offset: Int = Math.abs(verticalOffset)
                    val maxOffset: Int = layout.totalScrollRange
                    // verticalOffset runs from 0 down to -totalScrollRange; with a range of 200,
                    // an offset of -200 is collapsed, while -100 is neither end and leaves
                    // collapseChanged false.
                    val isAppBarCollapsed = offset == maxOffset
                    val notTouching: Boolean = !isTouching.element
                    it.collapseChanged =
                        isAppBarCollapsed != it.lastCollapsed && (isAppBarCollapsed || offset == 0)
                    it.collapsed = isAppBarCollapsed
                    // lastCollapsed advances only when an event fires, so a change made while
                    // touching stays pending until a later callback arrives with no touch;
                    // return@let leaves just the inner block, so the offset is still reported
                    // below.
                    if (!notTouching || !it.collapseChanged) {
                        return@let
                    }
                    if (isAppBarCollapsed) {
                        it.collapseEvent.value = null
                    } else {
                        it.expandEvent.value = null
                    }
                    it.lastCollapsed = it.collapsed
                }

                // The second argument is the app bar height still shown, e.g. 200 - 50 = 150.
                controller.onScrollOffsetChanged(
                    controller.scrollView?.scrollY ?: 0,
                    layout.totalScrollRange - Math.abs(verticalOffset)
                )
            }
        }
    }
}
