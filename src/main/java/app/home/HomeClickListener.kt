/*
 * Handles clicks on home screen views, choosing the behaviour by the action code given at
 * construction.
 */
package app.home

import android.view.View
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.ui.home.HomeController

internal class HomeClickListener(private val controller: HomeController, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            // Hides the news overlay and its scrim, and records in shared preferences that the
            // overlay has been seen.
            0 -> {
                controller.newsOverlayView?.visibility = View.GONE
                controller.newsOverlayScrim?.visibility = View.GONE
                OnDemandApp.instance.preferences.sharedPreferences.edit()
                    .putBoolean("KEY_SEEN_NEWS_OVERLAY", true).apply()
            }
            // Code 1 reloads with 2; every other code except 0 reloads with 1.
            1 -> controller.reloadContent(
                2
            )
            else -> controller.reloadContent(
                1
            )
        }
    }
}
