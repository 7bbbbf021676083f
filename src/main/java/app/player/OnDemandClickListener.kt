/*
 * Serves several on-demand player buttons from one listener class, picked by the action code given
 * at construction: 0 replays from the start, 1 forwards to the warning container, 2 closes the
 * player, and 3 or any other code hides the overlay.
 */
package app.player

import android.view.View
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerController
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker

class OnDemandClickListener(
    val controller: OnDemandVideoPlayerController,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val p = controller.presenter
                // Replay seeks the view to 0 and records 0 as lastSeekPosition; the bundles are
                // passed to updateAnalytics as they are, with no empty-list fallback.
                p.view?.seekTo(0, true)
                p.lastSeekPosition = 0
                NielsenTracker.getInstance().updateAnalytics(p.analyticsBundles)
                p.view?.hideProgress()
                p.view?.setSkipState(0, false)
                p.view?.showReplay()
                p.autoplayDisabled = false
            }
            1 -> {
                // If the container is null no click happens, but the log line still runs.
                controller.warningContainer?.performClick()
                Logger.e("warningContainer onClick")
            }
            2 -> {
                controller.close()
            }
            3 -> controller.hideOverlay()
            else -> controller.hideOverlay()
        }
    }
}
