/*
 * Deferred presenter task: kind 0 reports that play started; any other kind acts only when the
 * presenter is ready to play.
 */
package app.player

import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerPresenter

class PresenterRunnable(val presenter: OnDemandVideoPlayerPresenter, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            presenter.view?.onPlayStarted()
        } else if (presenter.isReadyToPlay()) {
            // Only running playback that is neither paused nor ended is stopped and switched to
            // playerState 6 with overlay and progress shown.
            if (!presenter.videoState().paused && !presenter.videoState().ended) {
                presenter.playerState.value = 6
                presenter.view?.onBufferingStarted()
                presenter.view?.stop()
                presenter.maybeShowOverlay()
                presenter.view?.showProgress()
            }
        }
    }
}
