package nz.co.obretor.ondemand.ui.video.live

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.view.BrightcoveVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import livetv.LiveVideoEventListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.video.MobileVideoPlayerControllerHolder
import org.json.JSONObject

/**
 * The screen for live channel playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 * Its LiveVideoViewModel loads the channel's player page at "key.path"; the page's live source plays, and a
 * page that can't be had shows BaseActivity's service error (offline, geo-locked or unavailable).
 */
class LiveVideoPlayerActivity : BaseActivity(), BrightcoveVideoPlayer.Listener, BrightcoveVideoPlayer.FullscreenHandler {
    /** While true, touches on the tiles over the player are swallowed. */
    var consumeTouchEvents = false
    var mVideoPlayer: BrightcoveVideoPlayer? = null
    var mVideoView: BrightcoveVideoView? = null
    /** The player's controls over the video: play/pause, skips, the seek bar and the way back to the live edge. */
    var mMediaController: MobileVideoPlayerControllerHolder? = null
    /** The IMA ads manager of the stream's ad breaks, kept when the player hands it over. */
    var mAdsManager: AdsManager? = null
    /** The stream's seekable window as the player last reported it; its end is the live edge. */
    var mMinPosition = 0
    var mMaxPosition = 0
    /** The stream's watched time for Segment. */
    var mSegmentPlaybackHelper: SegmentPlaybackHelper? = SegmentPlaybackHelper()
    /** The spinner over the player while it buffers. */
    var mProgressBar: ProgressBar? = null
    var mDidAddCuePoints = false
    var mIsAdTapped = false
    var mIsAdPlaying = false
    var userDidPlaySkippableAd = false
    /** A home provider's stream stops behind the info box once it plays, unless [mSkipInfoBoxPause]. */
    var mIsHomeProvider = false
    var mSkipInfoBoxPause = false
    var mIsInfoBoxPause = false
    var mDidStartContent = false
    var mDidSendMediaHit = false
    var mSubtitleEnabled = false
    var mCanSeek = false
    var mSubtitleMenuShowing = false
    val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()
    /** The banner ad's container under the player; GONE when no banner loads. */
    var adContainer: View? = null
    var adsEnabled = false
    var adVisibility = View.GONE
    private var viewModel: LiveVideoViewModel? = null

    /** The player whose playback the listeners resume. */
    val brightcovePlayer: BrightcoveVideoPlayer?
        get() = mVideoPlayer

    /** The video view's event emitter; null once the screen is gone. */
    val eventEmitter: EventEmitter?
        get() = mVideoView?.eventEmitter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playerFrame = FrameLayout(this)
        val videoView = BrightcoveVideoView(this)
        playerFrame.addView(videoView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mProgressBar = ProgressBar(this).apply { isIndeterminate = true; visibility = View.GONE }
        playerFrame.addView(mProgressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(playerFrame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mVideoView = videoView
        mVideoPlayer = BrightcoveVideoPlayer(videoView, this).apply { streamType = BrightcoveVideoPlayer.StreamType.LIVE; fullscreenHandler = this@LiveVideoPlayerActivity }
        val controls = layoutInflater.inflate(R.layout.view_live_player_controller, playerFrame, false)
        playerFrame.addView(controls)
        mMediaController = MobileVideoPlayerControllerHolder(controls, mVideoPlayer, false, scrubListener)
        // Playback stops for an interruption of the content (an ad break) and resumes after it.
        videoView.eventEmitter.on("willInterruptContent", LiveVideoEventListener(this, false))
        videoView.eventEmitter.on("willResumeContent", LiveVideoEventListener(this, true))
        val model = liveViewModel()
        model.result.observe(this) { page -> page?.let { loadVideo(it) } }
        model.error.observe(this) { error -> error?.let { handleGeneralServiceError(it as? TVNZException ?: it.cause as? TVNZException, 0) } }
        model.loadPage(intent.getStringExtra("key.path") ?: "")
    }

    /** The screen's view model, made on first use. */
    fun liveViewModel(): LiveVideoViewModel = viewModel ?: ViewModelProvider(this,
        LiveVideoViewModel.ViewModelFactory(OnDemandApp.instance, FirebaseRemoteConfig.getInstance()))[LiveVideoViewModel::class.java].also { viewModel = it }

    fun loadVideo(page: Page) {
        // The controls name the channel and what it plays now, with its time slot.
        page.embedded.values.filterIsInstance<Channel>().firstOrNull()?.let { channel ->
            val now = channel.programmeNowPlaying
            mMediaController?.setTitles(channel.title ?: page.pageTitle, now?.let { listOfNotNull(it.title, it.timeSlot).joinToString("  ") })
        }
        val playback = page.embedded.values.filterIsInstance<BrightcovePlaybackItem>().firstOrNull()?.payload ?: return
        mVideoPlayer?.run {
            add(VideoParser.buildVideoFromJSON(JSONObject(playback.toString())))
            play()
        }
    }

    fun showProgressSpinner() {
        mProgressBar?.visibility = View.VISIBLE
    }

    fun destroyProgressSpinner() {
        mProgressBar?.visibility = View.GONE
    }

    /** An event that came while the screen was paused: the stream stays stopped until the screen is back. */
    fun onPausedEvent() {
        pausePlayback()
    }

    fun pausePlayback() {
        mVideoPlayer?.pause()
    }

    override fun onDestroy() {
        mVideoView?.stopPlayback()
        mMediaController = null
        mVideoPlayer = null
        mVideoView = null
        super.onDestroy()
    }

    /** Leaving the app (Home) while the channel plays keeps it playing in picture-in-picture. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (mVideoPlayer?.isPlaying() == true) enterPictureInPicture()
    }

    /** The small window shows the channel alone; back from it, the controls show again. */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) mMediaController?.hideController() else mMediaController?.showControllerTemporarily()
    }

    override fun trackEvent(event: AnalyticsEvent) = Unit

    /** The player fills this screen. */
    override fun isFullscreen() = true

    /** The player's state changed: the controls show it. */
    override fun notifyChanged() {
        mMediaController?.refreshControls()
    }

    /** The live channel reports no scrubbing or skips to analytics. */
    private val scrubListener = object : MobileVideoPlayerControllerHolder.ScrubAnalyticsListener {
        override fun onScrubStarted() = Unit
        override fun onScrubCommitted() = Unit
        override fun onScrubEnded() = Unit
        override fun onSkipInstant() = Unit
        override fun onSkipAnimated() = Unit
    }

    companion object {
        /** The player events after which the controls show the player's state again. */
        val CONTROLLER_EVENTS = setOf("didPlay", "didPause", "didSeekTo", "completed", "adStarted", "adCompleted", "adPaused", "adResumed", "didResumeContent")
    }
}
