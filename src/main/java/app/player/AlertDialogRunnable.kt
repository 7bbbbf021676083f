/*
 * Deferred player-screen task chosen by kind: 0 shows the mobile-data alert, and any other value
 * refreshes the expiry time.
 */
package app.player

import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.video.BaseVideoPresenter

class AlertDialogRunnable(val screen: BaseVideoPresenter<*>, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            val playerView = screen.view()
            // With no view attached, kind 0 does nothing.
            if (playerView != null) {
                playerView.showAlert("frag.mobidata.alert", R.string.mobiledata_now_allowed_dialog, R.id.alert_button_mobiledata_now_allowed_dialog_ok, R.string.mobiledata_now_allowed_dialog_ok)
                return
            }
        } else {
            screen.updateExpiryTime()
        }
    }
}
