/*
 * Runs the on-demand video player screen. loadVideo reads the video player entry from a page
 * layout and sorts its embedded media into a show, news or sports video. It then labels the view
 * and hands it the Brightcove playback JSON. After that, progress ticks keep resume positions
 * saved and drive the Play, Completed and Abandon analytics events. The shared state is a lazily
 * created VideoState, the last seek and playhead positions, and the media fields set by loadVideo,
 * which calculateResumePosition, rating, contentId and trackEvent all read. loadVideo must run
 * before onVideoLoaded and the progress ticks, because those use the page, the player entry and
 * the media it stores.
 */
package nz.co.obretor.ondemand.play.ui.video

import android.content.Context
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import androidx.lifecycle.MutableLiveData
import app.ads.AdRequestBuilder
import app.util2.DateFormatter
import app.datetime.DurationParser
import app.player.CallbackRunnable
import app.player.PresenterCallbacks
import app.player.PresenterRunnable
import app.sports.format.SportsVideoFormatter
import countdown.ui.FontSpan
import countdown.ui.RoundedBackgroundSpan
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Date
import kotlin.math.max
import news.video.NewsVideoFormatter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.VideoPlayer
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.common.ui.video.VideoState
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMediator
import nz.co.obretor.ondemand.util.Throttle
import org.json.JSONObject
import text.StringUtils

/**
 * Presenter for the player view; it keeps the current media, playback flags and positions, and it
 * talks to the view only through the PresenterCallbacks it is given in attachView.
 */
class OnDemandVideoPlayerPresenter (
    onDemandApp: OnDemandApp,
    chromecastMediator: ChromecastMediator,
    assetPath: String?,
    analyticsEnabled: Boolean,
    analyticsLabel: String? = null,
    crashlytics: FirebaseCrashlytics,
    firebaseRemoteConfig: FirebaseRemoteConfig
) : BaseVideoPresenter<VideoPlayerView>(onDemandApp) {
    val analyticsEnabled: Boolean = analyticsEnabled
    val analyticsLabel: String? = analyticsLabel
    val app: OnDemandApp = onDemandApp
    val mediator: ChromecastMediator = chromecastMediator
    val assetPath: String? = assetPath
    val crashlytics: FirebaseCrashlytics = crashlytics
    val remoteConfig: FirebaseRemoteConfig = firebaseRemoteConfig
    /**
     * Holds 1 after updatePlayerState when the app is not rooted; init sets it to 6 instead when
     * nothing is casting.
     */
    val playerState: MutableLiveData<Int> = MutableLiveData()
    var newsVideo: NewsVideo? = null
    /**
     * When non-null, this list replaces the page's analytics in analyticsBundles, even if the list
     * is empty.
     */
    var customAnalyticsBundles: List<AnalyticsBundle>? = null
    var customAnalyticsBundlesV2: List<AnalyticsBundle>? = null
    var ssaiEnabled = false
    var lastPlayheadPosition = 0
    var countdownDuration = 0
    var progressBasePosition = 0
    var videoState: VideoState? = null
    /**
     * Cleared by onVideoLoaded and set by onPlayerReleased; saveResumePosition checks its own
     * parameter of the same name instead.
     */
    var playbackPending = false
    var ended = false
    var paused = false
    /**
     * Set by onPlayerReleased to whether the player was not playing when it was released;
     * startPlaybackIfAllowed then skips playback.
     */
    var autoplayDisabled = false
    /**
     * Set only on the non-news path of loadVideo, so later loads of a show or sports video don't
     * send the bundles to the view again.
     */
    var bundlesLoaded = false
    /**
     * Makes the body of onPlayerReleased run at most once per presenter.
     */
    var released = false
    var buffering = false
    /**
     * Tracks the picture-in-picture state: true between an OpenPip event and the next ClosePip
     * event.
     */
    var pausedByUser = false
    /**
     * Time after which the next unforced progress tick saves the resume position; each save moves
     * it 5 minutes ahead.
     */
    var lastSeekTime: Date? = null
    var show: Show? = null
    var page: Page? = null
    var layout: Layout? = null
    var videoPlayer: VideoPlayer? = null
    var video: Video? = null
    var sportsVideo: SportsVideo? = null
    var view: PresenterCallbacks? = null
    var initialized: Boolean
    val playbackHelper: SegmentPlaybackHelper =
        SegmentPlaybackHelper()
    /**
     * Milliseconds; init starts both at -1, and calculateResumePosition clamps them with max(...,
     * 0), so -1 means no position.
     */
    var lastSeekPosition: Int
    var lastPosition: Int
    val resetPlayerAction: () -> Unit
    /**
     * A single Throttle built with 500L is shared by every scrub callback.
     */
    val scrubThrottle: Throttle?

    val analyticsBundles: List<AnalyticsBundle>
        get() {
            // Custom bundles win; otherwise the page's analytics, or an empty list when there is
            // no page or it has none.
            var bundles = customAnalyticsBundles
            if (bundles == null) bundles = page?.analytics ?: ArrayList()
            return bundles
        }
    val analyticsBundlesV2: List<AnalyticsBundle>
        get() {
            // Same precedence as analyticsBundles, using the V2 lists.
            var bundlesV2 = customAnalyticsBundlesV2
            if (bundlesV2 == null) bundlesV2 = page?.analyticsV2 ?: ArrayList()
            return bundlesV2
        }

    /**
     * Every scrub callback goes through the same scrubThrottle, and none fires if the throttle is
     * null.
     */
    override fun onScrubManual() {
        scrubThrottle?.execute { trackEvent(AnalyticsEvent.ScrubManual) }
    }

    override fun onScrubManualEnded() {
        scrubThrottle?.execute { trackEvent(AnalyticsEvent.ScrubManualEnded) }
    }

    override fun onScrubManualStarted() {
        scrubThrottle?.execute { trackEvent(AnalyticsEvent.ScrubManualStarted) }
    }

    override fun onScrubJump() {
        scrubThrottle?.execute { trackEvent(AnalyticsEvent.ScrubJump) }
    }

    /**
     * Prefixes the rating when there is one: rating "M" and subtitle "Drama" give "M  Drama", with
     * the badge and bold spans covering index 0 up to 1.
     */
    fun buildSubtitle(subtitle: String): CharSequence {
        var subtitleText = subtitle
        val context: Context = app.applicationContext
        val rating = rating
        if (rating != null) {
            val badge =
                RoundedBackgroundSpan(
                    context,
                    R.color.Grey_47,
                    R.dimen.badge_radius,
                    R.dimen.padding_small
                )
            val boldText =
                FontSpan(context, R.style.TextAppearance_Show_Body_Bold)
            subtitleText = String.format("%s  %s", rating, subtitle)
            val ss = SpannableString(subtitleText)
            ss.setSpan(badge, 0, rating.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(boldText, 0, rating.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ss
        }
        return subtitleText
    }

    /**
     * Returns the start position in milliseconds, or 0 when no page is loaded. It prefers the last
     * seek position, then the last playhead position, then a saved position for the media kind. A
     * final check restarts any video with under a minute left.
     */
    fun calculateResumePosition(): Int {
        if (page == null) {
            return 0
        }
        // resume from last position in player
        var startPosition = max(lastSeekPosition, 0)
        if (startPosition <= 0) {
            startPosition = max(lastPosition, 0)
        }

        if (startPosition <= 0) {
            // An episode watched to the end starts over; otherwise the stored position in seconds
            // is scaled by 1000.
            if (showVideo != null && showVideo!!.preferences != null && showVideo!!.preferences!!.watchedToEnd) {
                // episode has been watched
                startPosition = 0
            } else if (showVideo != null) {
                // continue watching position
                startPosition = (showVideo!!.preferences?.lastPositionInSeconds ?: 0) * 1000
            } else if (newsVideo != null) {
                // The watched duration is parsed and scaled by 1000 to milliseconds; with no
                // record the position becomes 0.
                val watchedDuration =
                    ContentIoServiceBroker.instance
                        .getDurationWatched(newsVideo!!.id)
                startPosition = (
                    if (watchedDuration != null) DurationParser.parseDuration(
                        watchedDuration
                    ) else 0
                ) * 1000
                val duration = if (video != null) video!!.durationLong else 0L
                // Long videos, where 5% of the duration is at least 5 minutes, restart when under
                // 5 minutes remain. For example, a 2 h video is 7,200,000 ms, and 5% of that is
                // 360,000 ms, which passes the 300,000 ms bar.
                startPosition = if (duration * 0.05f >= 5 * 60 * 1000) {
                    if (duration - startPosition < 5 * 60 * 1000) {
                        0
                    } else {
                        startPosition
                    }
                } else {
                    // Short videos use a percentage instead. For a 600,000 ms video, a saved
                    // 580,000 ms is 96.7%, which is not under 95, so playback restarts at 0.
                    if (startPosition / duration.toFloat() * 100 < 95f) {
                        startPosition
                    } else {
                        0
                    }
                }
            } else if (sportsVideo != null) {
                // Same watched-duration rules as for news videos, keyed by the sports video id.
                val watchedDuration =
                    ContentIoServiceBroker.instance
                        .getDurationWatched(sportsVideo!!.id)
                startPosition = (
                    if (watchedDuration != null) DurationParser.parseDuration(
                        watchedDuration
                    ) else 0
                ) * 1000
                val duration = if (video != null) video!!.durationLong else 0L
                startPosition = if (duration * 0.05f >= 5 * 60 * 1000) {
                    if (duration - startPosition < 5 * 60 * 1000) {
                        0
                    } else {
                        startPosition
                    }
                } else {
                    if (startPosition / duration.toFloat() * 100 < 95f) {
                        startPosition
                    } else {
                        0
                    }
                }
            }
        }

        // don't resume if there is less than 1 minute left before the end
        if (video != null && video!!.durationLong > 0 && video!!.durationLong - startPosition < 60 * 1000) startPosition =
            0

        // send position of the starting point
        crashlytics.setCustomKey(KEY_RESUME_POSITION, startPosition)
        return startPosition
    }

    /**
     * First non-null of the show video id, the sports or news page link, or the player href; an
     * empty string when all are missing.
     */
    val contentId: String
        get() = showVideo?.id
            ?: sportsVideo?.page?.link
            ?: newsVideo?.page?.link
            ?: videoPlayer?.href
            ?: ""

    /** Shows the video's still image over the player when it has one. */
    fun maybeShowOverlay() {
        val stillImageUri = video?.getStringProperty("stillImageUri")
        if (!stillImageUri.isNullOrEmpty()) view?.showStillImage(stillImageUri)
    }

    /**
     * Shows a MissingVideoSourceException through the view; loadVideo uses it for each failure
     * path.
     */
    fun reportMissingSource() {
        val error = MissingVideoSourceException()
        view?.showPlaybackError(error)
    }

    override fun attachView(baseView: VideoPlayerView) {
        // The view passed in is kept as PresenterCallbacks, and view() returns that same object.
        view = baseView as PresenterCallbacks?
    }

    override fun view(): VideoPlayerView? {
        return view
    }

    /**
     * Takes the show certification, then the sports classification, then the news certification;
     * buildSubtitle puts this value in front of the subtitle.
     */
    override val rating: String?
        get() = if (showVideo != null && showVideo!!.certification != null) showVideo!!.certification else if (sportsVideo != null && sportsVideo!!.classification != null) sportsVideo!!.classification else if (newsVideo != null) newsVideo!!.certification else null

    /**
     * Stores the loaded Brightcove video. With SSAI on, it appends the ad query built from the
     * player's ad config to every source's "vmap" property, using an empty string when the builder
     * returns null.
     */
    fun onVideoLoaded(video: Video) {
        this.video = video
        if (ssaiEnabled) {
            val videoAdConfig = if (videoPlayer != null) videoPlayer!!.videoAdConfig else null
            if (videoAdConfig != null) {
                val advertising = videoAdConfig.getAdvertisingForSSAI()
                var vmapParams = AdRequestBuilder.buildAdQuery(advertising, null, null)
                if (vmapParams == null) {
                    vmapParams = ""
                }
                crashlytics.setCustomKey(KEY_VMAP, vmapParams)
                for (sourceCollection in video.sourceCollections.values) {
                    for (source in sourceCollection.sources) {
                        val properties = source.properties
                        val vmap = source.getStringProperty("vmap")
                        if (vmap != null) properties["vmap"] = vmap + vmapParams
                    }
                }
            }
        }
        // Passing started = true skips stopping and resetting the player, so a freshly loaded
        // video is only shown, unless a cast session is connected.
        if (!mediator.isConnected) applyPlayerState(this, true)
        playbackPending = false
        view?.setMuted(false)
    }

    /**
     * Visible enters picture-in-picture and sends OpenPip once; hidden sends ClosePip once and
     * leaves picture-in-picture only when the state is fullscreen.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            if (!pausedByUser) {
                trackEvent(AnalyticsEvent.OpenPip)
                pausedByUser = true
            }
            view?.hideControls()
            view?.enterPipMode()
        } else {
            if (pausedByUser) {
                trackEvent(AnalyticsEvent.ClosePip)
                pausedByUser = false
            }
            if (videoState().fullscreen) {
                view?.exitPipMode()
            }
        }
    }

    /**
     * ClosePip is sent before Abandon so an open picture-in-picture session is closed in analytics
     * first.
     */
    override fun onStop() {
        if (pausedByUser) {
            trackEvent(AnalyticsEvent.ClosePip)
            pausedByUser = false
        }
        reportAbandon()
    }

    /**
     * Created on first use with buffering on. The live flag is set from whether a resume position
     * above 0 exists at that moment, so calling this before loadVideo gives live = false because
     * no page is set yet.
     */
    override fun videoState(): VideoState {
        if (videoState == null) {
            videoState = VideoState()
            videoState!!.buffering = true
            videoState!!.live = calculateResumePosition() > 0
        }
        return videoState!!
    }

    fun onPlaybackProgress(position: Int, forced: Boolean) {
        // An unforced tick more than 2000 ms past the last seek position is ignored and becomes
        // the new seek position, so the ticks after it count again.
        if (!forced && lastSeekPosition > 0 && position - lastSeekPosition > 2000) {
            lastSeekPosition = position
            return
        }
        // Nothing is saved or tracked after the state is marked ended.
        if (videoState().ended) return

        // Save the resume position at most every 5 minutes unless forced
        val now = Date()
        // An unforced tick saves only when the 5-minute window has passed; other unforced ticks
        // just record their position, and forced ticks do neither.
        if (!forced && (lastSeekTime == null || lastSeekTime!!.before(now))) {
            lastSeekTime = DateFormatter.offsetDate(
                5 * 60,
                now
            )
            saveResumePosition(position, false, false, true)
        } else if (!forced) {
            lastSeekPosition = position
        }
        playbackHelper.setPosition(position)
        val duration = video?.duration ?: 0
        // Whole percent of video.duration; for example, 54,000 of 60,000 gives 90, and a zero
        // duration gives 0.
        val percentage =
            if (duration != 0) (position * 1.0f / duration * 100).toInt() else 0
        crashlytics.setCustomKey("position", position)
        crashlytics.setCustomKey("pct_watched", percentage)
        // The first positive tick while controlsVisible is false marks playback as started and
        // sends Play. Starting at 90% or more also sets seeking, so Completed is not sent for a
        // resume near the end.
        if (position > 0) {
            val state = videoState
            if (state != null && !state.controlsVisible) {
                if (percentage >= 90) {
                    state.seeking = true
                }
                state.controlsVisible = true
                if (!mediator.isCasting) {
                    trackEvent(AnalyticsEvent.Play)
                    crashlytics.setCustomKey(KEY_TRACKED_START, true)
                    playStarted()
                }
            }
        }
        // seeking acts as a once-only latch shared with reportAbandon, so Completed and Abandon
        // can't both be sent for one state.
        if (percentage >= 90) {
            val state = videoState
            if (state != null && !state.seeking) {
                state.seeking = true
                if (!mediator.isCasting) {
                    trackEvent(AnalyticsEvent.Completed)
                    crashlytics.setCustomKey(KEY_TRACKED_COMPLETE, true)
                }
            }
        }
        lastPosition = position
    }

    /**
     * Clears the playing and ended flags but keeps controlsVisible and seeking, so Play and
     * Completed are not sent again.
     */
    override fun reset() {
        videoState().playing = false
        videoState().ended = false
        view?.refreshControls()
    }

    override fun prepareForOffline() {
        // Posts the runnable to the app's main looper, so the work runs on the main thread.
        Handler(app.mainLooper).post(PresenterRunnable(this, 1))
    }

    override fun isReadyToPlay(): Boolean {
        // Ready only after Play has been tracked (controlsVisible), and not when ended or
        // fullscreen.
        return !videoState().ended && !videoState().fullscreen && videoState().controlsVisible
    }

    override fun onPause() {
        // Pause is tracked only while the video is playing and not yet ended.
        if (videoState().playing && !videoState().ended) trackEvent(AnalyticsEvent.Pause)
    }

    override fun onScrubDoubleTap() {
        scrubThrottle?.execute { trackEvent(AnalyticsEvent.ScrubDoubleTap) }
    }

    /**
     * Records the error code with the page id, or the show id when there is no page, then tells
     * the view and shows the missing-source error.
     */
    fun reportSourceError(errorCode: String) {
        val message = String.format(
            "Video source error=%s video=%s",
            errorCode,
            page?.pageId ?: show?.id
        )
        crashlytics.recordException(Exception(message))
        view?.onSourceError(errorCode)
        val error = MissingVideoSourceException()
        view?.showPlaybackError(error)
    }

    /**
     * The base class handles the event first; the root warning dialog then also closes the player,
     * and the base result is returned unchanged.
     */
    override fun onAlertDialogEvent(event: AlertDialogEvent): Boolean {
        val handled = super.onAlertDialogEvent(event)
        if ("TAG_ROOT_ALERT_DIALOG" == event.dialog.tag) {
            view?.close()
        }
        return handled
    }

    /**
     * The tag must match the one onAlertDialogEvent checks so that dismissing this dialog closes
     * the player.
     */
    fun showRootedDialog() {
        view?.showAlertDialog(
            "TAG_ROOT_ALERT_DIALOG",
            R.string.rooted_not_permitted,
            R.id.alert_button_cancel,
            R.string.ok,
            R.id.alert_button_faq_rooted,
            R.string.more_info
        )
    }

    fun startPlaybackIfAllowed() {
        if (!autoplayDisabled) {
            view?.startPlayback()
        }
    }

    /**
     * Sends Abandon only while playing after Play was tracked and before Completed or Abandon.
     * Setting seeking makes it fire once; the method is synchronized because onStop and
     * onPlayerReleased both call it.
     */
    @Synchronized
    fun reportAbandon() {
        if (!videoState().seeking && videoState().playing && videoState().controlsVisible) {
            videoState().seeking = true
            crashlytics.setCustomKey(KEY_ABANDON, true)
            trackEvent(AnalyticsEvent.Abandon)
        }
    }

    /**
     * The live flag is sent only with Play. The position goes out in whole seconds, and the
     * watched seconds come from playbackHelper.takeWatchedSeconds.
     */
    fun trackEvent(event: AnalyticsEvent) {
        val hasMetric = event == AnalyticsEvent.Play
        val live = if (hasMetric) videoState?.live else null
        Segment.instance.trackVideoEvent(
            event,
            playbackHelper.streamType.value,
            live,
            playbackHelper.takeWatchedSeconds(),
            analyticsBundles,
            analyticsBundlesV2,
            analyticsEnabled,
            analyticsLabel,
            true,
            true,
            playbackHelper.position / 1000,
            playbackHelper.started
        )
    }

    override fun onResume() {
        super.onResume()
        // In fullscreen, hiding and then showing the controls refreshes them after the screen
        // resumes.
        if (videoState().fullscreen) {
            view?.hideControls()
            view?.showControls()
        }
    }

    /**
     * On the first release it disables autoplay if nothing was playing, reports Abandon, stops ads
     * if the video ended, removes the pending reset callback and marks playback pending.
     */
    fun onPlayerReleased() {
        if (!released) {
            released = true
            autoplayDisabled = !videoState().playing
            view?.refreshControls()
            reportAbandon()
            if (videoState().ended) view?.stopAdPlayback()
            handler.removeCallbacks(CallbackRunnable(resetPlayerAction, 2))
            playbackPending = true
        }
    }

    /**
     * Sets up the presenter for one page. The order matters: page must be stored before the
     * Nielsen update and the bundle calls, because analyticsBundles reads it.
     */
    fun loadVideo(
             layout: Layout,
        videoPlayer: VideoPlayer?,
        page: Page?
    ) {
        this.layout = layout
        // Without a player entry only the layout is kept; the error is logged and shown, and
        // nothing else changes.
        if (videoPlayer == null) {
            val path = if (assetPath != null) assetPath else ""
            crashlytics.recordException(Exception("Video is not found in the page layout for page $path"))
            reportMissingSource()
            return
        }
        this.videoPlayer = videoPlayer
        this.page = page
        val media = videoPlayer.embeddedVideo
        if (media is ShowVideo) {
            showVideo = media
            show = media.show
            // Live show videos go to the live player and return before any labels, playback or
            // analytics bundles are set.
            if (showVideo != null && showVideo!!.isLive) {
                view?.openLivePlayer(assetPath)
                return
            }
        } else if (media is NewsVideo) {
            newsVideo = media
            if (newsVideo!!.videoType != null && StringUtils.isType(
                    newsVideo!!.videoType!!, "replay"
                )
            ) {
                // Replay news and sports videos are reported as LIVE2VOD; all others as VOD.
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
            } else {
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
            }
        } else if (media is SportsVideo) {
            sportsVideo = media
            if (sportsVideo!!.videoType != null && StringUtils.isType(
                    sportsVideo!!.videoType!!, "replay"
                )
            ) {
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVE2VOD)
            } else {
                playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
            }
        } else {
            val path = if (assetPath != null) assetPath else ""
            crashlytics.recordException(Exception("Received media item is not a ShowVideo or SportVideo for page $path"))
            reportMissingSource()
            return
        }

        NielsenTracker.getInstance().updateAnalytics(analyticsBundles)

        crashlytics.setCustomKey(KEY_ASSET_PATH, if (assetPath != null) assetPath else "")
        // SSAI is on only when the player has an ad config with SSAI params; onVideoLoaded then
        // rewrites the vmap sources.
        ssaiEnabled =
            if (videoPlayer.videoAdConfig != null && videoPlayer.videoAdConfig!!.ssaiParams != null) true else false
        if (ssaiEnabled) view?.enableSsai()
        // With no page, the labels and playback are skipped but the analytics bundles are still
        // sent.
        if (page != null) {
            val brightcove = page.findBrightcovePlaybackItem()
            val payload = brightcove?.payload
            val playbackJson = payload?.toString()
            // A page with no Brightcove playback item, or one with no payload, is logged and shown
            // as a missing source.
            if (playbackJson == null) {
                val path = if (assetPath != null) assetPath else ""
                crashlytics.recordException(Exception("No brightcovePlayback item found for the show episode $path"))
                reportMissingSource()
            } else {
                val mainText: String
                var subText: CharSequence
                // Shows use the show title and the episode's primary label; news and sports build
                // their texts through the formatters, with the rating badge added by
                // buildSubtitle.
                if (show != null) {
                    mainText = if (show!!.title != null) show!!.title!! else ""
                    subText = if (showVideo != null && showVideo!!.primaryLabel() != null) showVideo!!.primaryLabel()!! else ""
                } else if (newsVideo != null) {
                    val newsVideo = newsVideo
                    mainText = if (newsVideo != null) NewsVideoFormatter.buildHeadline(
                        newsVideo
                    ) ?: "" else ""
                    subText = buildSubtitle(newsVideo?.description ?: "")
                } else if (sportsVideo != null) {
                    val sportsVideo = sportsVideo
                    mainText = if (sportsVideo != null) SportsVideoFormatter.buildSubtitle(
                        sportsVideo
                    ) ?: "" else ""
                    subText = buildSubtitle(
                        if (sportsVideo != null) SportsVideoFormatter.getCompetitionName(
                            sportsVideo
                        ) ?: "" else ""
                    )
                } else {
                    subText = ""
                    mainText = subText
                }
                view?.setLabel(mainText, subText)
                view?.hideProgress()
                view?.loadPlayback(JSONObject(playbackJson))
            }
        }
        // News sends only the V2 bundles and never sets bundlesLoaded; other media send both lists
        // and then set the flag.
        if (media is NewsVideo) {
            val analyticsBundles = analyticsBundlesV2
            if (!bundlesLoaded) {
                view?.onAnalyticsBundles(analyticsBundles)
            }
        } else {
            val analyticsBundles = analyticsBundles
            if (!bundlesLoaded) {
                view?.onAnalyticsBundlesLoaded(analyticsBundles)
            }
            val analyticsBundlesV2 = analyticsBundlesV2
            if (!bundlesLoaded) {
                view?.onAnalyticsBundles(analyticsBundlesV2)
                bundlesLoaded = true
            }
        }
    }

    fun updatePlayerState() {
        // A rooted device leaves playerState unchanged.
        if (!app.isRooted) {
            playerState.value = 1
        }
    }

    /**
     * Acts on the presenter passed in, not on this. When not connected, it resets the player
     * unless playback has started, then shows the player and the still image. When connected, it
     * shows the play icon or the progress instead.
     */
    fun applyPlayerState(
        playerPresenter: OnDemandVideoPlayerPresenter,
        started: Boolean = false,
        showPlayIcon: Boolean = false
    ) {
        if (!playerPresenter.mediator.isConnected) {
            if (!started) {
                playerPresenter.view?.stopPlayback()
                playerPresenter.view?.hideOverlay()
                playerPresenter.view?.resetControls()
            }
            playerPresenter.view?.showPlayer()
            val stillImageUri: String? = if (playerPresenter.video != null
                && playerPresenter.video!!.getStringProperty("stillImageUri") != null
            ) playerPresenter.video!!.getStringProperty("stillImageUri") else null
            if (stillImageUri != null && stillImageUri.length > 0) playerPresenter.view?.showStillImage(
                stillImageUri
            )
        } else {
            playerPresenter.updatePlayerState()
            playerPresenter.view?.hideOverlay()
            if (showPlayIcon) {
                playerPresenter.view?.showPlayIcon()
            } else {
                playerPresenter.view?.showProgress()
            }
        }
    }

    /**
     * Saves only for a loaded video whose Play was tracked, when no cast session is connected and
     * the playbackPending argument is false.
     */
    fun saveResumePosition(
        position: Int,
        playbackPending: Boolean,
        clearAll: Boolean,
        shouldSaveOnNine: Boolean
    ) {
        if (video == null || !videoState().controlsVisible) return
        if (mediator.isConnected) {
            return
        }
        if (playbackPending) {
            return
        }

        // Skip a position that is already saved
        val savedPosition = PreferencesHelper.lastSavedPosition
        // Positions of 2000 ms or less, or equal to the last saved one, are skipped; for example,
        // 1500 ms is never stored. A saved position also becomes lastSeekPosition.
        if ((savedPosition == null || position != savedPosition) && position > 2000) {
            lastSeekPosition = position
            val href = if (videoPlayer != null) videoPlayer!!.href else null
            if (href != null) {
                PreferencesHelper.saveVideoPosition(position, href, clearAll, shouldSaveOnNine)
            }
        }
    }

    /**
     * Key names used for the Crashlytics custom keys set in this class.
     */
    companion object {
        const val DEFAULT_INDEX = 0
        private const val KEY_ABANDON = "abandon"
        private const val KEY_ASSET_PATH = "asset_path"
        private const val KEY_RESUME_POSITION = "resume_pos"
        private const val KEY_TRACKED_COMPLETE = "tracked_complete"
        private const val KEY_TRACKED_START = "tracked_start"
        private const val KEY_VMAP = "vmap_params"
    }

    init {
        initialized = true
        // -1 marks no known position yet; calculateResumePosition treats it as 0.
        lastSeekPosition = -1
        lastPosition = -1
        // Once playback has finished, reset the player to the start
        resetPlayerAction = {
            if (!videoState().ended && videoState().paused) {
                videoState().playing = false
                videoState().ended = false
                // With the initial -1 values this is true, so a reset before any progress still
                // seeks to 0 and shows the play icon.
                val hadPosition = lastPosition != 0 || lastSeekPosition != 0
                lastSeekPosition = 0
                lastPosition = 0
                val href: String? = if (videoPlayer != null) videoPlayer!!.href else null
                if (href != null && video != null) {
                    PreferencesHelper.saveVideoPosition(video!!.duration, href, false, false)
                }
                if (hadPosition) {
                    videoState().position = 0
                    lastSeekPosition = 0
                    lastPosition = 0
                    view?.seekTo(0, false)
                    view?.refreshControls()
                    applyPlayerState(this, showPlayIcon = true)
                }
                // When the base class reports the screen as stopped, onStop runs so ClosePip and
                // Abandon are sent before the player closes.
                if (stopped) {
                    onStop()
                }
                view?.close()
            }
        }
        // VOD is the default until loadVideo picks a stream type for news or sports media.
        playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.VOD)
        if (!mediator.isCasting) playerState.value =
            6 else updatePlayerState()
        // Scrub analytics events go through this Throttle built with 500L.
        scrubThrottle = Throttle(500L)
    }
}
