package nz.co.obretor.ondemand.play.ui.video

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.brightcove.player.view.BrightcoveVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.android.exoplayer2.metadata.Metadata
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
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder

/**
 * A player screen: the Brightcove video view filling it, with the title and state line over it, and
 * the playback error dialog that closes the screen.
 */
abstract class BaseVideoPlayerController(args: Bundle? = null) : LifecycleController(args ?: Bundle()), BrightcoveVideoPlayer.Listener {
    var videoPlayer: BrightcoveVideoPlayer? = null
    val videoView: BrightcoveVideoView?
        get() = videoPlayer?.videoView
    /** IMA's ads manager, as the Brightcove IMA plugin hands it over ("adsManagerLoaded"); its events go to AdEventDispatcher. */
    open var adsManager: AdsManager? = null
    var labelView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val root = FrameLayout(context)
        val videoView = BrightcoveVideoView(context)
        root.addView(videoView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val label = TextView(context).apply { setTextColor(Color.WHITE); textSize = 18f; setPadding(32, 32, 32, 32) }
        root.addView(label, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        labelView = label
        videoPlayer = BrightcoveVideoPlayer(videoView, this)
        return root
    }

    override fun onDestroyView(view: View) {
        videoPlayer?.videoView?.stopPlayback()
        videoPlayer = null
        labelView = null
        warningContainer = null
        super.onDestroyView(view)
    }

    /** The certification or classification warning over the player, on screens that add one ([addWarning]). */
    var warningContainer: TextView? = null

    /** Adds the warning, hidden until [showWarning]; a tap hides it. */
    protected fun addWarning(root: FrameLayout) {
        warningContainer = TextView(root.context).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(-0x80000000)
            setPadding(32, 16, 32, 16)
            visibility = View.GONE
            setOnClickListener { visibility = View.GONE }
        }
        root.addView(warningContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
    }

    /** Shows [title] with [message] in the warning, as the presenter's showMessage asks. */
    protected fun showWarning(title: String, message: String?) {
        warningContainer?.apply {
            text = if (message.isNullOrEmpty()) title else "$title  $message"
            visibility = View.VISIBLE
        }
    }

    open fun setLabel(name: String, label: CharSequence) {
        labelView?.text = if (label.isEmpty()) name else "$name\n$label"
    }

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

    /** Shows that the video can't play; its button closes the player. */
    fun showPlaybackError(throwable: Throwable) {
        val activity = activity as? FragmentActivity ?: return
        AlertDialog.Builder().apply {
            titleRes = R.string.error
            messageRes = R.string.missing_source_error
            addButton(R.id.alert_button_ok, R.string.ok, 0)
            setOnClickListenerAlertDialog { close() }
        }.build().showAllowingStateLoss(activity, TAG_PLAYBACK_ERROR)
    }

    /** Shows an alert of [message] with [buttons] (button id to title), as the presenters ask for one. */
    protected fun alert(tag: String, message: Int, vararg buttons: Pair<Int, Int>) {
        val activity = activity as? FragmentActivity ?: return
        AlertDialog.Builder().apply {
            messageRes = message
            buttons.forEach { addButton(it.first, it.second, 0) }
        }.build().showAllowingStateLoss(activity, tag)
    }

    /** Where the played video releases the blocked controls (0: none pending). */
    var unblockPosition = 0

    /** The controls that an ad named in the stream's metadata blocks ([onMetadata]). */
    protected open val blockableControls: MobileVideoPlayerControllerHolder? get() = null

    /**
     * The stream's timed metadata: an entry naming an ad's duration ("durationMs=") blocks the controls until
     * [unblockPosition], past the ad's end; one without a duration releases them.
     */
    fun onMetadata(metadata: Metadata?) {
        // -1 stands for no parsed duration. Unparsable text also falls back to it.
        var adDurationMs = -1L

        // Only the first metadata entry is read. Its text form must hold "durationMs="
        // after position 0, and everything after the key, minus trailing ',' and then ']',
        // must parse as a Long.
        if (metadata != null && metadata.length() > 0) {
            val entry = metadata[0]
            if (entry != null) {
                val metadataString = entry.toString()
                val index = metadataString.indexOf("durationMs=")

                if (index > 0) {
                    // Example: "...durationMs=30000]" leaves "30000]", trimmed to "30000".
                    // Trailing ",]" fails, because ',' is trimmed before ']'. Any other
                    // text after the number also fails and gives -1, which releases the
                    // controls.
                    val rawValue = metadataString.substring(index + "durationMs=".length)
                    val cleanedValue = rawValue.trimEnd(',').trimEnd(']')
                    adDurationMs = cleanedValue.toLongOrNull() ?: -1L

                    if (adDurationMs <= 0L) {
                        // No ad duration: release the controls
                        unblockPosition = videoPlayer?.currentPosition() ?: 0
                        blockableControls?.setBlocked(false)

                        if (unblockPosition != 0 &&
                            unblockPosition <= (videoPlayer?.currentPosition() ?: 0)) {
                            unblockPosition = 0
                            blockableControls?.setBlocked(false)
                        }
                    } else {
                        // Ad detected: remember where it ends and block the controls
                        unblockPosition = (videoPlayer?.currentPosition() ?: 0) +
                                adDurationMs.toInt() + 1000
                        blockableControls?.setBlocked(true)
                    }
                }
            }
        }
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
