package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

/**
 * The screen for news video playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * It hosts a NewsVideoPlayerController for the page at "key.path", as ODPlayerActivity hosts the on-demand one.
 */
class NewsPlayerActivity : ODPlayerActivity() {
    override fun rootController(extras: Bundle): Controller = NewsVideoPlayerController(extras)
    override fun presenterOf(controller: Controller?): BaseVideoPresenter<*>? = (controller as? NewsVideoPlayerController)?.presenter
}
