package nz.co.obretor.ondemand.play.ui.video

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * After a player error, the network probe's answer ([NetworkDiagnostics.logNetworkState]): the error is
 * recorded with whether the internet answered, and without it the presenter shows the offline alert.
 */
class OnPlayerErrorCallback(val errorMessage: Any, val errorCode: Any?, val presenter: BaseVideoPresenter<*>, val error: Exception?) : (Boolean) -> Unit {
    override fun invoke(online: Boolean) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("player_error_online", online)
        crashlytics.recordException(error ?: Exception("Player error $errorCode: $errorMessage"))
        if (!online) presenter.checkOffline()
    }
}
