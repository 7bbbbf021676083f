package nz.co.obretor.ondemand.play.ui.video

import androidx.lifecycle.MutableLiveData
import app.player.LiveSportPlayerView
import app.player.LiveSportRunnable
import app.sports.format.SportsVideoFormatter
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.model.Source
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brightcove.player.model.Video
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.SportVideoPlayer
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.ui.video.VideoState
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.SportVideoLayout
import org.json.JSONObject

/**
 * The live sport player's logic: takes the event's player page, names the event (its title, then
 * "short title: phase" and details, with the classification as the rating), builds the live video
 * from the page's playback item and has it started through [LiveSportRunnable]; a page without a
 * source is a missing-source error. Its view is the [LiveSportVideoPlayerController] that hosts it;
 * a retry drops the video and has the view read the page again.
 */
class LiveSportVideoPlayerPresenter(val app: OnDemandApp) : BaseVideoPresenter<LiveSportPlayerView>(app) {
    var view: LiveSportVideoPlayerController? = null
    var sportsVideo: SportsVideo? = null
    var page: Page? = null
    /** The page's video player, where its layout names one. */
    var videoPlayer: SportVideoPlayer? = null
    var video: Video? = null
    val videoState = VideoState()
    /** The player's state for observers; 6 once playback has been asked for. */
    val playerState: MutableLiveData<Int> = MutableLiveData()
    var currentPosition = 0
    var autoplayDisabled = false
    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /** The watched segments and whether the video has captions. */
    val playbackHelper = SegmentPlaybackHelper()
    /** Starts the video when it is set even once it has started. */
    var forceStart = false
    /** A seek paused nothing that was playing: the player resumes once it has sought. */
    var resumeAfterSeek = false
    /** The player changes video; its next buffering start is part of the change. */
    var isSwitchingEpisode = false
    /** The last buffered position seen after a seek. */
    var bufferedPosition = 0
    /** A second source to play when the first fails for DRM (a live event has none). */
    var fallbackSource: Source? = null
    /** IMA's ad break (AdEventDispatcher): one is loaded for the content to resume after, one plays, its play was asked for. */
    var adBreakPending = false
    var adBreakActive = false
    var adPlayRequested = false
    /** An IMA ad plays; the content was playing before the break. */
    var adInProgress = false
    var wasPlaying = false
    /** The playing IMA ad's length and where it plays, in ms. */
    var adDurationMs = 0
    var adPositionMs = 0

    /** Playback has been asked for. */
    val hasStarted: Boolean
        get() = playerState.value == 6

    val analyticsBundles: List<AnalyticsBundle>?
        get() = page?.analytics

    override val rating: String?
        get() = sportsVideo?.classification

    override fun view(): LiveSportPlayerView? = view

    /** Takes the view and, with no video yet, has it read the event's page. */
    override fun attachView(v: LiveSportPlayerView) {
        view = v as LiveSportVideoPlayerController
        if (video == null) v.reload()
    }

    fun loadVideo(page: Page) {
        this.page = page
        videoPlayer = (page.layout as? SportVideoLayout)?.videoPlayer
        sportsVideo = sportsVideo ?: page.embedded.values.filterIsInstance<SportsVideo>().firstOrNull()
        val playback = page.findBrightcovePlaybackItem()?.payload
        if (playback == null) {
            view?.showPlaybackError(MissingVideoSourceException())
            return
        }
        val sport = sportsVideo
        view?.setLabel(sport?.let { SportsVideoFormatter.getDisplayTitle(it) } ?: page.pageTitle,
            sport?.let { SportsVideoFormatter.buildSubtitle(it) } ?: "")
        rating?.let { view?.setClassification(it) }
        val video = VideoParser.buildVideoFromJSON(JSONObject(playback.toString()))
        this.video = video
        videoState.released = false
        videoState.ended = false
        // A live event plays from the live edge: there is no end and no resume position.
        videoState.live = true
        view?.setStreamType(BrightcoveVideoPlayer.StreamType.LIVE)
        view?.onVideoLoaded(video)
        if (!autoplayDisabled) handler.post(LiveSportRunnable(this, 0))
    }

    /** Has the video started, as once it is loaded. */
    fun start() {
        handler.post(LiveSportRunnable(this, 0))
    }

    /** The player is asked to seek from [position]; DID_SEEK_TO ends the seek. */
    fun onSeekRequested(position: Int, live: Boolean) {
        videoState.seeking = true
        videoState.live = live
        if (position >= 0) videoState.position = position
    }

    fun isPlayable(): Boolean = video != null

    /** Shows the video's still image over the player when it has one. */
    fun maybeShowOverlay() {
        val stillImageUri = video?.getStringProperty("stillImageUri")
        if (!stillImageUri.isNullOrEmpty()) view?.setImageUrl(stillImageUri)
    }

    /** The player reports where it plays; [offline] marks a report kept while the connection is lost. */
    fun reportProgress(position: Int, offline: Boolean) {
        currentPosition = position
        videoState.position = position
        if (!offline) view?.setProgress(position)
    }

    fun onProgress(position: Int) = reportProgress(position, false)

    /** The player started playing (or stopped). */
    fun playerPlaying(playing: Boolean) {
        videoState.playing = playing
    }

    fun setAdDuration(duration: Int) {
        adDurationMs = duration
    }

    fun setAdPosition(position: Int) {
        adPositionMs = position
    }

    /** IMA couldn't fetch the break: the content plays on. */
    fun onAdBreakFetchError() {
        adBreakPending = false
        view?.resumeContent()
    }

    /** An ad failed to play: no break is pending or playing any more. */
    fun onReset() {
        adBreakPending = false
        adBreakActive = false
        adInProgress = false
    }

    fun onVideoEnded() {
        videoState.ended = true
        view?.onVideoEnd()
    }

    fun onRetry() {
        retryTarget = -1
        retryLater()
    }

    /** A live event has nothing after it in this player: the end card's button closes it. */
    fun onNextEpisode() {
        view?.onClose()
    }

    override fun reset() {
        video = null
        videoState.released = true
        view?.resetPlayer()
    }

    override fun videoState(): VideoState = videoState

    override fun prepareForOffline() {
        videoState.playing = false
        view?.pause()
    }

    override fun onPause() {
        videoState.paused = true
    }

    override fun isReadyToPlay(): Boolean = isPlayable() && !videoState.released && !app.isOffline()

    override fun onScrubManualStarted() = Unit
    override fun onScrubJump() = Unit
    override fun onScrubDoubleTap() = Unit
    override fun onScrubManualEnded() = Unit
    override fun onScrubManual() = Unit
}
