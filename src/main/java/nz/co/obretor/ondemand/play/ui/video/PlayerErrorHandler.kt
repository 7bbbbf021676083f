/*
 * Records a player error in Crashlytics: the message, error code and whether internet access was
 * seen are joined into one text, logged, and wrapped around the original exception as its cause.
 */
package nz.co.obretor.ondemand.play.ui.video

import com.orhanobut.logger.Logger

private class PlayerErrorHandler(private val message: Any?, private val errorCode: Any?, private val presenter: NewsVideoPlayerPresenter, private val exception: Exception) : (Boolean) -> Unit {

    override fun invoke(internetAccess: Boolean) {
        val text = "${this.message}, errorCode=${this.errorCode}, internetAccess=$internetAccess"
        Logger.e("Record exception, message=$text")
        this.presenter.crashlytics.recordException(Exception(text, this.exception))
    }
}
