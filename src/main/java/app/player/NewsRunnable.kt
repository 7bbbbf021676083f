/*
 * Deferred task for the news presenter: code 0 reports to the view that playback started, and any
 * other code starts playback only while the presenter is ready, not released, and its video has
 * not ended.
 */
package app.player

import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerPresenter

class NewsRunnable(val presenter: NewsVideoPlayerPresenter, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> presenter.view?.onPlayStarted()
            else -> {
                val p = presenter
                if (p.isReadyToPlay() && !p.released && !p.videoState().ended) {
                    p.loadingState.value = 6
                    p.view?.startPlayback()
                    p.view?.stop()
                    // A still image is shown only when the video has a non-empty stillImageUri
                    // property.
                    p.brightcoveVideo?.getStringProperty("stillImageUri")?.takeIf { it.isNotEmpty() }?.let { p.view?.showStillImage(it) }
                    p.view?.showProgress()
                }
            }
        }
    }
}
