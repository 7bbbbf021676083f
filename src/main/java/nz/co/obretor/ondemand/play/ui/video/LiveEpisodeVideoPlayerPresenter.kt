/*
 * Presents a live episode's stream on a LiveEpisodePlayerView and reports its playback to
 * analytics and Crashlytics. loadVideo takes the page's first ShowVideo and its live stream URL,
 * then posts a ready message to a main-looper handler, which prepares the view and calls
 * preparePlayer with a seek to the live edge. preparePlayer loads an ad URL when adsActive is set,
 * then the stream, and records each early exit to Crashlytics; applyPendingSeek later turns
 * pendingSeek and lastPosition into a seek on the view. Position reports go through
 * onPlaybackPosition, which feeds the playback helper, tracks play and completion through flags on
 * the shared VideoState, and saves watch positions. Lifecycle, picture-in-picture and scrub
 * callbacks send analytics events.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import app.player.LiveEpisodePlayerView
import app.player.PresenterActionTask
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.play.model.VideoPlayer
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.ui.video.VideoState
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.util.Throttle
import java.lang.ref.WeakReference

/**
 * pageId gates stream loading in preparePlayer: without it the view is told play started instead
 * of loading. isLiveChannel and channelId only go into each analytics event.
 */
class LiveEpisodeVideoPlayerPresenter constructor(
        val app: OnDemandApp,
        private val pageId: String?,
        private val isLiveChannel: Boolean,
        private val channelId: String? = null,
        val crashlytics: FirebaseCrashlytics,
        private val remoteConfig: FirebaseRemoteConfig
) : BaseVideoPresenter<VideoPlayerView>(app) {
    companion object {
        /**
         * Compared in onAlertDialogEvent, so closing the rooted-device alert from showRootedAlert
         * lets the view go on with onPlayStarted.
         */
        private const val ROOT_ALERT_DIALOG_TAG = "TAG_ROOT_ALERT_DIALOG"
    }

    val isPlayable: Boolean
        get() = readyToPlay

    /**
     * Backing field for currentState; code that reads it with ?. sees null until currentState has
     * been read once.
     */
    private var videoState: VideoState? = null
    override fun videoState(): VideoState = currentState

    val currentState: VideoState
        get() {
            if (videoState == null) {
                // Created on first read: live is true only if lastPosition is already above 0, and
                // it starts at -1, so a fresh presenter gets live false.
                videoState = VideoState().apply {
                    buffering = true
                    live = lastPosition > 0
                }
            }

            return videoState!!
        }

    private var preparing: Boolean = false
    private var progressHidden: Boolean = false
    var ready: Boolean = false
    var adsActive: Boolean = false
    private var videoLoaded: Boolean = false
    private var readyToPlay: Boolean = false
    /**
     * Rebuilt by each loadVideo; it holds the presenter only weakly.
     */
    private var playerHandler: PresenterHandler? = null
    var wasNotPlaying: Boolean = false
    private var resumed: Boolean = false
    private var released: Boolean = false
    /**
     * Makes onLoadStart act once per loaded stream; release clears it.
     */
    private var loadStarted: Boolean = false
    private var trackedLoad: Boolean = false
    /**
     * Pairs OpenPip with ClosePip so each transition is tracked once, including a stop while in
     * picture-in-picture.
     */
    private var inPip: Boolean = false

    override fun view(): VideoPlayerView? = playerView

    val coverImageUrl: String
        get() = show?.coverImage?.src
                ?: showVideo?.coverImage?.src
                ?: showVideo?.image?.src
                ?: ""

    var playerView: LiveEpisodePlayerView? = null

    /** The view, as the player's event listeners reach it. */
    val view: LiveEpisodePlayerView?
        get() = playerView

    /** The playback state that the player's events keep. */
    val playbackState: VideoState
        get() = currentState

    /** The player's state (live or not), as the ad events read it. */
    fun playerState(): VideoState = currentState

    val context: Context
        get() = app

    /** Whether the stream plays live. */
    val isLive: Boolean
        get() = playerView?.isLive == true

    /** A retry of the stream is under way. */
    var isRetrying = false

    /** Set when the next buffering start must not stop the view (an episode change); used once. */
    var skipNextOnBuffering = false

    /** Playback goes on after a hand-over where it was playing when the stream loaded. */
    val shouldResume: Boolean
        get() = !wasNotPlaying

    /** The furthest position the stream has started at. */
    var lastPlayhead = 0

    /** Positions are remembered (a lost connection) only where the stream allows DVR. */
    val rememberPosition: Boolean
        get() = !isLiveOnly

    /** An ad plays instead of the content. */
    var adInProgress: Boolean
        get() = adsActive
        set(value) {
            // adInProgress reads and writes the same adsActive flag the presenter uses everywhere
            // else.
            adsActive = value
        }

    /** Where the playing ad is, in ms (live streams); -1 while none is followed. */
    var lastAdPosition = -1L

    private var show: Show? = null
    private var page: Page? = null
    private var videoPlayer: VideoPlayer? = null
    private var livestreamUrl: String? = null

    /**
     * Seek target used by applyPendingSeek during ads, only when above 0; resetState sets it back
     * to 0.
     */
    private var resumeMs: Long = 0

    /**
     * True only when dvrEnabled is explicitly false; missing metadata or a null flag gives false,
     * so positions are still saved.
     */
    private val isLiveOnly: Boolean
        get() = (showVideo?.publisherMetadata?.dvrEnabled == false)

    val playerState = MutableLiveData<Int>()
    val playbackHelper = SegmentPlaybackHelper()
    private val throttle = Throttle(500L)

    init {
        // The LIVE stream type is sent as streamType with every trackEvent.
        playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE)
        if (!app.chromecastMediator.isCasting) {
            // The value set depends on casting: 6 when not casting, otherwise showPlayerState may
            // set 1.
            playerState.value = 6
        } else {
            showPlayerState()
        }
    }

    override fun attachView(view: VideoPlayerView) {
        // Only a LiveEpisodePlayerView is accepted; any other VideoPlayerView fails the cast with
        // ClassCastException.
        playerView = view as LiveEpisodePlayerView
    }

    /**
     * Clears the ended and fullscreen marks that showRetryCountdown sets, so position reports and
     * isReadyToPlay work again.
     */
    fun resetState() {
        currentState.ended = false
        currentState.fullscreen = false
        resumeMs = 0
        playerView?.lockControls()
        playerView?.unlockControls()
    }

    /**
     * Setting ended makes onPlaybackPosition return early and isReadyToPlay false; fullscreen
     * makes onResume relock controls and resume ads.
     */
    fun showRetryCountdown() {
        playerView?.setTrackEnabled("retry_dialog_tag", true)
        playerView?.reloadPlayer()
        currentState.ended = true
        currentState.fullscreen = true
        playerView?.showOverlay()
        playerView?.hideLoading()
        // Example: isDVR true gives countdown strings formatted with "Show" and "show"; false or
        // null gives "Stream" and "stream".
        val (countdownText, tappedCountdownText) = when {
            showVideo?.isDVR == true -> app.getString(R.string.ondemand_video_ssai_preroll_countdown, "Show") to app.getString(R.string.ondemand_video_ssai_preroll_tapped_countdown, "show")
            else -> app.getString(R.string.ondemand_video_ssai_preroll_countdown, "Stream") to app.getString(R.string.ondemand_video_ssai_preroll_tapped_countdown, "stream")
        }
        playerView?.showCountdown()
        playerView?.setCountdownText(countdownText)
        playerView?.setTappedCountdownText(tappedCountdownText)
    }

    override fun onResume() {
        super.onResume()
        // fullscreen stays set from showRetryCountdown until resetState, so a resume during an ad
        // goes back to the ad.
        if (currentState.fullscreen) {
            playerView?.lockControls()
            playerView?.resumeAds()
        }
    }

    fun onAdsFinished() {
        adsActive = false
        resetState()
        playerView?.clearAds()
        playerView?.reloadPlayer()
        playerView?.showProgress()
        // wasNotPlaying was fixed in onLoadStart, so replay shows only if the state was playing
        // when the stream loaded.
        if (!wasNotPlaying)
            playerView?.showReplay()
    }

    override fun onAlertDialogEvent(event: AlertDialogEvent): Boolean {
        val handled = super.onAlertDialogEvent(event)
        if (ROOT_ALERT_DIALOG_TAG == event.dialog.tag) playerView?.onPlayStarted()
        return handled
    }

    fun onLoadStart() {
        if (!loadStarted) {
            loadStarted = true
            // Captured once per load; shouldResume and onAdsFinished read it later.
            wasNotPlaying = !currentState.playing

            if (adsActive) {
                playerView?.playAds()
            } else if (playerView?.isLive == true) {
                // Int.MAX_VALUE marks the live edge; applyPendingSeek seeks to live on it and
                // resets lastPosition to -1.
                lastPosition = Int.MAX_VALUE
            }

            playerView?.resumePlayback()
            playerView?.setControlsEnabled(false)
            // Runs before preparing is set, so a play still in progress from the previous load is
            // tracked as abandoned.
            abandon()
            preparing = true
        }
    }

    override fun onVisibilityChanged(pip: Boolean) {
        super.onVisibilityChanged(pip)
        when (pip) {
            true -> {
                if (!inPip) {
                    trackEvent(AnalyticsEvent.OpenPip)
                    inPip = true
                }
                // While in picture-in-picture the controls are locked and then unlocked again each
                // time, whether or not the transition is new.
                playerView?.lockControls()
                playerView?.unlockControls()
            }
            false -> {
                if (inPip) {
                    trackEvent(AnalyticsEvent.ClosePip)
                    inPip = false
                }
                // Leaving picture-in-picture during a countdown or ad puts the overlay back.
                if (currentState.fullscreen) {
                    playerView?.showOverlay()
                }
            }
        }
    }

    override fun onStop() {
        if (inPip) {
            trackEvent(AnalyticsEvent.ClosePip)
            inPip = false
        }
        abandon()
    }

    override fun onPause() {
        // Pause is tracked only while playing and not ended, so a pause after the end sends
        // nothing.
        if (currentState.playing && !currentState.ended) {
            trackEvent(AnalyticsEvent.Pause)
        }
    }

    /**
     * Furthest position reached, in ms; -1 means none and Int.MAX_VALUE means the live edge.
     */
    var lastPosition: Int = -1
    fun onPlaybackPosition(position: Int, seeking: Boolean) {
        // Positions are ignored while ended (countdown) or during ads, so ad time is neither
        // tracked nor saved.
        if (currentState.ended || adsActive) return

        playbackHelper.setPosition(position)

        crashlytics.setCustomKey("position", position)
        // Completion fires past 90 percent of the duration, truncated: 541,000 of 600,000 ms gives
        // 90 and does not count, while 546,000 gives 91. Setting seeking also keeps abandon from
        // firing later.
        if (showVideo?.isDVR == true && currentState.duration != 0 && (1f * position / currentState.duration * 100).toInt() > 90 && !currentState.seeking) {
            videoState?.seeking = true
            if (videoState?.controlsVisible == true && !app.chromecastMediator.isCasting) {
                trackEvent(AnalyticsEvent.Completed)
                crashlytics.setCustomKey("tracked_complete", true)
            }
        }

        // The first report with controlsVisible false tracks Play; controlsVisible then stays
        // true, which abandon and isReadyToPlay require.
        videoState?.let { s ->
            if (!s.controlsVisible && !app.chromecastMediator.isCasting) {
                videoState?.controlsVisible = true
                trackEvent(AnalyticsEvent.Play)
                crashlytics.setCustomKey("tracked_start", true)
                playStarted()
            }
        }

        // lastPosition only grows, except that a seek may move it back; a seek's position is saved
        // with postSeek false.
        if (seeking || position > lastPosition) {
            lastPosition = position
            if (seeking) {
                saveWatchPosition(position, false, false)
            }
        }

        // Every non-seeking report is also saved, with postSeek true.
        if (!seeking) {
            saveWatchPosition(position, false, true)
        }
    }

    override fun onScrubDoubleTap() {
        // Every scrub event goes through one shared throttle, so the five kinds limit one another.
        throttle.execute { trackEvent(AnalyticsEvent.ScrubDoubleTap) }
    }

    override fun onScrubJump() {
        throttle.execute { trackEvent(AnalyticsEvent.ScrubJump) }
    }

    override fun onScrubManualStarted() {
        throttle.execute { trackEvent(AnalyticsEvent.ScrubManualStarted) }
    }

    override fun onScrubManual() {
        throttle.execute { trackEvent(AnalyticsEvent.ScrubManual) }
    }

    override fun onScrubManualEnded() {
        throttle.execute { trackEvent(AnalyticsEvent.ScrubManualEnded) }
    }

    /**
     * The live episode's player page: the episode, its show and live stream, and the video player that the
     * page's layout names. The player prepares at the live edge once its handler is ready.
     */
    fun loadVideo(page: Page, videoPlayer: VideoPlayer?) {
        this.page = page
        this.videoPlayer = videoPlayer
        // Takes the first ShowVideo in the iteration order of the embedded map; null if there is
        // none, and preparePlayer then records it and stops.
        showVideo = page.embedded.values.filterIsInstance<ShowVideo>().firstOrNull()
        show = showVideo?.show
        livestreamUrl = showVideo?.publisherMetadata?.liveStreamUrl
        // The ready message runs on the main looper after loadVideo returns, so preparePlayer sees
        // the fields set above.
        playerHandler = PresenterHandler(this).apply { sendEmptyMessage(PresenterHandler.MESSAGE_ON_READY) }
    }

    fun preparePlayer(seekToLive: Boolean, forceStart: Boolean) {
        val s = showVideo
        if (s == null) {
            crashlytics.recordException(Exception("showVideo is null, seekToLive=$seekToLive, forceStart=$forceStart"))
            return
        }

        readyToPlay = true
        // Example: seekToLive false with lastPosition 30,000 gives -1 (resume stored position);
        // lastPosition -1 gives 0 (start).
        pendingSeek = when {
            seekToLive -> 1
            lastPosition > 0 -> -1
            else -> 0
        }

        // Prepare the player only when we are not casting
        if (!app.chromecastMediator.isConnected) {
            val v = playerView
            // Stops with no view, or when the view cannot cast and the presenter is stopped;
            // pendingSeek and readyToPlay are already set.
            if (v == null || (!v.isCastAvailable) && stopped) {
                crashlytics.recordException(Exception("return in preparePlayer, seekToLive=$seekToLive, forceStart=$forceStart, view=$v"))
                return
            }
            // Progress is hidden once per presenter, not once per load.
            if (!progressHidden) {
                progressHidden = true
                playerView?.hideProgress()
            }

            // The first prepare after construction or release loads ad and stream; later ones only
            // reapply the seek and reload.
            if (!videoLoaded) {
                if (adsActive) {
                    var url = videoPlayer?.videoAdConfig?.adServerUrl
                    // Adds the size parameter only if missing: "...&iu=x" becomes
                    // "...&iu=x&sz=640x480".
                    if (url != null && !url.contains("&sz=")) {
                        url += "&sz=640x480"
                    }
                    if (url == null) {
                        // Without an ad URL, or when loading it throws, ads are dropped so the
                        // content plays without them.
                        adsActive = false
                    } else {
                        try {
                            playerView?.loadAdUrl(url)
                        } catch (e: Exception) {
                            crashlytics.recordException(e)
                            adsActive = false
                        }
                    }
                }

                // A missing pageId or stream URL, or a parse failure, falls back to onPlayStarted
                // instead of loading.
                pageId?.let { p ->
                    livestreamUrl?.let { l ->
                        try {
                            playerView?.loadStream(Uri.parse(l))
                        } catch (e: Exception) {
                            crashlytics.recordException(e)
                            crashlytics.recordException(Exception("Parsing livestream url failed, page=$pageId url=$livestreamUrl"))
                            playerView?.onPlayStarted()
                        }
                    } ?: playerView?.onPlayStarted()
                } ?: playerView?.onPlayStarted()
                // Set even on the fallbacks, so the next prepare goes to the reload branch.
                videoLoaded = true
            } else {
                crashlytics.recordException(Exception("isVideoLoaded"))
                applyPendingSeek()
                playerView?.reloadPlayer()
            }
        } else {
            // While a cast session is connected only the seek is applied and the casting message
            // shown.
            crashlytics.recordException(Exception("Chromecast is connected"))
            applyPendingSeek()
            playerView?.showCastingMessage()
        }

        preparing = false
        playerView?.let {
            // The handler passes forceStart false, so its prepare leaves the player unmuted.
            it.setMuted(forceStart)
        }
    }

    override fun reset() {
        currentState.playing = false
        currentState.ended = false
        playerView?.resumePlayback()
    }

    override fun prepareForOffline() {
        // Posts the task to the main looper instead of running it on the caller's thread.
        Handler(app.mainLooper).post(PresenterActionTask(this, 0))
    }

    override fun isReadyToPlay(): Boolean {
        // True only after the first position report, with no ad, DVR explicitly enabled, and no
        // countdown (ended or fullscreen) showing.
        return (!adsActive && currentState.controlsVisible && showVideo?.publisherMetadata?.dvrEnabled == true && !currentState.ended && !currentState.fullscreen)
    }

    class PresenterHandler(presenter: LiveEpisodeVideoPlayerPresenter) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MESSAGE_ON_READY = 1
        }

        /**
         * A queued message does not keep the presenter alive; if it has been collected the message
         * is dropped.
         */
        private val presenterRef = WeakReference(presenter)

        override fun handleMessage(message: Message) {
            val presenter = presenterRef.get() ?: return

            when (message.what) {
                MESSAGE_ON_READY -> {
                    presenter.playerView?.prepareForPlayback()
                    presenter.playerView?.stop()
                    if (presenter.showVideo?.isDVR != true) {
                        presenter.playerView?.setDvrEnabled(true)
                    }
                    // Always prepares toward the live edge, unmuted.
                    presenter.preparePlayer(true, false)
                }
            }
        }

    }

    private fun saveWatchPosition(position: Int, complete: Boolean, postSeek: Boolean) = when {
        // Nothing is saved during ads or on streams with DVR disabled.
        adsActive || isLiveOnly -> {
        }
        // Only positions above 2,000 ms are saved, and only when the player has an href: 1,500
        // saves nothing.
        position > 2_000L -> videoPlayer?.href?.let {
            PreferencesHelper.saveVideoPosition(position, it, complete, postSeek)
        }
        else -> {
        }
    }

    /**
     * -1 means resume the stored position, 0 seek to start, 1 seek to live; applied values reset
     * to -1.
     */
    private var pendingSeek: Int = -1

    /**
     * Shares the presenter's lock with abandon, so the fields read here are not changed by that
     * method mid-way.
     */
    @Synchronized
    fun applyPendingSeek() {
        if (released) return
        val seek = pendingSeek
        val ads = adsActive
        val position = lastPosition
        // Read as (!ads && !ended) || connected: while casting the seek applies even during ads or
        // after the end.
        if (!ads && !currentState.ended || app.chromecastMediator.isConnected) {
            // A pending seek to live only keeps the stored position when the stream allows DVR
            val dvrAllowed = seek < 1 || showVideo?.publisherMetadata?.dvrEnabled == true
            // Example: lastPosition 30,000 with pendingSeek 1 and dvrEnabled false skips this and
            // seeks to live; with dvrEnabled true the stored 30,000 is restored instead.
            if (dvrAllowed && position > -1 && position < Int.MAX_VALUE) {
                playerView?.setSkipState(position, false)
                return
            }
            when {
                seek >= 0 -> {
                    if (pendingSeek == 0) {
                        lastPosition = 0
                        playerView?.seekToStart()
                    } else {
                        lastPosition = Int.MAX_VALUE
                        playerView?.seekToLive()
                        playerView?.setControlsEnabled(true)
                    }
                    pendingSeek = -1
                }
                // A live-edge mark left by onLoadStart is consumed here and lastPosition goes back
                // to -1.
                position == Int.MAX_VALUE -> {
                    playerView?.seekToLive()
                    playerView?.setControlsEnabled(true)
                    lastPosition = -1
                }
                position != -1 -> playerView?.setSkipState(position, false)
            }
        } else if (ads && !app.chromecastMediator.isConnected) {
            if (resumeMs > 0) {
                playerView?.seekTo(resumeMs.toInt())
                if (position >= 0) playerView?.setSkipState(position, false)
            }
        }
    }

    /** The stream's source is set: it starts ([onLoadStart]). */
    fun startStream() = onLoadStart()

    /** Lets go of the loaded stream: the next prepare loads it anew, and its next load start plays it. */
    fun release() {
        // Together with loadStarted, lets the next preparePlayer and onLoadStart load and start
        // the stream again.
        videoLoaded = false
        loadStarted = false
    }

    fun resumePlayback() {
        playerView?.resumePlayback()
    }

    /** The stream plays at [position] (a start when [measure]: Nielsen is told where). */
    fun updatePlayhead(position: Int, measure: Boolean, seeking: Boolean) {
        onPlaybackPosition(position, seeking)
        if (measure) {
            // The tracker gets whole seconds: 45,999 ms becomes 45.
            NielsenTracker.getInstance().updatePlayhead(position / 1000)
        }
    }

    /** The live stream goes on: back to its live edge. */
    fun refreshLive() {
        playerView?.seekToLive()
    }

    /** The live state changed (an ad break): the controls show it again. */
    fun refreshLiveState() {
        playerView?.reloadPlayer()
    }

    /** Records a player error once the network state is known. */
    fun onPlayerErrorCallback(message: Any, code: Any?, presenter: LiveEpisodeVideoPlayerPresenter, exception: Exception?): (Boolean) -> Unit =
        PlayerErrorLogger(message, code, presenter, exception)

    /** An ad starts: the controls are locked and the countdown shows over the player. */
    fun onAdStarted() {
        adsActive = true
        // Marks that an ad position is being followed again from 0.
        lastAdPosition = 0
        playerView?.lockControls()
        showRetryCountdown()
    }

    /** The ad break could not be had: the content plays on without it. */
    fun onAdBreakFetchError() {
        adsActive = false
        resetState()
        playerView?.hideOverlay()
        playerView?.resumePlayback()
    }

    /**
     * live is always sent as false here; the playhead goes in whole seconds, and page analytics
     * are null until loadVideo has run.
     */
    fun trackEvent(event: AnalyticsEvent) {
        Segment.instance.trackVideoEvent(
                event = event,
                streamType = playbackHelper.streamType.value,
                live = false,
                watchedSeconds = playbackHelper.takeWatchedSeconds(),
                analytics = page?.analytics,
                analyticsV2 = page?.analyticsV2,
                isLiveChannel = isLiveChannel,
                channelId = channelId,
                trackV1 = true,
                trackV2 = true,
                playheadSeconds = playbackHelper.position / 1000,
                captionsAvailable = playbackHelper.started
        )
    }

    @Synchronized
    fun abandon() {
        // Fires only while playing with controls visible and seeking unset; setting seeking keeps
        // it and the completion event from firing again.
        if (!currentState.seeking && currentState.playing && currentState.controlsVisible) {
            currentState.seeking = true
            crashlytics.setCustomKey("abandon", true)
            trackEvent(AnalyticsEvent.Abandon)
        }
    }

    fun showPlayerState() {
        // The value is set only while the app process is at least started, so a background call
        // leaves playerState unchanged.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            playerState.value = 1
        }
    }

    fun showRootedAlert() {
        // Uses the root tag, so closing this dialog reaches the onPlayStarted call in
        // onAlertDialogEvent.
        playerView?.showAlertDialog(ROOT_ALERT_DIALOG_TAG, R.string.rooted_not_permitted, R.id.alert_button_cancel, R.string.ok, R.id.alert_button_faq_rooted, R.string.more_info)
    }
}
