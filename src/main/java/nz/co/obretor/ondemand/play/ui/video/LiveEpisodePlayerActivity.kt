package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import nz.co.obretor.ondemand.OnDemandApp

/**
 * The screen for live episode playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * It hosts a LiveEpisodeVideoPlayerController for the page at "key.path", as ODPlayerActivity hosts the on-demand one.
 */
class LiveEpisodePlayerActivity : ODPlayerActivity() {
    override fun rootController(extras: Bundle): Controller = LiveEpisodeVideoPlayerController(extras)
    override fun presenterOf(controller: Controller?): BaseVideoPresenter<*>? = (controller as? LiveEpisodeVideoPlayerController)?.presenter

    /** The player checks the connection as it plays: offline, the offline dialog shows (once, with its retry). */
    fun onConnectionLost() {
        if (OnDemandApp.instance.isOffline()) handleGeneralServiceError(null, 0)
    }
}
