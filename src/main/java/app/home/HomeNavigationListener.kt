/*
 * Drives the bottom navigation bar. Selecting an item builds the matching controller, resets the
 * bar and overlay positions, and rearranges the router backstack so each tab appears once, tagged
 * with its menu item id. Reselecting an item refreshes or scrolls the current root screen, or pops
 * back one level when a pushed screen is on top.
 */
package app.home

import android.view.MenuItem
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import collection.CollectionController
import com.welveza.core4.conductor.extensions.getCurrentController
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.navigation.NavigationBarView
import com.orhanobut.logger.Logger
import lists.ListUtil
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.home.HomeController
import nz.co.obretor.ondemand.ui.livetv.LiveTVController
import nz.co.obretor.ondemand.ui.more.MoreController

internal class HomeNavigationListener(private val activity: HomeActivity) :
    NavigationBarView.OnItemSelectedListener,
    NavigationBarView.OnItemReselectedListener {

    override fun onNavigationItemReselected(item: MenuItem) {
        val currentTransaction = activity.router?.backstack?.lastOrNull()
        // At a tab's root, reselecting acts on the visible controller; otherwise it pops one
        // controller and tells the activity the backstack changed.
        if (HomeActivity.isRootTransaction(currentTransaction)) {
            val controller = activity.router?.getCurrentController()
            when (controller) {
                is LiveTVController -> controller.activity?.let { context ->
                    controller.model.refresh(
                        context
                    )
                }
                is HomeController -> {
                    // For home, resets scroll, fires the reselect event, invalidates the shared
                    // ServiceProvider2 instance, returns to the first tab and reloads the view
                    // model.
                    controller.resetScroll(true, 1)
                    controller.viewModel?.reselectEvent?.value = null
                    ServiceProvider2.getInstance().invalidate()
                    controller.tabLayout?.selectTab(controller.tabLayout?.getTabAt(0))
                    controller.viewModel?.reload()
                }
                is CollectionController -> {
                    val collectionController = controller
                    val currentVisiblePosition =
                        (collectionController.recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                    // The first reselect scrolls a scrolled list to the top and the next one
                    // refreshes it; a null position, from a non-linear layout manager, always
                    // scrolls.
                    if (currentVisiblePosition == 0) {
                        collectionController.refresh()
                    } else {
                        collectionController.recyclerView?.smoothScrollToPosition(0)
                    }
                }
            }
        } else {
            activity.router?.popCurrentController()
            activity.onBackstackChanged()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val controller = when (item.itemId) {
            R.id.bottom_navigation_home -> {
                // Tablet takes precedence over the alternate home flag; otherwise the ad-supported
                // phone home is used.
                if (OnDemandApp.instance.isTablet) {
                    HomeTabletController()
                } else if (OnDemandApp.instance.useAlternateHome) {
                    AlternateHomeController()
                } else {
                    AdHomeController()
                }
            }

            R.id.bottom_navigation_live_tv -> LiveTVController()
            R.id.bottom_navigation_categories -> CollectionController(bundleOf("key.path" to "/shows"))
            R.id.bottom_navigation_heihei -> CollectionController(bundleOf("key.path" to "/categories/heihei"))
            R.id.bottom_navigation_favourites -> CollectionController(bundleOf("key.path" to "/categories/my-list"))
            R.id.bottom_navigation_more -> MoreController()
            else -> {
                Logger.e("Unhandled menuItem, title=${item.title}")
                null
            }
        }
        if (controller != null) {
            activity.bottomNavigationView?.translationY = 0f
            // The overlay sits exactly the bar's height lower, e.g. 56 pixels for a 56-pixel bar,
            // or 0 when the bar is missing.
            activity.bottomOverlay?.translationY = activity.bottomNavigationView?.height?.toFloat() ?: 0f
            // Coming back to home trims the backstack to only the first transaction tagged
            // with the home item's id.
            if (activity.selectHomeFromBack) {
                Logger.e("controller=$controller, selecthomeFromBack=${activity.selectHomeFromBack}")
                activity.selectHomeFromBack = false
                activity.router?.setBackstack(
                    ListUtil.listOfOptional(activity.router?.backstack?.firstOrNull { it.tag() == R.id.bottom_navigation_home.toString() }),
                    null
                )
            } else {
                activity.onBackstackChanged()
                val id = item.itemId.toString()
                val backstack = mutableListOf<RouterTransaction>()
                var old: RouterTransaction? = null
                // Any transaction already tagged with this id is lifted out and appended last,
                // keeping its existing controller; e.g. [home, live] with home selected becomes
                // [live, home]. The freshly built controller is used only when no match exists.
                for (transaction in activity.router?.backstack ?: emptyList()) {
                    if (transaction.tag() == id) {
                        old = transaction
                        continue
                    }
                    backstack.add(transaction)
                }
                backstack.add(old ?: RouterTransaction.with(controller).tag(id))
                activity.router?.setBackstack(backstack, null)
            }
        }
        return true
    }
}
