/*
 * Runs a main-thread UI step chosen by kind: 0 moves the ad banner from any current parent into
 * its holder's container, and any other value may open the cast introduction dialog on the
 * activity.
 */
package app.home

import android.widget.FrameLayout
import android.view.ViewGroup
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu
import nz.co.obretor.ondemand.ui.video.chromecast.CastIntroductionDialog

class UiActionRunnable(val target: Any, val kind : Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val holder = target as AdBannerHolder
                val view = holder.adBannerView
                val parent = view.parent
                // A view can have only one parent, so it is detached first; adding it while it is
                // still attached would throw IllegalStateException.
                if (parent != null) {
                    val container = parent as? ViewGroup
                    container?.removeView(view)
                }
                holder.pendingShow = false
                val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        view.resources.getDimensionPixelSize(R.dimen.padding_pent))
                // If container is null the banner stays detached, even though pendingShow is
                // already cleared.
                holder.container?.addView(view, layoutParams)
            }
            else -> {
                val activity = target as BaseActivityWithMenu
                // avoid showing in the background
                if (activity.isPaused) {
                    return
                }

                if (OnDemandApp.instance.castService != null) {
                    return
                }
                val pref = OnDemandApp.instance.preference()
                // The stored flag defaults to the opposite of showOverlaysByDefault, so show is
                // true when the overlay is marked unseen, or when nothing is stored and overlays
                // show by default.
                val show = pref.sharedPreferences.getBoolean("KEY_SEEN_CAST_OVERLAY", !pref.showOverlaysByDefault).not()

                if (show) {
                    // Only allow showing of the Cast expanding menu overlay if the
                    // Cast menu button is visible and enabled.
                    if (activity.castMenuItem?.isVisible?.not() ?: true || activity.castMenuItem?.isEnabled?.not() ?: true) {
                        return
                    }

                    if (activity.castIntroductionDialog == null) {
                        OnDemandApp.instance.preference().incrementCastOverlayCount()
                        // Stays 0,0 when the menu item has no action view, so the dialog gets an x
                        // of 0.
                        val cords = intArrayOf(0, 0)
                        val menuItem = activity.castMenuItem
                        if (menuItem?.actionView != null) {
                            menuItem.actionView.getLocationOnScreen(cords)
                        }
                        // Any exception while building or showing the dialog is recorded in
                        // Crashlytics and not rethrown.
                        try {
                            activity.castIntroductionDialog = CastIntroductionDialog(activity, cords[0])
                            activity.castIntroductionDialog?.setOnDismissListener(CastDismissListener(activity)) // reset on dismissing
                            activity.castIntroductionDialog?.show()
                        }
                        catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
            }
        }
    }
}
