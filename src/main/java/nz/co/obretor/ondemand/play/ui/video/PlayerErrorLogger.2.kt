package nz.co.obretor.ondemand.play.ui.video

import com.orhanobut.logger.Logger

/**
 * Called with the result of an internet check, so the logged error records whether the device was
 * online.
 */
internal class PlayerErrorLogger(
    private val message: String?,
    private val errorCode: String?,
    private val presenter: OnDemandVideoPlayerPresenter,
    private val exception: Exception?
) : (Boolean) -> Unit {
    override fun invoke(hasInternetAccess: Boolean) {
        val msg = String.format(
            "%s, errorCode=%s, internetAccess=%s",
            message,
            errorCode,
            hasInternetAccess
        )
        Logger.e("Record exception, message=$msg")
        // Keeps the original exception as the cause so its stack trace stays with the record. A
        // null message or error code is formatted as "null".
        presenter.crashlytics.recordException(Exception(msg, exception))
    }
}
