package nz.co.obretor.ondemand.ui.video

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The base of the on-demand VideoPlayerActivity: the header below the player ([headerContainer]), the loading
 * indicator (over the whole screen while the player is to open fullscreen), fullscreen (system bars and action
 * bar hidden), and the video paused when the screen goes to the background ([onPauseVideo], played again from
 * [onActivityResumed]) or while a cast session has it ([releaseVideoPlayer], then [resumeVideo]).
 * The screen stays on while the video plays ([refreshPlayerUi], until [onVideoEnded]).
 * The subclass sets its layout (with the loading indicator and the overlay) before this onCreate.
 */
abstract class BaseVideoPlayerActivity : BaseActivity() {

    /** Set where turning the device to landscape shall not take the player fullscreen. */
    @JvmField
    protected var disableAutoRotateToLandscape = false

    /** Set while fullscreen was asked for by hand rather than by turning the device. */
    @JvmField
    protected var manualFullscreen = false

    /** The views below the player; hidden in fullscreen. */
    @JvmField
    protected var headerContainer: ViewGroup? = null

    private var fullscreenLoading = false
    private var releasedForCast = false

    /** Plays the video again after a cast session. */
    protected abstract fun resumeVideo()

    /** Pauses the video while a cast session plays it. */
    protected abstract fun releaseVideoPlayer()

    /** The cast player became active (true) or inactive. */
    protected abstract fun onPlayerStatusChanged(active: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        headerContainer = findViewById(R.id.videoactivity_header_container)
    }

    override fun onPause() {
        onPauseVideo()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        onActivityResumed()
    }

    /** The screen goes to the background. */
    protected open fun onPauseVideo() = Unit

    /** The screen came back to the front. */
    open fun onActivityResumed() = Unit

    protected fun showLoading() = showLoadingScreen()

    /** The loading indicator over an opaque, fullscreen overlay. */
    protected fun showFullscreenLoading() {
        fullscreenLoading = true
        showOpaqueOverlay()
        showLoadingScreen()
    }

    protected fun hideLoading() {
        dismissLoadingScreen()
        if (fullscreenLoading) {
            fullscreenLoading = false
            hideOpaqueOverlay()
        }
    }

    /** The screen stays on for the player, and its action bar items (the cast button) follow it. */
    protected fun refreshPlayerUi() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        invalidateOptionsMenu()
    }

    /** The video ended: the screen may sleep again. */
    protected fun onVideoEnded() = window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    @Suppress("DEPRECATION")
    protected fun enterFullscreenMode() {
        supportActionBar?.hide()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    @Suppress("DEPRECATION")
    protected fun exitFullscreenMode() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        supportActionBar?.show()
    }

    override fun showChromecastController() {
        super.showChromecastController()
        releasedForCast = true
        releaseVideoPlayer()
        onPlayerStatusChanged(true)
    }

    override fun hideChromecastController() {
        super.hideChromecastController()
        if (releasedForCast) {
            releasedForCast = false
            onPlayerStatusChanged(false)
            resumeVideo()
        }
    }
}
