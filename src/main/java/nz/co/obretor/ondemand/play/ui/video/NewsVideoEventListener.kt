/*
 * Routes Brightcove player events into the news video player's controller and presenter. Each
 * instance is built with an integer selector that fixes which branch of processEvent it runs. That
 * branch reads the event's properties and updates the controller, its presenter and player view,
 * the Nielsen tracker, Crashlytics and the Open Measurement ad logger. Several branches
 * communicate through presenter flags: one branch sets a flag and a later one consumes it, so
 * their meaning depends on events arriving in order. Examples are isReloading (set in 4, cleared
 * in 6), resumeAfterSeek (set in 3, consumed in 7), suppressBuffering (set in 10 or 11, consumed
 * in 15) and videoState().ended (set in 24, cleared in 25).
 */
package nz.co.obretor.ondemand.play.ui.video

import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brightcove.iabparser.vast.Ad
import com.brightcove.iabparser.vast.Linear
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.iab.omid.library.tvnzconz.adsession.FriendlyObstructionPurpose
import java.util.Locale
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementPosition
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import app.util2.NetworkDiagnostics
import math.FloatMath
import app.player.AdErrorDispatcher
import app.player.AdEventDispatcher
import app.player.NewsOpenLinkListener
import ad.verification.AdVerificationParser

/**
 * The selector is fixed at construction, so one listener is registered per kind of handling. Any
 * selector outside 0 to 28 falls to the else branch, which behaves exactly like 28.
 */
class NewsVideoEventListener(val controller: NewsVideoPlayerController, val eventType: Int) : EventListener {
    /**
     * Dispatches on the constructor's eventType only; the incoming event's own type is never
     * checked, so the listener must be registered for matching events.
     */
    override fun processEvent(event: Event) {
        when (eventType) {
            0 -> {
                // Copies the seekable range into the player, then refreshes the controls so they
                // reflect it.
                val startPosition = event.getIntegerProperty("minPosition")
                val endPosition = event.getIntegerProperty("maxPosition")
                controller.brightcovePlayer?.apply {
                    minPosition = startPosition
                    maxPosition = endPosition
                }
                controller.controllerHolder?.refreshControls()

                val presenter = controller.presenter()
                // Playback is only started once the range has a positive end; with maxPosition 0
                // nothing beyond the refresh happens.
                if (endPosition > 0) {
                    // Starts only when not already playing, and either auto-start is on or the
                    // user has not paused. A user pause without auto-start therefore keeps the
                    // video stopped.
                    if (!presenter.videoState().playing && (presenter.autoStart || !presenter.pausedByUser)) {
                        presenter.startPlayback()
                    }
                }
            }
            1 -> {
                // Resets the presenter and ad state and re-enables the controls. The error is only
                // recorded when the property really is a Throwable; any other value is ignored.
                controller.presenter().reset()
                controller.clearAdState()
                controller.controllerHolder?.setControllerEnabled(true)

                val error = event.properties["error"]
                if (error is Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
            }
            2 -> {
                // A missing or differently typed adsManager property leaves the controller
                // unchanged and registers no listeners.
                val adsManager = event.properties["adsManager"] as? AdsManager
                adsManager?.let { adsManager ->
                    controller.adsManager = adsManager

                    // Both the error and event dispatchers receive the controller and selector 2,
                    // so IMA callbacks flow back into the controller.
                    adsManager.addAdErrorListener(AdErrorDispatcher(controller, 2))
                    controller.adsManager?.addAdEventListener(AdEventDispatcher(controller, 2))
                }
            }
            3 -> {
                val presenter = controller.presenter()
                presenter.playerView?.refreshControls()

                // A positive lastPosition, saved by branch 22, is replayed as a full seek
                // sequence: onSeek, setSkipState, then onSeekComplete.
                val subLiveOver = presenter.lastPosition
                if (subLiveOver > 0) {
                    // Remembers whether the video was buffered so branch 7 knows whether to resume
                    // once the seek settles.
                    presenter.resumeAfterSeek = presenter.videoState().isBuffered
                    presenter.playerView?.onSeek()
                    presenter.playerView?.setSkipState(subLiveOver, false)
                    presenter.playerView?.onSeekComplete()
                }

                // Live streams are resumed regardless of whether a seek was replayed.
                if (presenter.isLive) {
                    presenter.resumePlayback()
                }
            }
            4 -> {
                // Listen for metadata from the stream
                (controller.videoView?.videoDisplay as? ExoPlayerVideoDisplayComponent)?.setMetadataListener(controller.metadataListener)

                // Hides the loading and control overlays and marks the player view ready before
                // any playback state changes.
                val presenter = controller.presenter()
                presenter.playerView?.hideLoading()
                presenter.playerView?.hideControls()
                presenter.isLive

                presenter.playerView?.onReady()

                // Sets isReloading so that the first progress event (branch 6) hides loading,
                // resumes Nielsen and pushes the position. It also clears isFinished and ended
                // left over from a previous run.
                presenter.isFinished = false
                presenter.videoState().isReloading = true
                presenter.videoState().ended = false

                // Uses the same auto-start rule as branch 0, minus the playing check.
                if (presenter.autoStart ||
                        !presenter.pausedByUser) {
                    presenter.startPlayback()
                }

                // Clears the start position to -1 once playback has been requested.
                presenter.playbackHelper.startPosition = -1
                NielsenTracker.getInstance().end()

                presenter.playerView?.refreshControls()

                // Installs the show, hide and hide-start callbacks on every pass, replacing
                // whatever was set before.
                controller.apply {
                    controllerHolder?.apply {
                        onShowCallback = { controller.onControlsShown() }
                        onHideCallback = { controller.onControlsHidden() }
                        onHideStartCallback = { controller.onControlsHideStarted() }
                    }
                }
            }
            5 -> {
                val presenter = controller.presenter()
                // Uses -1 as the position when there is no player; isPlaying counts as false in
                // that case.
                val playerPosition = controller.brightcovePlayer?.currentPosition() ?: -1

                presenter.updateLive(playerPosition, controller.brightcovePlayer?.isPlaying() == true)
            }
            6 -> {
                val presenter = controller.presenter()

                // Falls back to -1 when the player is absent, which the progress call below treats
                // as unknown.
                val playerPosition = controller.brightcovePlayer?.currentPosition() ?: -1
                val playing = controller.brightcovePlayer?.isPlaying() == true

                presenter.videoState().playing = playing
                // Only the first progress event after a reload does the extra work here; later
                // ones just update the playing flag.
                if (presenter.videoState().isReloading) {
                    presenter.videoState().isReloading = false
                    presenter.playerView?.hideLoading()

                    // Nielsen is only resumed while the video has not reached its end card
                    // (isFinished is set in branch 12).
                    if (!presenter.isFinished) {
                        NielsenTracker.getInstance().resume()
                    }

                    // Position -1 means the player was unavailable, so the presenter's own
                    // currentPosition is reported instead.
                    presenter.onPlayProgress(if (playerPosition == -1) presenter.currentPosition else playerPosition, false)

                    presenter.playerView?.refreshControls()
                }
            }
            7 -> {
                val presenter = controller.presenter()
                // Reports the settled playhead as progress and saves it as the resume position,
                // then clears isBuffered.
                val playhead = event.getIntegerProperty("playheadPosition")

                presenter.playerView?.onSeekComplete()

                presenter.onPlayProgress(playhead, false)

                presenter.videoState().isBuffered = false

                presenter.saveResumePosition(playhead, false, true, false)

                presenter.playerView?.refreshControls()

                // resumeAfterSeek is one-shot: it is cleared before resuming so a later seek does
                // not resume again.
                if (presenter.resumeAfterSeek) {
                    presenter.resumeAfterSeek = false

                    presenter.resumePlayback()
                }
                presenter.playerView?.refreshControls()
            }
            8 -> {
                val presenter = controller.presenter()
                // Controls are not refreshed during an ad; a missing player counts as not in an
                // ad.
                if (controller.brightcovePlayer?.isInAd != true) {
                    presenter.playerView?.refreshControls()
                }
            }
            9 -> {
                val presenter = controller.presenter()
                // Flushes elapsed playback time and marks the video buffered, which branches 3 and
                // 17 read.
                presenter.playbackHelper.flushElapsed()
                presenter.videoState().isBuffered = true
            }
            10 -> {
                val presenter = controller.presenter()
                // Arms suppressBuffering so the next buffering event (branch 15) skips the loading
                // spinner that playback start would otherwise cause.
                presenter.suppressBuffering = true
                presenter.playerView?.onPlayStarted()
            }
            11 -> {
                val presenter = controller.presenter()
                // Same one-shot suppression as branch 10, applied when playback pauses.
                presenter.suppressBuffering = true
                presenter.playerView?.onPlaybackPaused()
            }
            12 -> {
                val presenter = controller.presenter()
                presenter.playerView?.hideLoading()

                // isFinished blocks Nielsen resuming in branch 6 and metadata reloading in branch
                // 25 until branch 4 clears it.
                presenter.isFinished = true
                if (presenter.fromSaved) {
                    presenter.restore()
                }
                presenter.playerView?.showEndCard()
            }
            13 -> {
                // Captions are enabled only for a non-empty list; a missing or non-list property
                // counts as no languages.
                val arr = event.properties["languages"] as? ArrayList<*>
                val presenter = controller.presenter()
                presenter.playbackHelper.captionsEnabled = arr != null && arr.isNotEmpty()
            }
            14 -> {
                try {
                    (event.getProperty("captionsTurnedOn") as? Boolean)?.let {
                        val presenter = controller.presenter()
                        presenter.trackEvent(
                                if (it) {
                                    AnalyticsEvent.CaptionsOn
                                } else {
                                    AnalyticsEvent.CaptionsOff
                                }
                        )
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().apply {
                        recordException(e)
                    }
                }
            }
            15 -> {
                val presenter = controller.presenter()
                // The Crashlytics key lets crash reports show whether the player was buffering;
                // branch 16 resets it.
                presenter.crashlytics.setCustomKey("buffering", true)
                // ended is true during an ad break (set in branch 24), so onBuffering is only
                // signalled then.
                if (presenter.videoState().ended) {
                    presenter.playerView?.onBuffering()
                }
                // Consumes the one-shot flag from branch 10 or 11: the first buffering event after
                // play or pause shows no spinner, and later ones do.
                if (presenter.suppressBuffering) {
                    presenter.suppressBuffering = false
                } else {
                    presenter.playerView?.showLoading()
                }
            }
            16 -> {
                val presenter = controller.presenter()
                presenter.crashlytics.setCustomKey("buffering", false)
                // Mirrors branch 15: onBufferingComplete is only signalled during an ad break, and
                // loading is always hidden.
                if (presenter.videoState().ended) {
                    presenter.playerView?.onBufferingComplete()
                }
                presenter.playerView?.hideLoading()
            }
            17 -> {
                val presenter = controller.presenter()
                val bufferedPosition = event.getIntegerProperty("bufferedPosition")
                // A buffered position of 0 is ignored entirely.
                if (bufferedPosition != 0) {
                    // The stored value only changes while buffered, not reloading, and actually
                    // different. For example, a stored 30000 and an incoming 30000 leave it as is.
                    if (presenter.videoState().isBuffered &&
                            !presenter.videoState().isReloading &&
                            bufferedPosition != presenter.bufferedPosition) {
                        presenter.bufferedPosition = bufferedPosition
                        presenter.playerView?.refreshControls()
                    }
                    presenter.playerView?.refreshControls()
                }
            }
            18 -> {
                val presenter = controller.presenter()
                val properties = event.properties
                presenter.playerView?.hideLoading()

                val errorCode = properties["errorCode"]
                val error = properties["error"] as? Exception
                val message = properties["errorMessage"] ?: "Unknown message"
                // The message defaults to "Unknown message" and is lowercased with the English
                // locale before searching for "drms", so the match does not depend on the device
                // locale.
                val isDrmError = message.toString().lowercase(Locale.ENGLISH).contains("drms")

                val app = presenter.onDemandApp
                // A DRM error is retried once before it is reported
                if (isDrmError && !app.drmErrorHandled && presenter.fallbackSource == null) {
                    // The flag is set before rebuilding the player view, so a second DRM error
                    // goes down the reporting path. No retry happens once a fallback source
                    // exists.
                    app.drmErrorHandled = true
                    NewsVideoPlayerPresenter.updatePlayerView(presenter, retry = true)
                } else {
                    // The log line and exception are recorded inside the network diagnostics
                    // callback.
                    NetworkDiagnostics.logNetworkState(app) {
                        presenter.crashlytics.log("Player error $errorCode: $message")
                        error?.let { presenter.crashlytics.recordException(it) }
                    }
                    // An error code shows a missing-source error to the user. Without one, the
                    // controls are refreshed and a PlaybackException with the position and
                    // properties is posted after 5000 ms.
                    if (errorCode != null) {
                        presenter.playerView?.showError(MissingVideoSourceException())
                    } else {
                        presenter.playerView?.refreshControls()
                        OnDemandApp.postEventDelayed(5000, PlaybackException(presenter.currentPosition, properties, error))
                    }
                }
            }
            19 -> {
                // Clears the controller's ad state so that later events see no ad in progress.
                controller.clearAdState()
            }
            20 -> {
                // Performs the same ad state reset as branch 19.
                controller.clearAdState()
            }
            21 -> {
                // Classifies the ad break for Open Measurement and Nielsen from the content
                // position. A missing player yields position 0 and thus PREROLL.
                controller.controllerHolder?.hideSeekControls()
                val properties = event.properties
                val contentPosition = controller.brightcovePlayer?.currentPosition() ?: 0
                val position = when {
                    /* If the ad started with playhead position of 0, then the ad must have started at the beginning of the content */
                    contentPosition == 0 -> {
                        OpenMeasurementPosition.PREROLL
                    }
                    else -> {
                        // Played seconds are rounded, while duration seconds use integer division.
                        // For example, at 60000 ms of a 60000 ms video, 60 >= 60 gives POSTROLL;
                        // at 30000 ms, 30 < 60 gives MIDROLL.
                        val currentContentSecondsPlayed = FloatMath.round(contentPosition / 1000.0f)
                        val contentDurationSeconds = (controller.brightcovePlayer?.duration() ?: 0) / 1000
                        if (currentContentSecondsPlayed >= contentDurationSeconds) {
                            /* Postroll must start after all of the content has been played, therefore the current content
                              playhead has to equal the duration of the content */
                            OpenMeasurementPosition.POSTROLL
                        } else {
                            /*  Anything else is a result of breaks played during the content */
                            OpenMeasurementPosition.MIDROLL
                        }
                    }
                }

                val linear = properties["vastAd"] as? Ad
                // Only in-line ads are tracked with their verifications
                if (linear != null && linear.type == Ad.Type.IN_LINE) {
                    val id = linear.id
                    // Without an activity no new logger is created here.
                    val activity = controller.activity
                    if (activity != null) {
                        val scripts = AdVerificationParser.getVerificationScripts(id)
                        controller.adLogger = OpenMeasurementAdLogger(activity, scripts)
                    }

                    // Collects the views to declare as friendly obstructions: the controls and
                    // seek views as video controls, and the quick-seek widgets as not visible.
                    // Each is added only when present.
                    val adList = mutableListOf<Pair<View, FriendlyObstructionPurpose>>()
                    controller.controlsView?.let { adList.add(Pair(it, FriendlyObstructionPurpose.VIDEO_CONTROLS)) }
                    controller.seekView?.let { adList.add(Pair(it, FriendlyObstructionPurpose.VIDEO_CONTROLS)) }
                    controller.view?.findViewById<ConstraintLayout>(R.id.video_quick_seek_widgets)?.let {
                        adList.add(Pair(it, FriendlyObstructionPurpose.NOT_VISIBLE))
                    }

                    // Starts the measurement session on the video view with the break position and
                    // the duration read from the VAST ad.
                    controller.videoView?.let { exoView ->
                        controller.adLogger?.startAdSession(exoView, adList.toTypedArray(), position, AdVerificationParser.getDuration(linear))
                    }
                    NielsenTracker.getInstance().trackAdStart(position.label, id)
                } else if (properties.containsKey("adId")) {
                    val adId = properties["adId"] as? String
                    if (adId != null && adId.isNotEmpty()) {
                        NielsenTracker.getInstance().trackAdStart(position.label, adId)
                    }
                }
            }
            22 -> {
                val presenter = controller.presenter()
                // Saves the current position so branch 3 can later replay a seek to it.
                presenter.lastPosition = presenter.currentPosition
                val tracker = NielsenTracker.getInstance()
                val appSdk = tracker.appSdk
                // Stops the Nielsen SDK and drops pending metadata, but only when the SDK instance
                // exists.
                if (appSdk != null) {
                    tracker.pendingMetadata = null
                    appSdk.stop()
                }
                presenter.playerView?.onPlaybackComplete()
            }
            23 -> {
                // Applies the orientation requested in the event to the activity, if there is one.
                val orientation = event.getIntegerProperty("requestedOrientation")
                controller.activity?.requestedOrientation = orientation
            }
            24 -> {
                controller.controllerHolder?.hideSeekControls()
                val presenter = controller.presenter()
                // Marks an ad break: hides the controls, sets ended, flushes elapsed time and
                // notifies the view. A missing player counts as position 0.
                val position = controller.brightcovePlayer?.currentPosition() ?: 0
                presenter.crashlytics.setCustomKey("ad_break", true)

                presenter.playerView?.hideControls()

                presenter.videoState().ended = true
                presenter.playbackHelper.flushElapsed()

                presenter.playerView?.onAdStart()

                // Nielsen content measurement is only stopped when the content position rounds
                // above zero seconds; a break at position 0 leaves it running.
                if (FloatMath.round(position / 1_000f) > 0) {
                    NielsenTracker.getInstance().appSdk?.stop()
                }
                // The ad overlay is shown only when the presenter was restored from a saved state.
                if (presenter.fromSaved) {
                    presenter.playerView?.showAdOverlay()
                }
            }
            25 -> {
                val presenter = controller.presenter()
                presenter.crashlytics.setCustomKey("ad_break", false)

                // Ends the ad break and reloads Nielsen content metadata, unless the video has
                // already finished.
                presenter.videoState().ended = false
                if (!presenter.isFinished) {
                    with(NielsenTracker.getInstance()) {
                        appSdk?.loadMetadata(contentMetadata)
                    }
                }
            }
            26 -> {
                val vast = event.getProperty("vastLinear") as? Linear
                // Reads the click-through URI from the linear creative; any missing link in the
                // chain leaves the click views untouched.
                val clicks = vast?.videoClicks?.clickThrough?.textAsUri

                clicks?.apply {
                    // One listener is built from the re-parsed URI and shared by all four click
                    // views.
                    val clickThroughUrl = Uri.parse(clicks.toString())
                    val onClickListener = NewsOpenLinkListener(clickThroughUrl, controller)
                    controller.clickView1?.setOnClickListener(onClickListener)
                    controller.clickView2?.setOnClickListener(onClickListener)
                    controller.clickView3?.setOnClickListener(onClickListener)
                    controller.clickView4?.setOnClickListener(onClickListener)
                }
            }
            27 -> {
                // Tells the Open Measurement logger the ad completed, if a logger exists.
                controller.adLogger?.onAdCompleted()
            }
            28 -> {
                // A missing or non-Int duration becomes 0 and is ignored. A positive value is
                // stored and the seek controls are hidden.
                val length = event.properties["duration"] as? Int ?: 0
                if (length > 0) {
                    controller.presenter().apply {
                        videoState().duration = length
                    }
                    controller.controllerHolder?.hideSeekControls()
                }
            }
            else -> {
                // Any selector not matched above gets the same duration handling as branch 28.
                val duration = event.properties["duration"] as? Int ?: 0
                if (duration > 0) {
                    controller.presenter().apply {
                        videoState().duration = duration
                    }
                    controller.controllerHolder?.hideSeekControls()
                }
            }
        }
    }
}
