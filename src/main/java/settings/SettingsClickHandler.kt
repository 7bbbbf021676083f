/*
 * Handles two kinds of tap for its owning SettingsController. Action 0 starts the
 * notification-settings intent built by NotificationsHelper. Any other action marks a pending
 * account deletion on the owner and posts navigation to the DELETE_ACCOUNT screen.
 */
package settings

import android.view.View

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.push.NotificationsHelper

class SettingsClickHandler constructor(private val owner:SettingsController,
                                       private val action:Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val act = owner.activity
                // When the owner has no activity, the tap does nothing.
                if (act != null) {
                    owner.startActivity(NotificationsHelper.createSettingsIntent(act))
                }
            }
            else -> {
                // Route to delete account screen
                owner.deleteAccountRequested = true
                // The flag is set before posting so that onDetach, when this controller leaves the
                // screen, keeps the activity menu hidden and clears the flag.
                OnDemandApp.postEvent(NavigateEvent.createFrom(NavigateEvent.Screen.DELETE_ACCOUNT))
            }
        }
    }
}
