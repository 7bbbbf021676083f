/*
 * Deferred task for the live sport presenter: code 0 starts playback only while the presenter is
 * playable and its video is neither released nor ended, and any other code tells the view that
 * playback started.
 */
package app.player

import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerPresenter

class LiveSportRunnable(val presenter: LiveSportVideoPlayerPresenter, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val p = presenter
                if (p.isPlayable() && !p.videoState.released && !p.videoState.ended) {
                    p.playerState.value = 6
                    p.view?.startPlayback()
                    p.view?.stop()
                    p.maybeShowOverlay()
                    p.view?.showProgress()
                }
            }
            else -> presenter.view?.onPlayStarted()
        }
    }
}
