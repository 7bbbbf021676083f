package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

/**
 * The screen for live sport playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * It hosts a LiveSportVideoPlayerController for the page at "key.path", as ODPlayerActivity hosts the on-demand one.
 */
class LiveSportPlayerActivity : ODPlayerActivity() {
    override fun rootController(extras: Bundle): Controller = LiveSportVideoPlayerController(extras)
    override fun presenterOf(controller: Controller?): BaseVideoPresenter<*>? = (controller as? LiveSportVideoPlayerController)?.presenter
}
