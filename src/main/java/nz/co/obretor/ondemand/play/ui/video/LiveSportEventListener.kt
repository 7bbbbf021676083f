package nz.co.obretor.ondemand.play.ui.video

import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brightcove.iabparser.vast.Ad
import com.brightcove.iabparser.vast.Linear
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.iab.omid.library.tvnzconz.adsession.FriendlyObstructionPurpose
import app.util2.NetworkDiagnostics
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementPosition
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import app.player.LiveSportOpenLinkListener
import v1.FloatMath
import ad.verification.AdVerificationParser
import java.util.ArrayList
import java.util.Locale

/**
 * Handles one kind of player event for the live sport player, selected by [eventType].
 */
class LiveSportEventListener(
    val controller: LiveSportVideoPlayerController,
    val eventType: Int
) : EventListener {
    /**
     * Each branch handles the event type fixed at construction. Any value outside 0 to 28,
     * negative ones included, falls through to else.
     */
    override fun processEvent(event: Event) {
        when (eventType) {
            0 -> {
                val position = event.getIntegerProperty("minPosition")
                val duration = event.getIntegerProperty("maxPosition")
                controller.videoPlayer?.let {
                    it.minPosition = position
                    it.maxPosition = duration
                }
                controller.controlsHolder?.refreshControls()

                val presenter = controller.presenter()
                // The player starts only once a positive max position is known. It is not started
                // for live streams, or when it has already started unless forceStart is set.
                if (duration > 0) {
                    val isLive = presenter.playbackState().isLive
                    if (!isLive && (presenter.forceStart || !presenter.hasStarted)) {
                        presenter.start()
                    }
                }
            }
            1 -> {
                val presenter = controller.presenter()
                presenter.view?.showPlaybackControls()
                val position = presenter.resumePosition()
                // A resume position of 0 or less means no seek. The seek is bracketed by
                // prepareSeek and completeSeek.
                if (position > 0) {
                    // Records whether playback was running before this seek. Event 5 consumes the
                    // flag once and resumes only if it was true.
                    presenter.resumeAfterSeek = !presenter.isPaused
                    presenter.view?.prepareSeek()
                    presenter.view?.seekTo(position, false)
                    presenter.view?.completeSeek()
                }
                if (presenter.isPlaybackReady()) {
                    presenter.resume()
                }
            }
            2 -> {
                val displayComponent = controller.videoView?.videoDisplay
                if (displayComponent is ExoPlayerVideoDisplayComponent) {
                    displayComponent.setMetadataListener(controller.metadataListener)
                }

                val presenter = controller.presenter()

                presenter.view?.pause()
                presenter.view?.resetProgress()
                presenter.isPlaybackReady()
                presenter.view?.onVideoLoaded()

                // Reset states
                presenter.playbackState().isCompleted = false
                // Re-arms the first-play handling in event 4 for the newly loaded video.
                presenter.playbackState().isFirstPlay = true
                presenter.playbackState().isAdPlaying = false
                if (presenter.forceStart || !presenter.hasStarted) {
                    presenter.start()
                }

                // Reset metrics
                presenter.metrics.lastPosition = -1
                NielsenTracker.getInstance().endSession()

                presenter.view?.refreshState()

                // These callbacks are assigned rather than added, so each load replaces the
                // previous ones.
                controller.controlsHolder?.onShowCallback = {
                    controller.toggleEndLearnControls(false)
                }
                controller.controlsHolder?.onHideCallback = {
                    controller.toggleEndLearnControls(true)
                }
                controller.controlsHolder?.onHideStartCallback = {
                    controller.toggleEndLearnControls(false)
                    if (controller.isLayoutUpdatePending) {
                        controller.updateLayout()
                    }
                }
            }
            3 -> {
                val presenter = controller.presenter()
                presenter.onSeekRequested(
                    controller.videoPlayer?.playheadPosition() ?: -1,
                    controller.videoPlayer?.isLive == true
                )
            }
            4 -> {
                val presenter = controller.presenter()
                // -1 stands for no playhead when videoPlayer is null.
                val x = controller.videoPlayer?.playheadPosition() ?: -1
                presenter.playbackState().isLive = controller.videoPlayer?.isLive == true
                // isFirstPlay is cleared before the rest of the block, so this runs once per load.
                // Event 2 sets it back to true.
                if (presenter.playbackState().isFirstPlay) {
                    presenter.playbackState().isFirstPlay = false
                    presenter.view?.pause()
                    if (!presenter.playbackState().isCompleted) {
                        NielsenTracker.getInstance().startTracking()
                    }
                    // -1 means no playhead was available, so startPosition is used instead.
                    presenter.updatePosition(
                        if (x == -1) presenter.startPosition else x,
                        controller.videoPlayer?.isLive == true,
                        isSeek = false,
                        loadTranscript = false
                    )
                    presenter.view?.refreshState()
                }
            }
            5 -> {
                val presenter = controller.presenter()
                val position = event.getIntegerProperty("playheadPosition")

                presenter.view?.onSeekStarted()

                presenter.updatePosition(
                    position,
                    duration = false,
                    isSeek = true,
                    loadTranscript = false
                )

                // Cleared before onSeekComplete and set back to true by event 7. Until then, event
                // 15 does not treat buffer changes as a seek.
                presenter.playbackState().isSeekComplete = false
                presenter.onSeekComplete(
                    position,
                    isSeekInPlayback = true
                )
                presenter.view?.onSeek()

                // Consumed once so that a later seek does not resume again by itself.
                if (presenter.resumeAfterSeek) {
                    presenter.resumeAfterSeek = false
                    presenter.resume()
                }

                presenter.view?.refreshState()
            }
            6 -> {
                val presenter = controller.presenter()
                // Controls stay hidden while they are locked.
                if (!presenter.isControlsLocked) {
                    presenter.view?.showPlaybackControls()
                }
            }
            7 -> {
                val presenter = controller.presenter()
                presenter.metrics.reset()
                presenter.playbackState().isSeekComplete = true
            }
            8 -> {
                val presenter = controller.presenter()
                presenter.isSwitchingEpisode = true
                presenter.view?.dismissSettings()
            }
            9 -> {
                val presenter = controller.presenter()
                presenter.isSwitchingEpisode = true
                presenter.view?.showNextEpisode()
            }
            10 -> {
                val presenter = controller.presenter()
                presenter.view?.pause()
                presenter.playbackState().isCompleted = true
                if (presenter.isInPictureInPicture) {
                    presenter.updatePictureInPictureActions()
                }
                presenter.view?.onPlayStarted()
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val languages = event.properties["languages"] as? ArrayList<String>
                controller.presenter().metrics.hasLanguages =
                    languages?.isEmpty() == false
            }
            12 -> {
                try {
                    // A missing or non-Boolean property sends no analytics event. Any exception is
                    // recorded and not rethrown, so the listener keeps running.
                    val enabled = event.getProperty("captionsTurnedOn") as? Boolean
                    enabled?.let {
                        val presenter = controller.presenter()
                        presenter.trackEvent(
                            when (enabled) {
                                true -> AnalyticsEvent.CaptionsOn
                                else -> AnalyticsEvent.CaptionsOff
                            }
                        )
                    }
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
            13 -> {
                val presenter = controller.presenter()
                // The buffering key is set to true here and to false by event 14, so crash reports
                // show whether buffering was in progress.
                presenter.crashlytics.setCustomKey("buffering", true)

                if (presenter.playbackState().isAdPlaying) {
                    presenter.view?.showAdBuffering()
                }

                // Set by events 8 and 9. The first buffering start after an episode switch skips
                // stop and clears the flag, and later ones stop the view.
                if (presenter.isSwitchingEpisode) {
                    presenter.isSwitchingEpisode = false
                } else {
                    presenter.view?.stop()
                }
            }
            14 -> {
                val presenter = controller.presenter()
                presenter.crashlytics.setCustomKey("buffering", false)

                if (presenter.playbackState().isAdPlaying) {
                    presenter.view?.hideAdBuffering()
                }

                presenter.view?.pause()
            }
            15 -> {
                val presenter = controller.presenter()
                val buffered = event.getIntegerProperty("bufferedPosition")
                // A buffered position of 0 is ignored entirely, with no progress refresh.
                // bufferedPosition is stored only when onSeek fires, so a repeated value does not
                // trigger onSeek again.
                if (buffered != 0) {
                    if (presenter.playbackState().isSeekComplete &&
                        !presenter.playbackState().isFirstPlay &&
                        buffered != presenter.bufferedPosition
                    ) {
                        presenter.bufferedPosition = buffered
                        presenter.view?.onSeek()
                    }

                    presenter.view?.refreshProgress()
                }
            }
            16 -> {
                val presenter = controller.presenter()
                val properties = event.properties

                presenter.view?.pause()

                val errorCode = properties["errorCode"]
                val error = properties["error"] as? Exception
                // The message falls back to "Unknown message" when the event has none.
                val errorMessage = properties["errorMessage"] ?: "Unknown message"

                // Lower-casing with Locale.ENGLISH keeps the "drms" match stable on devices whose
                // default locale lower-cases letters differently. This path is taken at most once
                // per app, tracked by drmErrorShown, and only when no fallbackSource exists. Every
                // other error goes to logging and the error view.
                if (errorMessage.toString().toLowerCase(Locale.ENGLISH).contains("drms") &&
                    presenter.app.drmErrorShown.not() &&
                    presenter.fallbackSource == null
                ) {
                    presenter.app.drmErrorShown = true
                    presenter.view?.showAds()
                } else {
                    NetworkDiagnostics.logNetworkState(presenter.app) {
                        presenter.crashlytics.log("Player error $errorCode: $errorMessage")
                        error?.let { presenter.crashlytics.recordException(it) }
                    }

                    // An error with a code is shown as a missing source. One without a code is
                    // reported with PlaybackException, which carries the start position and the
                    // raw properties.
                    if (errorCode != null) {
                        presenter.view?.showPlaybackError(MissingVideoSourceException())
                    } else {
                        presenter.view?.refreshProgress()
                        OnDemandApp.postEventDelayed(
                            5000,
                            PlaybackException(
                                presenter.startPosition,
                                properties,
                                error
                            )
                        )
                    }
                }
            }
            17 -> {
                controller.updateLayout()
            }
            18 -> {
                controller.updateLayout()
            }
            19 -> {
                controller.controlsHolder?.hideSeekControls()
                val currentTime = controller.videoPlayer?.currentPosition() ?: 0
                // A playhead of exactly 0 is PREROLL. A missing videoPlayer also reads as 0, so it
                // is PREROLL too.
                val position = if (currentTime == 0) {
                    OpenMeasurementPosition.PREROLL
                } else if (FloatMath.round(currentTime / 1000.0f) >= (controller.videoPlayer?.duration() ?: 0) / 1000) {
                    OpenMeasurementPosition.POSTROLL
                } else {
                    OpenMeasurementPosition.MIDROLL
                }

                val vastAd = event.properties["vastAd"] as? Ad
                // Only in-line VAST ads open an open-measurement session. Any other event falls
                // back to a Nielsen-only report, which needs a non-empty String adId.
                if (vastAd != null &&
                    vastAd.type == Ad.Type.IN_LINE
                ) {
                    vastAd.id.let { iVerification ->
                        // Set up open measurement ad logger.
                        controller.activity?.apply {
                            // The logger is replaced only when an activity is present.
                            controller.adLogger = OpenMeasurementAdLogger(
                                this,
                                AdVerificationParser.getVerificationScripts(iVerification)
                            )
                        }

                        // Add obstructions that will be buttons or buttons' containers.
                        val friendlyObstructions =
                            mutableListOf<Pair<View, FriendlyObstructionPurpose>>()
                        controller.controlsView?.let {
                            friendlyObstructions.add(
                                Pair(
                                    it,
                                    FriendlyObstructionPurpose.VIDEO_CONTROLS
                                )
                            )
                        }
                        controller.adControlsView?.let {
                            friendlyObstructions.add(
                                Pair(
                                    it,
                                    FriendlyObstructionPurpose.VIDEO_CONTROLS
                                )
                            )
                        }
                        // The quick-seek widgets are registered as NOT_VISIBLE, unlike the two
                        // controls views.
                        controller.view?.findViewById<ConstraintLayout>(R.id.video_quick_seek_widgets)
                            ?.let {
                                friendlyObstructions.add(
                                    Pair(
                                        it,
                                        FriendlyObstructionPurpose.NOT_VISIBLE
                                    )
                                )
                            }

                        controller.videoView?.let {
                            controller.adLogger?.startSession(
                                it,
                                friendlyObstructions.toTypedArray(),
                                position,
                                AdVerificationParser.getDuration(vastAd)
                            )
                        }

                        // Nielsen track the ad.
                        NielsenTracker.getInstance().trackAd(position.value, iVerification)
                    }
                } else if (event.properties.containsKey("adId")) {
                    (event.properties["adId"] as? String)?.let {
                        if (it.isNotEmpty()) {
                            NielsenTracker.getInstance().trackAd(position.value, it)
                        }
                    }
                }
            }
            20 -> {
                val presenter = controller.presenter()
                // The position is snapshotted before the view is told the player was released.
                presenter.previousPosition = presenter.currentPosition
                val nielsenTracker = NielsenTracker.getInstance()
                val appSdk = nielsenTracker.appSdk
                // Ad metadata is cleared and the SDK stopped only when an appSdk instance exists.
                if (appSdk != null) {
                    nielsenTracker.adMetadata = null
                    appSdk.stop()
                }
                presenter.view?.onPlayerReleased()
            }
            21 -> {
                val requestedOrientation = event.getIntegerProperty("requestedOrientation")
                controller.activity?.requestedOrientation = requestedOrientation
            }
            22 -> {
                controller.controlsHolder?.hideSeekControls()
                val presenter = controller.presenter()
                val currentTime = controller.videoPlayer?.currentPosition() ?: 0

                // The ad_break key is cleared again by event 23.
                presenter.crashlytics.setCustomKey("ad_break", true)
                presenter.view?.resetProgress()
                presenter.playbackState().isAdPlaying = true
                presenter.metrics.reset()
                presenter.view?.onAdBreakStarted(presenter.bufferedPosition)

                // Nielsen is stopped only when the break starts after the playhead rounds above 0
                // seconds, so a break at position 0 leaves it running.
                if (FloatMath.round(currentTime / 1000.0f) > 0) {
                    NielsenTracker.getInstance().appSdk?.stop()
                }

                if (presenter.isInPictureInPicture) {
                    presenter.view?.onAdBreakInPictureInPicture()
                }
            }
            23 -> {
                val presenter = controller.presenter()
                presenter.crashlytics.setCustomKey("ad_break", false)
                presenter.playbackState().isAdPlaying = false

                // Only resume Nielsen tracking if the episode has not completed.
                if (presenter.playbackState().isCompleted.not()) {
                    val nielsenTracker = NielsenTracker.getInstance()
                    nielsenTracker.appSdk?.loadMetadata(nielsenTracker.contentMetadata)
                }
            }
            24 -> {
                // Set ad CTA click listeners
                val vastLinear = event.getProperty("vastLinear") as? Linear
                val clickThrough = vastLinear?.videoClicks?.clickThrough?.textAsUri

                // Without a click-through URI, the CTA views keep whatever listeners they already
                // had.
                val adClickListener = if (clickThrough != null) {
                    val uri = Uri.parse(clickThrough.toString())
                    LiveSportOpenLinkListener(
                        uri,
                        controller
                    )
                } else {
                    null
                }

                adClickListener?.let { clickListener ->
                    controller.adCtaButton?.setOnClickListener(clickListener)
                    controller.adCtaLabel?.setOnClickListener(clickListener)
                    controller.fullscreenAdCtaButton?.setOnClickListener(clickListener)
                    controller.fullscreenAdCtaLabel?.setOnClickListener(clickListener)
                }
            }
            25 -> {
                controller.adLogger?.finishSession()
            }
            // Both event types carry their duration under the same "duration" key.
            26, 27 -> {
                // A missing, non-Int or non-positive duration leaves the duration and the seek
                // controls untouched.
                val duration = event.properties["duration"] as? Int ?: 0
                if (duration > 0) {
                    controller.presenter().updateDuration(duration)

                    controller.controlsHolder?.hideSeekControls()
                }
            }
            28 -> {
                val presenter = controller.presenter()
                presenter.view?.hideAdOverlay()
                presenter.playbackState().isAdPlaying = false
                presenter.view?.refreshState()
            }
            else -> {
                val presenter = controller.presenter()
                presenter.playbackState().isLive = true
                presenter.view?.showAdOverlay()
                presenter.playbackState().isAdPlaying = true
                NielsenTracker.getInstance().endSession()
            }
        }
    }
}
