package nz.co.obretor.ondemand.play.ui.video

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bluelinelabs.conductor.Controller
import com.brightcove.player.view.BrightcoveVideoView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.dialog.AlertDialog

/**
 * A player screen: the Brightcove video view filling it, with the title and state line over it, and
 * the playback error dialog that closes the screen.
 */
abstract class BaseVideoPlayerController(args: Bundle? = null) : Controller(args), BrightcoveVideoPlayer.Listener {
    var videoPlayer: BrightcoveVideoPlayer? = null
    var labelView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val root = FrameLayout(context)
        val videoView = BrightcoveVideoView(context)
        root.addView(videoView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val label = TextView(context).apply { setTextColor(-0x1); textSize = 18f; setPadding(32, 32, 32, 32) }
        root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        labelView = label
        videoPlayer = BrightcoveVideoPlayer(videoView, this)
        return root
    }

    override fun onDestroyView(view: View) {
        videoPlayer?.videoView?.stopPlayback()
        videoPlayer = null
        labelView = null
        super.onDestroyView(view)
    }

    open fun setLabel(name: String, label: CharSequence) {
        labelView?.text = if (label.isEmpty()) name else "$name\n$label"
    }

    /** Shows that the video can't play; its button closes the player. */
    /**
     * Reads the player page at [path] fresh (it carries the profile's resume position); news and sport videos
     * come with their page's API href. A failure shows the playback error (or goes to [failed]).
     */
    protected fun loadPage(path: String, failed: (Throwable) -> Unit = { showPlaybackError(MissingVideoSourceException(it.message)) }, loaded: (Page) -> Unit): Disposable {
        val api = ContentServiceBroker.instance.apiService
        return (if (path.contains("/api/")) api.getPageByHref(path) else api.getPage(path))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loaded, failed)
    }

    fun showPlaybackError(throwable: Throwable) {
        val activity = activity as? FragmentActivity ?: return
        AlertDialog.Builder().apply {
            titleRes = R.string.error
            messageRes = R.string.missing_source_error
            addButton(R.id.alert_button_ok, R.string.ok, 0)
            setOnClickListenerAlertDialog { close() }
        }.build().showAllowingStateLoss(activity, TAG_PLAYBACK_ERROR)
    }

    fun close() {
        activity?.finish()
    }

    override fun trackEvent(event: AnalyticsEvent) = Unit

    override fun notifyChanged() = Unit

    companion object {
        const val TAG_PLAYBACK_ERROR = "tagPlaybackError"
    }
}
