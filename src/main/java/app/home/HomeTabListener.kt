/*
 * Connects home tab selection to the view model: choosing a tab cancels any running load, records
 * the tab index and loads that tab's menu link, then resets the scroll; reselecting only resets
 * the scroll.
 */
package app.home

import com.google.android.material.tabs.TabLayout
import nz.co.obretor.ondemand.ui.home.HomeController

internal class HomeTabListener(private val controller: HomeController) :
    TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        controller.viewModel?.let {
            val pos = tab.position
            // Cancelling first stops an earlier tab's load from finishing after this one starts.
            it.loadJob?.cancel()
            it.selectedTab = pos
            // getOrNull makes an index outside the current menu links load nothing, though
            // selectedTab is still updated.
            val menu = it.menuLinks.value?.getOrNull(pos)
            menu?.link?.let { link ->
                it.loadLink(link)
            }
        }
        controller.resetScroll(
            false,
            2
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {
        controller.resetScroll(
            false,
            3
        )
    }
}
