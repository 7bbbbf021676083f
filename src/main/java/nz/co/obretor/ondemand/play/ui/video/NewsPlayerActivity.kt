package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The screen for news video playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * It hosts a NewsVideoPlayerController for the page at "key.path".
 */
class NewsPlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val router = Conductor.attachRouter(this, container, savedInstanceState)
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(NewsVideoPlayerController(intent.extras ?: Bundle())))
        }
        this.router = router
    }
}
