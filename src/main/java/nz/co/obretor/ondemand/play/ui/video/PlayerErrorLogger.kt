package nz.co.obretor.ondemand.play.ui.video

import com.orhanobut.logger.Logger

internal class PlayerErrorLogger(
        private val message: Any?,
        private val errorCode: Any?,
        private val presenter: LiveEpisodeVideoPlayerPresenter,
        private val exception: Exception
) : (Boolean) -> Unit {
    /**
     * The original exception is kept as the cause, so the crash report keeps its stack trace with
     * the added context.
     */
    override fun invoke(internetAccess: Boolean) {
        val string = "$message, errorCode=$errorCode, internetAccess=$internetAccess"
        Logger.e("Record exception, message=$string")
        presenter.crashlytics.recordException(Exception(string, exception))
    }
}
