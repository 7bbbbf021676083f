package nz.co.obretor.ondemand.play.ui.video

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger

/**
 * Called with the result of an internet check, so the logged error records whether the device was
 * online.
 */
internal class PlayerErrorLogger(
        private val message: Any?,
        private val errorCode: Any?,
        private val crashlytics: FirebaseCrashlytics,
        private val exception: Exception?
) : (Boolean) -> Unit {
    constructor(message: Any?, errorCode: Any?, presenter: LiveEpisodeVideoPlayerPresenter, exception: Exception?) :
        this(message, errorCode, presenter.crashlytics, exception)

    constructor(message: String?, errorCode: String?, presenter: OnDemandVideoPlayerPresenter, exception: Exception?) :
        this(message, errorCode, presenter.crashlytics, exception)

    /**
     * The original exception is kept as the cause, so the crash report keeps its stack trace with
     * the added context. A null message or error code is formatted as "null".
     */
    override fun invoke(internetAccess: Boolean) {
        val string = "$message, errorCode=$errorCode, internetAccess=$internetAccess"
        Logger.e("Record exception, message=$string")
        crashlytics.recordException(Exception(string, exception))
    }
}
