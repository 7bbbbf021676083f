package nz.co.obretor.ondemand.play.ui.video

import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The screen for on-demand video playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * It hosts an OnDemandVideoPlayerController for the page at "key.path".
 */
open class ODPlayerActivity : BaseActivity() {

    /** The player controller that this screen hosts, for the event's extras. */
    protected open fun rootController(extras: Bundle): Controller = OnDemandVideoPlayerController(extras)

    /** The hosted controller's presenter, which follows picture-in-picture. */
    protected open fun presenterOf(controller: Controller?): BaseVideoPresenter<*>? = (controller as? OnDemandVideoPlayerController)?.presenter

    private val playerController: Controller? get() = router?.backstack?.firstOrNull()?.controller

    /** Leaving the app (Home) while the video plays keeps it playing in picture-in-picture. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val controller = playerController
        if ((controller as? BaseVideoPlayerController)?.videoPlayer?.isPlaying() == true && presenterOf(controller)?.supportsPictureInPicture() == true) {
            enterPictureInPicture()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        presenterOf(playerController)?.onVisibilityChanged(isInPictureInPictureMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val router = Conductor.attachRouter(this, container, savedInstanceState)
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(rootController(intent.extras ?: Bundle())))
        }
        this.router = router
    }
}
