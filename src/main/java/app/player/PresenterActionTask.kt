/*
 * Runs one presenter action chosen by kind: 0 resets the playback view of a ready, playable,
 * non-live episode that hasn't ended; any other kind tells the player view that play started.
 */
package app.player

import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerPresenter

class PresenterActionTask(val presenter: LiveEpisodeVideoPlayerPresenter, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 ->
                presenter.apply {
                    if (isPlayable && !currentState.ended && !currentState.live && ready) {
                        playerState.value = 6

                        playerView?.hideOverlay()
                        if (!wasNotPlaying) {
                            playerView?.showReplay()
                        }
                        // Stopping and showing progress happen only while no ads are active.
                        if (!adsActive) {
                            playerView?.stop()
                            playerView?.showProgress()
                        }
                    }
                }

            else -> presenter.playerView?.onPlayStarted()
        }
    }
}
