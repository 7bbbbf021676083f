/*
 * Handles a click on a HomeActivity. Action 0 calls goHome. Any other action value selects the
 * home item on the activity's navigation bar, and nothing happens when that bar is null.
 */
package app.home

import android.view.View
import com.google.android.material.navigation.NavigationBarView
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity

/**
 * Click listener for [HomeActivity] that dispatches on [action].
 */
class HomeTabClickListener(
    @JvmField val activity: HomeActivity,
    @JvmField val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.goHome()
            1 -> {
                // Setting selectedItemId acts like a user tap on the home item, so the bar's own
                // selection listener runs.
                val navigationBar: NavigationBarView? = activity.navigationBar
                navigationBar?.selectedItemId = R.id.bottom_navigation_home
            }
            else -> {
                val navigationBar: NavigationBarView? = activity.navigationBar
                navigationBar?.selectedItemId = R.id.bottom_navigation_home
            }
        }
    }
}
