/*
 * Drives playback of one news video: it picks live, DVR or on-demand mode, builds the stream URL
 * (adding ad parameters for dynamically inserted ads), hands it to the view with the Widevine
 * license and DRM token, and follows progress. Shared state lives in a lazily created VideoState
 * whose flags are reused: autoPlay and ended mark an ad break, controlsVisible marks that playback
 * started and Play was tracked, and seeking marks that Completed or Abandon was tracked. Position
 * reports feed resume saving through PreferencesHelper, the watched-segments helper, Crashlytics
 * keys and Segment analytics. PlaybackLoadedHandler stores the playback metadata and then calls
 * startLivePlayback or startVodPlayback, and releasePlayer ends the session once.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.datetime.DurationParser
import news.video.NewsVideoFormatter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.DynamicAdAwareVideoPlayer
import nz.co.obretor.ondemand.common.model.NewsVideoPlayer
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.PlaybackStreamingItem
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.ui.video.VideoState
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.features.ToggleController
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import app.player.CallbackRunnable
import app.player.NewsPlayerView
import app.player.NewsRunnable
import text.StringUtils
import app.util2.DateFormatter
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Date

/**
 * Takes the news video to play, whether the player was opened as live (passed on in every tracked
 * event), and an optional analytics session id; the video can be replaced after construction.
 */
class NewsVideoPlayerPresenter(
    var newsVideo: NewsVideo?,
    val isLive: Boolean,
    val sessionId: String? = null,
    val firebaseRemoteConfig: FirebaseRemoteConfig
) : BaseVideoPresenter<VideoPlayerView>(OnDemandApp.instance) {

    companion object {
        const val NO_OFFSET = 0

        /**
         * Readies the view for a load. Off cast it resets the local player unless this is a retry,
         * prepares playback and shows the Brightcove still image when the loaded video has one. On
         * cast it sets the loading state and either starts cast playback (autoPlay) or just shows
         * it.
         */
        @JvmStatic
        fun updatePlayerView(
            presenter: NewsVideoPlayerPresenter,
            retry: Boolean = false,
            autoPlay: Boolean = false
        ) {
            if (!presenter.chromecast.isConnected) {
                if (!retry) {
                    presenter.view?.showVideoView()
                    presenter.view?.hideErrors()
                    presenter.view?.resetControls()
                }
                presenter.view?.preparePlayback()
                val stillUri = presenter.brightcoveVideo?.getStringProperty("stillImageUri")
                if (!stillUri.isNullOrEmpty()) {
                    presenter.view?.showStillImage(stillUri)
                }
            } else {
                presenter.updateLoadingState()
                presenter.view?.hideErrors()
                if (autoPlay) {
                    presenter.view?.startCastPlayback()
                } else {
                    presenter.view?.showCastPlayback()
                }
            }
        }
    }

    /**
     * Playback metadata set by PlaybackLoadedHandler; its "dash" streaming entry is the only
     * source this presenter reads.
     */
    var playback: VideoPlayback? = null
    var videoPlayer: DynamicAdAwareVideoPlayer? = null
    var videoState: VideoState? = null
    val loadingState = MutableLiveData<Int>()
    val onDemandApp = OnDemandApp.instance
    val crashlytics = FirebaseCrashlytics.getInstance()
    var brightcoveVideo: Video? = null
    val chromecast = OnDemandApp.instance.chromecastMediator
    var view: NewsPlayerView? = null
    var widevineLicense: String? = null
    var firstLoad: Boolean = true
    /**
     * Passed to Segment and Nielsen; null is sent as an empty list.
     */
    var analyticsBundles: ArrayList<AnalyticsBundle>? = null
    var sessionBundles: ArrayList<Any>? = null
    var isTracked: Boolean = false
    var pauseTracked: Boolean = false
    var dvrStarted = false
    var pauseDate: Date? = null
    var isFinished = false
    var isBuffering: Boolean = false
    var autoPlayDisabled: Boolean = false
    var stopCalled = false
    var isReloading: Boolean = false
    var forceReload: Boolean = false
    var adsPending: Boolean = false
    /**
     * currentPosition, duration and adOffset describe the ad break in milliseconds: duration is
     * the break length from showAdBreak, not the content's, and adOffset is subtracted from
     * reported ad time.
     */
    var currentPosition = 0
    var duration = 0
    var adOffset = 0
    var released: Boolean = false

    val playbackHelper = SegmentPlaybackHelper()

    /**
     * Both are -1 until playback reports a position; resumePosition treats any value not above 0
     * as no position.
     */
    var lastSeekPosition = -1
    var lastPosition = -1
    /**
     * Sent URL-encoded as ads.pageUrl on dynamically inserted ad streams.
     */
    var pagePath = ""

    val playerView get() = view
    fun startPlayback() { view?.startPlayback() }
    fun resumePlayback() { view?.resumePlayback() }

    /** Playback starts by itself once the video is set, unless the player closed while paused ([autoPlayDisabled]). */
    val autoStart get() = !autoPlayDisabled
    /** The user paused the player. */
    val pausedByUser get() = videoState().paused
    /** A seek on a ready player resumes playback once it has sought. */
    var resumeAfterSeek = false
    /** The next buffering start follows a play or pause request: it shows no loading. */
    var suppressBuffering = false
    /** The last buffered position seen after a seek. */
    var bufferedPosition = 0
    /** A second source to play when the stream fails for DRM (a news video has none). */
    val fallbackSource: String? = null
    /** The video plays on from a saved position ([resumePosition]). */
    var fromSaved = false
    /** IMA's ad break (AdEventDispatcher): the ads this video waits for, an ad playing, asked to play. */
    var adBreakPending: Boolean
        get() = adsPending
        set(value) { adsPending = value }
    var adBreakActive = false
    val adPlayRequested get() = adInProgress
    /** An IMA ad plays; the content was playing as the break began. */
    var adInProgress = false
    val wasPlaying get() = videoState().playing

    /**
     * The stream type chosen here is provisional: startVodPlayback and startLivePlayback set it
     * again once playback metadata is loaded.
     */
    init {
        if (newsVideo?.videoType?.let { videoType -> StringUtils.isType(videoType, "replay") } == true) {
            playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
        } else {
            playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE)
        }
        // Off cast the loading state starts at 6; on cast updateLoadingState sets 1, or leaves it
        // unset on a rooted device.
        if (!chromecast.isCasting) {
            this.loadingState.value = 6
        } else {
            updateLoadingState()
        }
    }

    /**
     * Picks the start in ms: the last seek, else the last reported position, else a saved one (an
     * episode's preference position unless watched to the end, or a news video's stored watched
     * duration). For example a 20-minute news video watched for 1,150 s is at 95.8% and restarts
     * from 0, while a 2-hour one uses the last-5-minutes rule instead.
     */
    fun resumePosition(): Int {
        var pos = this.lastSeekPosition.takeIf { it > 0 } ?: this.lastPosition.takeIf { it > 0 } ?: 0
        if (pos == 0) {
            val episode = this.showVideo
            if (episode != null) {
                if (episode.preferences?.watchedToEnd != true) {
                    pos = (episode.preferences?.lastPositionInSeconds ?: 0) * 1000
                }
            } else {
                this.newsVideo?.let { newsVideo ->
                    val durationWatched = ContentIoServiceBroker.instance.getDurationWatched(newsVideo.id)
                    val durationSecs = if (durationWatched != null) DurationParser.parseDuration(durationWatched) else 0
                    pos = durationSecs * 1000
                    // Clear the resume position when the position is 95% of the duration or in the last 5 minutes
                    val duration =
                        newsVideo.media?.duration?.let { DurationParser.parseDuration(it) }?.times(1000L)
                            ?: 0L
                    // buffer is 5% of the duration in ms; from 300,000 ms upward (a 100-minute
                    // video) the 5-minute rule replaces the percentage. With a zero media
                    // duration, a positive position divides to infinity and is cleared.
                    val buffer = duration * 0.05f
                    val isOutOfRange =
                        if (buffer >= 300000) duration - pos < 300000 else (pos / duration.toFloat() * 100) >= 95.0f
                    if (!isOutOfRange) {
                        return@let
                    }
                    pos = 0
                }
            }
        }
        this.brightcoveVideo?.let {
            val duration = it.getDurationLong()
            // A loaded video's duration of 0 or less keeps pos; otherwise less than 60,000 ms
            // left, e.g. pos 570,000 of 600,000, restarts at 0.
            if (duration <= 0 || duration - pos >= 60 * 1000) {
                return@let
            }
            pos = 0
        }
        crashlytics.setCustomKey("resume_pos", pos)
        return pos
    }

    /**
     * The news video's page link, else the player's href, else empty.
     */
    fun pageLink(): String {
        return newsVideo?.page?.link ?: videoPlayer?.href ?: ""
    }

    /**
     * On-demand unless the dash entry's type matches "live" or, ignoring case, "timeshift"; with
     * no playback or no dash entry the answer is VOD.
     */
    fun isVod(): Boolean {
        val streamType = playback?.streaming?.get("dash")?.type
        return !(streamType != null && (StringUtils.isType(streamType, "live") || StringUtils.isTypeIgnoringCase(
            streamType, "timeshift"
        )))
    }

    /**
     * Ends the ad-break state that showAdBreak sets (autoPlay and ended both true) and hides the
     * ad overlay.
     */
    fun resetPlayerState() {
        videoState().autoPlay = false
        videoState().ended = false
        view?.refreshControls()
        this.view?.hideProgressBar()
        this.view?.hideAdOverlay()
    }

    /**
     * Enters an ad break of time ms. The autoPlay and ended flags set here make isReadyToPlay
     * false and make onPlayProgress ignore reports, and they let onResume and picture-in-picture
     * changes restore the overlay. Position 0 picks the pre-roll texts, any other position the
     * mid-roll ones.
     */
    fun showAdBreak(time: Int) {
        videoState().autoPlay = true
        videoState().ended = true
        adOffset = 0
        view?.showAdOverlay()
        view?.hideMediaControls()
        val adMessage = onDemandApp.getString(
            if (videoState().position == 0) R.string.ondemand_video_ssai_preroll_countdown else R.string.ondemand_video_ssai_midroll_countdown,
            "stream"
        )
        val tappedStr = onDemandApp.getString(
            if (videoState().position == 0) R.string.ondemand_video_ssai_preroll_tapped_countdown else R.string.ondemand_video_ssai_midroll_tapped_countdown,
            "stream"
        )
        view?.resetAdCountdown()
        view?.setAdMessage(adMessage)
        view?.setAdTappedMessage(tappedStr)
        duration = time
    }

    /**
     * Follows an ad at time ms: the Nielsen playhead gets seconds after adOffset, and with a known
     * break length the bar and countdown update. For example time 15,000 of 30,000 gives progress
     * 50 and 15 seconds left; at 29,500 integer division leaves 0, so the countdown empties and
     * the 'now' texts show.
     */
    fun updateProgress(time: Int) {
        videoState().ended = true
        view?.dismissDialog("retry_dialog_tag", true)
        view?.dismissDialog("conn_error_dialog_tag", true)
        currentPosition = time
        val pos: Int = time - adOffset
        view?.setAdPosition(pos)
        NielsenTracker.getInstance().playheadPosition = pos / 1000
        // Before showAdBreak sets a length, this keeps the division below from running on zero.
        if (duration == 0) {
            return
        }
        view?.hideMediaControls()
        val progress = (time * 100) / duration
        view?.setAdProgress(progress)

        // Countdown logic
        val secondsRemaining: Int = (duration - currentPosition) / 1000
        if (secondsRemaining > 0) {
            view?.setAdCountdown(" $secondsRemaining")
            view?.setAdTappedCountdown(" $secondsRemaining ")
        } else {
            view?.setAdCountdown("")
            view?.setAdTappedCountdown("")
            val adMessage = onDemandApp.getString(
                if (videoState().position == 0) R.string.ondemand_video_ssai_preroll_now else R.string.ondemand_video_ssai_midroll_now,
                "stream"
            )
            view?.setAdMessage(adMessage)
            val tappedStr = onDemandApp.getString(
                if (videoState().position == 0) R.string.ondemand_video_ssai_preroll_tapped_now else R.string.ondemand_video_ssai_midroll_tapped_now,
                "stream"
            )
            view?.setAdTappedMessage(tappedStr)
        }
        // One second left reads 'second'; zero shows no unit, and a negative count reads 'seconds'
        // beside an empty countdown.
        val seconds = if (secondsRemaining == 0) "" else if (secondsRemaining == 1) "second" else "seconds"
        view?.setAdCountdownUnit(seconds)
    }

    /** The playing IMA ad lasts [duration] ms: the break's countdown starts. */
    fun setAdDuration(duration: Int) = showAdBreak(duration)

    /** The playing IMA ad is at [position] ms: the countdown follows it. */
    fun setAdPosition(position: Int) = updateProgress(position)

    /** IMA couldn't fetch the break: the content plays on. */
    fun onAdBreakFetchError() {
        adBreakPending = false
        resetPlayerState()
        view?.resumePlayback()
    }

    /** The player is asked to play at [position] (-1: no player): the video's state follows it. */
    fun updateLive(position: Int, playing: Boolean) {
        if (position >= 0) videoState().position = position
        videoState().playing = playing
    }

    /** The video resumed from a saved position has played to its end: it plays from its start next time. */
    fun restore() {
        fromSaved = false
        lastSeekPosition = 0
        lastPosition = 0
    }

    /** Plays the stream again from where it was (its source set anew). */
    fun onRetry() {
        view?.hideErrors()
        // Reloads from the dash entry; setVideoSource clears the view and decides on ads again
        // first.
        setVideoSource(playback?.streaming?.get("dash"))
    }

    /** A news video has nothing after it in this player: the player closes. */
    fun onNextEpisode() {
        view?.onClose()
    }

    /**
     * Clears pending ads and the ad-break flags before marking the video complete; replay shows
     * only if the player was not released while paused.
     */
    fun finishPlayback() {
        adsPending = false
        resetPlayerState()
        view?.markComplete()
        view?.showCompleted()
        view?.onPlaybackComplete()
        showReplayIfNeeded()
    }

    /**
     * Records a non-fatal exception naming the failing player and the video id, then shows both
     * the source error and a missing-source error.
     */
    fun reportSourceError(videoPlayer: String) {
        val message = String.format(
            "Video source error=%s video=%s",
            videoPlayer,
            this.newsVideo?.id ?: this.newsVideo?.id
        )
        val exception = Exception(message)
        crashlytics.recordException(exception)
        view?.showSourceError(videoPlayer)
        view?.showError(MissingVideoSourceException())
    }

    /**
     * Handles each content position report in ms, in this order: skip large jumps after a seek,
     * ignore reports during an ad break, throttle resume saves, then update the segment helper and
     * track Play once and Completed at 90%.
     */
    fun onPlayProgress(position: Int, ended: Boolean) {
        // While not ended, a report more than 2,000 ms past the last seek is ignored and becomes
        // the new seek position. After startLivePlayback sets lastSeekPosition to Int.MAX_VALUE
        // this never triggers.
        if (!ended && lastSeekPosition > 0 && (position - lastSeekPosition) > 2000) {
            lastSeekPosition = position
            return
        }
        if (videoState().autoPlay) {
            return
        }
        if (!ended) {
            val now = Date()
            val pause = this.pauseDate
            // Inside the window set by the last save, the position is only kept as
            // lastSeekPosition; on the first report or once the window has passed, a new window
            // starts and the position is saved.
            if (pause != null && !pause.before(now)) {
                lastSeekPosition = position
            } else {
                // Save at an offset so we don't have to save to often
                pauseDate = DateFormatter.offsetDate(300, now)
                saveResumePosition(position, false, false, true)
            }
        }
        //Update helper to work out watched segments
        playbackHelper.setPosition(position)
        val duration: Int = this.brightcoveVideo?.getDuration() ?: 0
        // For example 54,000 of 60,000 ms gives 90; a missing video or a zero duration gives 0.
        val percentage = if (duration == 0) 0 else (position * 1.0f / duration * 100).toInt()

        crashlytics.setCustomKey("position", position)
        crashlytics.setCustomKey("pct_watched", percentage)
        // The first positive report marks the video started through controlsVisible, which also
        // enables saveResumePosition; Play is tracked only off cast. A first report already at 90%
        // or more sets seeking, the flag the block below checks.
        if (position > 0) {
            val state = this.videoState
            if (state != null && !state.controlsVisible) {
                if (percentage >= 90) {
                    state.seeking = true
                }
                state.controlsVisible = true
                if (!chromecast.isCasting) {
                    trackEvent(AnalyticsEvent.Play)
                    crashlytics.setCustomKey("tracked_start", true)
                    view?.refreshControls()
                }
            }
        }
        // seeking guards both Completed and Abandon, so together they are tracked at most once per
        // state.
        if (percentage >= 90) {
            val state = this.videoState
            if (state != null && !state.seeking) {
                state.seeking = true
                if (!chromecast.isCasting) {
                    trackEvent(AnalyticsEvent.Completed)
                    crashlytics.setCustomKey("tracked_complete", true)
                }
            }
        }
        lastPosition = position
    }

    /**
     * Position -1 reuses the last seek position; the save passes clearAll true.
     */
    fun seekTo(position: Int, ended: Boolean) {
        videoState().ended = ended
        view?.hideErrors()
        val pos = if (position == -1) lastSeekPosition else position
        saveResumePosition(pos, ended, true, false)
        view?.onSeekComplete()
    }

    /**
     * Leaves the loading state untouched on a rooted device.
     */
    fun updateLoadingState() {
        if (onDemandApp.isRooted) {
            return
        }
        this.loadingState.value = 1
    }

    /**
     * The tag is matched in onAlertDialogEvent, which closes the player once the dialog is
     * handled.
     */
    fun showRootedAlert() {
        view?.let { view ->
            view.showAlertDialog(
                "TAG_ROOT_ALERT_DIALOG",
                R.string.rooted_not_permitted,
                R.id.alert_button_cancel,
                R.string.ok,
                R.id.alert_button_faq_rooted,
                R.string.more_info
            )
        }
    }

    fun showReplayIfNeeded() {
        if (!autoPlayDisabled) {
            view?.showReplay()
        }
    }

    /**
     * Tracks Abandon only for a video that started, is playing and has no Completed or Abandon
     * yet; locking on the presenter keeps two callers from both tracking it.
     */
    fun abandonIfNeeded() {
        synchronized(this) {
            if (!videoState().seeking && videoState().playing &&
                videoState().controlsVisible
            ) {
                videoState().seeking = true
                crashlytics.setCustomKey("abandon", true)
                trackEvent(AnalyticsEvent.Abandon)
            }
        }
    }

    /**
     * Runs once, guarded by stopCalled. autoPlayDisabled records whether the video was paused at
     * release, which autoStart and showReplayIfNeeded read; ad playback stops during a break, and
     * the ads loader is released while ads are still pending.
     */
    fun releasePlayer() {
        if (stopCalled) {
            return
        }
        stopCalled = true
        autoPlayDisabled = !videoState().playing
        view?.stopPlayer()
        abandonIfNeeded()
        if (videoState().autoPlay) {
            view?.stopAdPlayback()
        }
        if (adsPending) {
            view?.releaseAdsLoader()
        }
        handler.removeCallbacks(CallbackRunnable(resetCallback, 1))
        released = true
    }

    /**
     * Acts only when paused outside an ad break. It stops play, forgets positions and saves the
     * video's full duration as the position for the player's href. If there had been a position,
     * it seeks the player to 0, stops it and refreshes the view for autoplay; it then runs onStop
     * when stopped is set and closes the player.
     */
    val resetCallback: () -> Unit = reset@{
        if (videoState().autoPlay || !videoState().paused) {
            return@reset
        }
        videoState().playing = false
        videoState().autoPlay = false
        val hadPosition = lastPosition != 0 || lastSeekPosition != 0
        lastSeekPosition = 0
        lastPosition = 0
        videoPlayer?.href?.let { href ->
            brightcoveVideo?.let { video ->
                val duration: Int = video.getDuration()
                PreferencesHelper.saveVideoPosition(duration, href, false, false)
            }
        }
        if (hadPosition) {
            videoState().position = 0
            lastSeekPosition = 0
            lastPosition = 0
            this.view?.seekPlayer(0, false)
            this.view?.stopPlayer()
            updatePlayerView(this, autoPlay = true)
        }
        if (stopped) {
            onStop()
        }
        this.view?.closePlayer()
    }

    /**
     * Sends one Segment event with the stream type, watched seconds from the segment helper and
     * its position in seconds. The live flag goes only with Play and reads the videoState field
     * directly, so tracking never creates the state.
     */
    fun trackEvent(event: AnalyticsEvent) {
        val isLive: Boolean? = if (event == AnalyticsEvent.Play)
            videoState?.live else
            null
        Segment.instance.trackVideoEvent(
            event,
            this@NewsVideoPlayerPresenter.playbackHelper.streamType.value,
            isLive,
            playbackHelper.takeWatchedSeconds(),
            analyticsBundles ?: ArrayList<AnalyticsBundle>(),
            sessionBundles ?: ArrayList<Any>(),
            this.isLive, sessionId, true, true,
            playbackHelper.position / 1000, playbackHelper.started
        )
    }

    /**
     * Applies the mode left by startLivePlayback (true) or startVodPlayback (false) once, then
     * clears it; null does nothing.
     */
    fun applyPendingChoice() {
        if (pendingChoice == true) {
            pendingChoice = null
            this.view?.showLiveMode()
        } else if (pendingChoice == false) {
            pendingChoice = null
            this.view?.showDvrMode()
        }
    }


    var pendingChoice: Boolean? = null

    // Saves the resume position
    fun saveResumePosition(position: Int, ended: Boolean, clearAll: Boolean, shouldSaveOnNine: Boolean) {
        // Saves only after the video is loaded and has started, off cast, before the end, and when
        // the position differs from the last one saved. Positions of 2,000 ms or less are not
        // saved; a saved position also becomes lastSeekPosition.
        val videoLoaded = this.brightcoveVideo != null
        if (!videoLoaded || !videoState().controlsVisible ||
            chromecast.isConnected
        ) {
            return
        }
        if (ended) {
            return
        }
        if (PreferencesHelper.lastSavedPosition
                ?.let { position == it } == true
        ) {
            return
        }
        if (position > 2000) {
            lastSeekPosition = position
            videoPlayer?.href?.let { href ->
                PreferencesHelper.saveVideoPosition(position, href, clearAll, shouldSaveOnNine)
            }
        }
    }

    /**
     * Segment stream type: an on-demand replay is LIVE2VOD, any other on-demand stream is DVR, and
     * a non-VOD stream is LIVESTART.
     */
    fun startVodPlayback() {
        val vod = isVod()

        if (vod) {
            if (newsVideo?.videoType?.let { type -> StringUtils.isType(type, "replay") } == true) {
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
            } else {
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.DVR)
            }
        } else {
            playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVESTART)
        }
        // 0 turns off the post-seek jump check in onPlayProgress.
        this.lastSeekPosition = 0
        this.view?.setLive(false)
        val streaming = playback?.streaming?.get("dash")
        setVideoSource(streaming)
        pendingChoice = false
        dvrStarted = true
    }

    fun startLivePlayback() {
        playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE)
        lastSeekPosition = Int.MAX_VALUE
        this.view?.setLive(true)
        val streaming: PlaybackStreamingItem? = playback?.streaming?.get("dash")
        setVideoSource(streaming)
        pendingChoice = true
    }

    /**
     * Clears the view and ad state, builds the source URL, sets the Widevine license and DRM
     * token, decides on ads, then loads; with no streaming entry the URL is empty.
     */
    fun setVideoSource(streaming: PlaybackStreamingItem?) {
        view?.clearVideo()
        view?.clearAdState()
        NielsenTracker.getInstance().updateAnalytics(analyticsBundles ?: ArrayList())
        val sourceURL = streaming?.let { streaming ->
            if (streaming.isDai != true || streaming.url == null) {
                return@let streaming.url ?: ""
            }

            // A non-DAI stream, or one without a URL, is used as is. For DAI the consumer id,
            // custom params and page URL are appended, joined with '&' if the URL already has a
            // query and '?' otherwise.
            val url = streaming.url ?: ""

            val ppid = OnDemandApp.instance.session().getProfile().consumerId
            val newsPlayer = videoPlayer as? NewsVideoPlayer
            val keys = newsPlayer?.dynamicAdIngestConfig?.encodedCustParams ?: ""
            // URLEncoder leaves '-' and '_' as they are, so the next step percent-encodes them.
            val encodedPagePath = URLEncoder.encode(pagePath, "utf-8")
            val pageUrl = encodedPagePath
                .replace("-", "%2D")
                .replace("_", "%5F")
                .replace(" ", "%20")
            val concat = if (url.contains("?")) "&" else "?"
            "$url$concat" +
                    "ads.ppid=$ppid" +
                    "&ads.custParams=$keys" +
                    "&ads.pageUrl=$pageUrl" +
                    "&aws.adSignalingEnabled=true"
        } ?: ""
        widevineLicense = playback?.encryption?.licenseServers?.get("widevine")
        val token = playback?.encryption?.drmToken

        val isDai = streaming?.isDai
        // Client-side ads are requested only on non-DAI streams that still expect ads.
        val enableSSAI = isDai != true && adsPending
        val duration =
            newsVideo?.media?.duration ?: newsVideo?.duration
        val minutes =
            (if (duration != null) DurationParser.parseDuration(duration) else 0) / 60
        val percentage = newsVideo?.let { NewsVideoFormatter.getProgressPercent(it) } ?: -1
        // Preroll needs the flag and pending ads, and then either progress under 1 with at least a
        // minute of duration, or progress of 1 or more with the flag's threshold at or below the
        // minutes. For example, threshold 10 and progress 40 allow preroll at 90 minutes but not
        // at 5; with no news video, progress is -1 and minutes 0, so there is no preroll.
        val enablePreroll =
            ToggleController.FeatureFlag.SportPreloadFlag.isEnabled &&
                    !((percentage >= 1 || minutes == 0) &&
                            (percentage < 1 || ToggleController.FeatureFlag.SportPreloadFlag.threshold > minutes)) &&
                    adsPending
        // The ad server URL gets a default size when it has none.
        var adTag: String? = if (enableSSAI || enablePreroll) {
            videoPlayer?.videoAdConfig?.adServerUrl?.let { url ->
                if (!url.contains("&sz=")) "$url&sz=640x480" else url
            }
        } else null
        // A failing ad tag or no tag clears adsPending, so the content loads without ads.
        if (adTag != null) {
            try {
                view?.setAdTagUrl(adTag)
            } catch (e: Exception) {
                // Record exception and ignore ads
                crashlytics.recordException(e)
                adsPending = false
            }
        } else {
            adsPending = false
        }

        view?.loadVideo(sourceURL, widevineLicense, token)
    }

    /**
     * Created lazily, buffering, with live set when a resume position exists. resumePosition does
     * not call videoState(), so there is no recursion.
     */
    override fun videoState(): VideoState {
        if (this.videoState == null) {
            this.videoState = VideoState().apply {
                buffering = true
                live = resumePosition() > 0
            }
        }
        return this.videoState!!
    }

    override fun view(): VideoPlayerView? {
        return this.view
    }

    override fun onAlertDialogEvent(event: AlertDialogEvent): Boolean {
        val result = super.onAlertDialogEvent(event)
        // The root-alert dialog closes the player after the base presenter handles the event; the
        // base result is returned either way.
        if ("TAG_ROOT_ALERT_DIALOG" == event.dialog.tag) {
            view?.closePlayer()
        }
        return result
    }

    override fun reset() {
        videoState().playing = false
        videoState().autoPlay = false
        view?.stopPlayer()
    }

    /**
     * The work runs later on the main thread through the app's main looper.
     */
    override fun prepareForOffline() {
        Handler(onDemandApp.mainLooper).post(NewsRunnable(this, 1))
    }

    /**
     * Ready only outside an ad break, after playback has started, and with no ads pending.
     */
    override fun isReadyToPlay(): Boolean {
        return (!videoState().autoPlay &&
                !videoState().ended &&
                videoState().controlsVisible &&
                !adsPending)
    }

    /**
     * Here pauseTracked marks an open picture-in-picture, so OpenPip and ClosePip alternate.
     */
    override fun onVisibilityChanged(inPictureInPictureMode: Boolean) {
        super.onVisibilityChanged(inPictureInPictureMode)
        if (inPictureInPictureMode) {
            if (pauseTracked == false) {
                trackEvent(AnalyticsEvent.OpenPip)
                pauseTracked = true
            }
            view?.hideAdOverlay()
            view?.hideProgressBar()
        } else {
            if (pauseTracked == true) {
                trackEvent(AnalyticsEvent.ClosePip)
                pauseTracked = false
            }
            // An ad break still on when leaving picture-in-picture gets its overlay back.
            if (videoState().ended) {
                view?.showAdOverlay()
            }
        }
    }

    /**
     * An open picture-in-picture is closed in analytics before a possible Abandon.
     */
    override fun onStop() {
        if (pauseTracked == true) {
            trackEvent(AnalyticsEvent.ClosePip)
            pauseTracked = false
        }
        abandonIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // During an ad break the overlay is rebuilt on resume.
        if (videoState().ended) {
            view?.hideAdOverlay()
            view?.refreshAdOverlay()
        }
    }

    /**
     * Any view type other than NewsPlayerView fails this cast.
     */
    override fun attachView(playerView: VideoPlayerView) {
        view = playerView as NewsPlayerView
    }

    override fun onPause() {
        // Pause is tracked only while content plays, not during an ad break.
        if (videoState().playing && !videoState().autoPlay) {
            trackEvent(AnalyticsEvent.Pause)
        }
    }

    /**
     * Each scrub callback forwards to one analytics event.
     */
    override fun onScrubDoubleTap() {
        trackEvent(AnalyticsEvent.ScrubDoubleTap)
    }

    override fun onScrubJump() {
        trackEvent(AnalyticsEvent.ScrubJump)
    }

    override fun onScrubManual() {
        trackEvent(AnalyticsEvent.ScrubManual)
    }

    override fun onScrubManualEnded() {
        trackEvent(AnalyticsEvent.ScrubManualEnded)
    }

    override fun onScrubManualStarted() {
        trackEvent(AnalyticsEvent.ScrubManualStarted)
    }


}
