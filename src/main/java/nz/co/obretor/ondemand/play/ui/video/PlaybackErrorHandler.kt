/*
 * Turns a playback-fetch failure into a player error: an HTTP 404 from Retrofit shows as a missing
 * video source, and any other throwable is shown as it is.
 */
package nz.co.obretor.ondemand.play.ui.video

import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import retrofit2.HttpException

class PlaybackErrorHandler(private val presenter: NewsVideoPlayerPresenter) :
    (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        if (e is HttpException && e.code() == 404) {
            this.presenter.view?.showError(MissingVideoSourceException())
        } else {
            this.presenter.view?.showError(e)
        }
    }
}
