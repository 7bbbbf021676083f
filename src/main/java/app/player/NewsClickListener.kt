/*
 * Serves several news player buttons from one listener class, picked by the action code given at
 * construction: 0 replays, 1 retries, 2 moves to the next episode, 3 forwards to the warning
 * container, and any other code closes the player.
 */
package app.player

import android.view.View
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker

class NewsClickListener(
    val controller: NewsVideoPlayerController,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val p = controller.presenter
                p.view?.onReplayClicked()
                p.currentPosition = 0
                // Analytics go through updateAnalytics rather than a direct assignment, with an
                // empty list when the presenter has no bundles.
                NielsenTracker.getInstance().updateAnalytics(p.analyticsBundles ?: arrayListOf())
                p.view?.hideProgress()
                p.view?.setSkipState(0, false)
                p.view?.showReplay()
                p.autoPlayDisabled = false
            }
            1 -> controller.presenter.onRetry()
            2 -> controller.presenter.onNextEpisode()
            3 -> {
                // If the container is null no click happens, but the log line still runs.
                controller.warningContainer?.performClick()
                Logger.e("warningContainer onClick")
            }
            else -> {
                controller.onCloseClicked()
            }
        }
    }
}
