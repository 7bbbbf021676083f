package nz.co.obretor.ondemand.ui.video.live

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveVideoView
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import livetv.LiveChannelDetailFragment
import livetv.LiveVideoEventListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.phone.android.R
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
    /** Set once the channel plays: from then on IMA's ad breaks start as they get ready. */
    var adPlayRequested = false
    private var viewModel: LiveVideoViewModel? = null
    /** The channel's player page, whose analytics bundles go with the player's events. */
    private var page: Page? = null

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
        // Under the player, the channel's programme detail (LiveChannelDetailFragment).
        val screen = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        screen.addView(playerFrame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val detailContainer = FrameLayout(this).apply { id = R.id.live_channel_detail_container }
        screen.addView(detailContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(screen, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.live_channel_detail_container, LiveChannelDetailFragment(), TAG_CHANNEL_DETAIL).commitNow()
        }
        mVideoView = videoView
        mVideoPlayer = BrightcoveVideoPlayer(videoView, this).apply { streamType = BrightcoveVideoPlayer.StreamType.LIVE; fullscreenHandler = this@LiveVideoPlayerActivity }
        val controls = layoutInflater.inflate(R.layout.view_live_player_controller, playerFrame, false)
        playerFrame.addView(controls)
        mMediaController = MobileVideoPlayerControllerHolder(controls, mVideoPlayer, false, scrubListener)
        // Playback stops for an interruption of the content (an ad break) and resumes after it.
        videoView.eventEmitter.on("willInterruptContent", LiveVideoEventListener(this, false))
        videoView.eventEmitter.on("willResumeContent", LiveVideoEventListener(this, true))
        // The player's events, each to the PlayerEventListener of its role: IMA's ads manager, the live window that
        // progress reports, playback and ads, and the end of an ad break or an ad's error.
        videoView.eventEmitter.on("adsManagerLoaded", PlayerEventListener(this, 0))
        videoView.eventEmitter.on(EventType.PROGRESS, PlayerEventListener(this, 1))
        PLAYER_EVENTS.forEach { videoView.eventEmitter.on(it, PlayerEventListener(this, 2)) }
        listOf(EventType.AD_BREAK_COMPLETED, EventType.AD_ERROR).forEach { videoView.eventEmitter.on(it, PlayerEventListener(this, 3)) }
        val model = liveViewModel()
        model.result.observe(this) { page -> page?.let { loadVideo(it) } }
        model.error.observe(this) { error -> error?.let { handleGeneralServiceError(it as? TVNZException ?: it.cause as? TVNZException, 0) } }
        model.loadPage(intent.getStringExtra("key.path") ?: "")
    }

    /** The screen's view model, made on first use. */
    fun liveViewModel(): LiveVideoViewModel = viewModel ?: ViewModelProvider(this,
        LiveVideoViewModel.ViewModelFactory(OnDemandApp.instance, FirebaseRemoteConfig.getInstance()))[LiveVideoViewModel::class.java].also { viewModel = it }

    fun loadVideo(page: Page) {
        this.page = page
        // The controls name the channel and what it plays now, with its time slot.
        page.embedded.values.filterIsInstance<Channel>().firstOrNull()?.let { channel ->
            mSegmentPlaybackHelper?.videoProperties = SegmentPlaybackHelper.VideoProperties(channel.channelId)
            val now = channel.programmeNowPlaying
            mMediaController?.setTitles(channel.title ?: page.pageTitle, now?.let { listOfNotNull(it.title, it.timeSlot).joinToString("  ") })
            channel.setChannelName(page)
            (supportFragmentManager.findFragmentByTag(TAG_CHANNEL_DETAIL) as? LiveChannelDetailFragment)
                ?.setContent(channel, now, false, page.analytics, page.analyticsV2, channel.channelLogoOnDarkUrl?.src)
        }
        val playback = page.findBrightcovePlaybackItem()?.payload ?: return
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

    /** The page's v1 analytics bundles. */
    fun getAnalyticsBundles(): List<AnalyticsBundle>? = page?.analytics

    /** The page's v2 (Segment) analytics bundles. */
    val analyticsSegmentBundles: List<AnalyticsBundle>?
        get() = page?.analyticsV2

    /** The channel plays (first, or again after an ad break): IMA's ad breaks may start from now on. */
    fun doPlay() {
        adPlayRequested = true
    }

    /** The player's ad cue points, read again from the video (a live stream's come as it loads); none is skipped. */
    fun onUpdateCuePoints() {
        val player = mVideoPlayer ?: return
        player.videoView.currentVideo?.let { player.setAdCuePointsOf(it) }
    }

    /** Shows the controls over the ad or the channel: for a while as it plays ([hideLater]), held while it pauses. */
    fun showControlsForAds(hideLater: Boolean) {
        if (hideLater) mMediaController?.showControllerTemporarily() else mMediaController?.showController()
    }

    /** Puts the chosen subtitles on (the player's selected caption track); [fromMenu] when the subtitle menu shows. */
    fun toggleSubtitle(fromMenu: Boolean) {
        val player = mVideoPlayer ?: return
        player.captionTracks.getOrNull(player.selectedCaptionIndex)?.let { player.selectCaption(it.first, it.second) }
        if (fromMenu) mMediaController?.showControllerTemporarily()
    }

    /** The subtitle menu goes with the controls. */
    fun destroySubtitleMenu() {
        mMediaController?.hideController()
    }

    /** IMA loaded an ad of the break (or couldn't fetch the break): the spinner goes and the controls work again. */
    fun onAdLoaded() {
        destroyProgressSpinner()
        mMediaController?.setControllerEnabled(true)
    }

    /** IMA is done with the ad break: the channel plays on. */
    fun resumeContent() {
        mIsAdPlaying = false
        mVideoPlayer?.resume()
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
        /** The programme detail under the player. */
        const val TAG_CHANNEL_DETAIL = "frag.live.channel.detail"
        /** The player events after which the controls show the player's state again. */
        val CONTROLLER_EVENTS = setOf("didPlay", "didPause", "didSeekTo", "completed", "adStarted", "adCompleted", "adPaused", "adResumed", "didResumeContent")
        /** The player events that PlayerEventListener handles (role 2): those it names and the controller events. */
        val PLAYER_EVENTS = CONTROLLER_EVENTS + setOf("error", "progress", "bufferingStarted", "bufferingCompleted", "willResumeContent",
            "captionsLanguages", "enterFullScreen", "exitFullScreen")
    }
}
