package app.player

import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerPresenter

/**
 * kind 0 runs the end-of-playback step. Any other value reports that playback started.
 */
class PresenterActionTask(val presenter: LiveEpisodeVideoPlayerPresenter, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 ->
                presenter.apply {
                    // Acts only on a ready, unfinished, non-live presenter.
                    if (isReady() && !playerState().isFinished && !playerState().isLive && ready) {
                        playState.value = 6

                        view?.hideOverlay()
                        if (!ended) {
                            view?.showReplay()
                        }
                        // The view is stopped and progress shown only when no ad is playing.
                        if (!adInProgress) {
                            view?.stop()
                            view?.showProgress()
                        }
                    }
                }

            else -> presenter.view?.onPlayStarted()
        }
    }
}
