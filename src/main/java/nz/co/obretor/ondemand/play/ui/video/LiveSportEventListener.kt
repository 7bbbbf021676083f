/*
 * Turns Brightcove player events into updates on a shared controller, its presenter's view and
 * videoState, and the Nielsen, Crashlytics and open-measurement trackers. Each listener instance
 * handles one event kind, chosen by the integer code it is built with. The branches share flags on
 * the presenter. Code 2 sets isReloading and code 4 clears it on the first progress update. Code 5
 * sets seeking and code 7 clears it, and code 15 ignores buffer changes while either flag is set.
 * The ad branches set isAdPlaying on the video player, which codes 13 and 14 read to decide
 * whether buffering belongs to an ad.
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
import math.FloatMath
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
     * The branch depends only on eventType, fixed when the listener is built, and never on the
     * event's own type. Each instance must therefore be registered for the event its code expects.
     * Any code not listed, including negative ones, falls to the else branch at the end.
     */
    override fun processEvent(event: Event) {
        when (eventType) {
            0 -> {
                // The seekable range is copied onto the video player before the holder refreshes
                // its controls.
                val position = event.getIntegerProperty("minPosition")
                val duration = event.getIntegerProperty("maxPosition")
                controller.videoPlayer?.let {
                    it.minPosition = position
                    it.maxPosition = duration
                }
                controller.holder?.refreshControls()

                val presenter = controller.presenter
                // A duration of 0 or less skips start entirely. For example, duration 3600, live
                // false and hasStarted false calls start(); the same values with live true do not.
                if (duration > 0) {
                    val isLive = presenter.videoState().live
                    if (!isLive && (presenter.forceStart || !presenter.hasStarted)) {
                        presenter.start()
                    }
                }
            }
            1 -> {
                val presenter = controller.presenter
                presenter.view?.showControls()
                // retryTarget is written by code 20 from currentPosition when playback stops, so
                // this branch restores the position playback had stopped at.
                val position = presenter.retryTarget
                // A resume position of 0 or less means no seek. The seek is bracketed by
                // onSeek and onSeekComplete.
                if (position > 0) {
                    // This records whether playback was running, so that code 5 can resume it once
                    // the seek has been reported.
                    presenter.resumeAfterSeek = !presenter.videoState().paused
                    presenter.view?.onSeek()
                    presenter.view?.setPosition(position)
                    presenter.view?.onSeekComplete()
                }
                // Playback resumes only if the presenter reports it is ready, whether or not a
                // seek happened above.
                if (presenter.isReadyToPlay()) {
                    presenter.view?.resumePlayback()
                }
            }
            2 -> {
                val displayComponent = controller.videoPlayer?.videoView?.videoDisplay
                // The metadata listener is attached only when the display is ExoPlayer-backed;
                // other displays get none.
                if (displayComponent is ExoPlayerVideoDisplayComponent) {
                    displayComponent.setMetadataListener(controller.metadataListener)
                }

                val presenter = controller.presenter

                presenter.view?.pause()
                presenter.view?.setProgress(0)
                // The result of isReadyToPlay is not used here.
                presenter.isReadyToPlay()
                presenter.view?.onReady()

                // Reset states
                presenter.videoState().ended = false
                // While isReloading is true, code 15 ignores buffer updates and code 4 runs its
                // one-time block on the next progress event.
                presenter.videoState().isReloading = true
                // Clearing isAdPlaying stops codes 13 and 14 from sending buffering callbacks
                // meant for ads.
                controller.videoPlayer?.isAdPlaying = false
                if (presenter.forceStart || !presenter.hasStarted) {
                    presenter.start()
                }

                // Reset metrics
                presenter.playbackHelper.startPosition = -1
                // Nielsen tracking of the previous content is ended before the new load is
                // reported.
                NielsenTracker.getInstance().end()

                presenter.view?.notifyChanged()

                // These holder callbacks are replaced on every load, so only the latest set is
                // held. They pass false when the controls show or start hiding, and true once the
                // controls are hidden.
                controller.holder?.onShowCallback = {
                    controller.toggleEndLearnControls(false)
                }
                controller.holder?.onHideCallback = {
                    controller.toggleEndLearnControls(true)
                }
                controller.holder?.onHideStartCallback = {
                    controller.toggleEndLearnControls(false)
                    if (controller.isLayoutUpdatePending) {
                        // A layout change deferred through isLayoutUpdatePending is applied when
                        // the controls start to hide.
                        controller.updateLayout()
                    }
                }
            }
            3 -> {
                val presenter = controller.presenter
                // With no video player, the seek request gets position -1 and live false.
                presenter.onSeekRequested(
                    controller.videoPlayer?.updatePosition() ?: -1,
                    controller.videoPlayer?.isLive() == true
                )
            }
            4 -> {
                val presenter = controller.presenter
                val playheadPosition = controller.videoPlayer?.updatePosition() ?: -1
                // The live flag is refreshed on every progress event, not only on the first one
                // after a load.
                presenter.videoState().live = controller.videoPlayer?.isLive() == true
                // isReloading is cleared before the rest of the block, so this runs once per load.
                // Event 2 sets it back to true.
                if (presenter.videoState().isReloading) {
                    presenter.videoState().isReloading = false
                    presenter.view?.hideLoading()
                    if (!presenter.videoState().ended) {
                        // The Nielsen update is skipped once code 10 has marked the video ended;
                        // null bundles become an empty list.
                        NielsenTracker.getInstance().updateAnalytics(presenter.analyticsBundles.orEmpty())
                    }
                    // -1 means no playhead was available, so currentPosition is used instead.
                    presenter.reportProgress(
                        if (playheadPosition == -1) presenter.currentPosition else playheadPosition,
                        false
                    )
                    presenter.view?.notifyChanged()
                }
            }
            5 -> {
                val presenter = controller.presenter
                // The position comes from the event itself, not from the player, and is reported
                // before the view is told the seek is complete.
                val position = event.getIntegerProperty("playheadPosition")

                presenter.view?.onSeek()

                presenter.reportProgress(
                    position,
                    false
                )

                // Set before onSeekComplete and cleared by event 7. Until then, event
                // 15 does not treat buffer changes as a seek.
                presenter.videoState().seeking = true
                presenter.view?.onSeekComplete()
                // The view receives onSeek, then onSeekComplete, then onSeek again, in that order.
                presenter.view?.onSeek()

                if (presenter.resumeAfterSeek) {
                    // The flag is cleared before resuming, so a resume requested by code 1 happens
                    // for one seek only.
                    presenter.resumeAfterSeek = false
                    presenter.view?.resumePlayback()
                }

                presenter.view?.notifyChanged()
            }
            6 -> {
                val presenter = controller.presenter
                // A missing video player counts as controls being enabled.
                if (!(controller.videoPlayer?.controllerDisabled == true)) {
                    presenter.view?.showControls()
                }
            }
            7 -> {
                val presenter = controller.presenter
                // Elapsed playback is flushed when a seek completes; code 22 does the same at ad
                // start.
                presenter.playbackHelper.flushElapsed()
                presenter.videoState().seeking = false
            }
            8 -> {
                val presenter = controller.presenter
                // Codes 8 and 9 set isSwitchingEpisode, and code 13 clears it on the next
                // buffering event instead of stopping the view.
                presenter.isSwitchingEpisode = true
                presenter.view?.dismissSettings()
            }
            9 -> {
                val presenter = controller.presenter
                presenter.isSwitchingEpisode = true
                presenter.view?.showNextEpisode()
            }
            10 -> {
                val presenter = controller.presenter
                presenter.view?.pause()
                // ended is read by code 4, which then skips the Nielsen update, and by code 23,
                // which then skips reloading metadata; code 2 resets it.
                presenter.videoState().ended = true
                if (presenter.hidden) {
                    presenter.showEndState()
                }
                presenter.view?.onPlaybackEnded()
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val languages = event.properties["languages"] as? ArrayList<String>
                controller.presenter.playbackHelper.captionsEnabled =
                    languages?.isEmpty() == false
            }
            12 -> {
                try {
                    // A missing or non-Boolean property tracks nothing. Any exception is recorded
                    // to Crashlytics instead of leaving the listener.
                    val enabled = event.getProperty("captionsTurnedOn") as? Boolean
                    enabled?.let {
                        val presenter = controller.presenter
                        controller.trackEvent(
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
                val presenter = controller.presenter
                // The buffering key stays true in Crashlytics until code 14 sets it back to false.
                presenter.crashlytics.setCustomKey("buffering", true)

                if (controller.videoPlayer?.isAdPlaying == true) {
                    presenter.view?.onBuffering()
                }

                // The first buffering event after an episode switch only clears the flag. Every
                // other buffering event stops the view.
                if (presenter.isSwitchingEpisode) {
                    presenter.isSwitchingEpisode = false
                } else {
                    presenter.view?.stop()
                }
            }
            14 -> {
                val presenter = controller.presenter
                presenter.crashlytics.setCustomKey("buffering", false)

                if (controller.videoPlayer?.isAdPlaying == true) {
                    presenter.view?.onBufferingComplete()
                }

                // Loading is hidden whether or not an ad is playing.
                presenter.view?.hideLoading()
            }
            15 -> {
                val presenter = controller.presenter
                val buffered = event.getIntegerProperty("bufferedPosition")
                // A buffered position of 0 is ignored entirely, including hideProgress. For
                // example, with a stored 5000 and an incoming 8000, neither seeking nor reloading,
                // 8000 is stored and onSeek fires. A second 8000 only hides progress.
                if (buffered != 0) {
                    if (!presenter.videoState().seeking &&
                        !presenter.videoState().isReloading &&
                        buffered != presenter.bufferedPosition
                    ) {
                        presenter.bufferedPosition = buffered
                        presenter.view?.onSeek()
                    }

                    presenter.view?.hideProgress()
                }
            }
            16 -> {
                val presenter = controller.presenter
                val properties = event.properties

                presenter.view?.pause()

                val errorCode = properties["errorCode"]
                val error = properties["error"] as? Exception
                // A missing message becomes "Unknown message", so the "drms" check below never
                // sees null.
                val errorMessage = properties["errorMessage"] ?: "Unknown message"

                // Lower-casing with Locale.ENGLISH keeps the "drms" match stable on devices whose
                // default locale lower-cases letters differently. This path is taken at most once
                // per app, tracked by drmErrorHandled, and only when no fallbackSource exists. Every
                // other error goes to logging and the error view.
                if (errorMessage.toString().lowercase(Locale.ENGLISH).contains("drms") &&
                    presenter.app.drmErrorHandled.not() &&
                    presenter.fallbackSource == null
                ) {
                    presenter.app.drmErrorHandled = true
                    presenter.view?.onError()
                } else {
                    // The error is logged inside NetworkDiagnostics.logNetworkState. The exception
                    // is recorded only when the error property holds an Exception.
                    NetworkDiagnostics.logNetworkState(presenter.app) {
                        presenter.crashlytics.log("Player error $errorCode: $errorMessage")
                        error?.let { presenter.crashlytics.recordException(it) }
                    }

                    // When an error code is present, a missing-source error is shown. When none is
                    // present, a PlaybackException carrying the current position, the event
                    // properties and the error is posted with a delay of 5000.
                    if (errorCode != null) {
                        presenter.view?.showPlaybackError(MissingVideoSourceException())
                    } else {
                        presenter.view?.hideProgress()
                        OnDemandApp.postEventDelayed(
                            5000,
                            PlaybackException(
                                presenter.currentPosition,
                                properties,
                                error
                            )
                        )
                    }
                }
            }
            17 -> {
                // Codes 17 and 18 both only recompute the layout.
                controller.updateLayout()
            }
            18 -> {
                controller.updateLayout()
            }
            19 -> {
                controller.holder?.hideSeekControls()
                // A position of 0, which includes a missing player, counts as preroll. With
                // currentTime 60000 and duration 60500, 60 >= 60500/1000 = 60 gives POSTROLL,
                // because the integer division truncates. With currentTime 30000, 30 < 60 gives
                // MIDROLL.
                val currentTime = controller.videoPlayer?.currentPosition() ?: 0
                val position = if (currentTime == 0) {
                    OpenMeasurementPosition.PREROLL
                } else if (FloatMath.round(currentTime / 1000.0f) >= (controller.videoPlayer?.duration() ?: 0) / 1000) {
                    OpenMeasurementPosition.POSTROLL
                } else {
                    OpenMeasurementPosition.MIDROLL
                }

                val vastAd = event.properties["vastAd"] as? Ad
                if (vastAd != null &&
                    vastAd.type == Ad.Type.IN_LINE
                ) {
                    // The ad id is passed both to the verification parser and, below, to Nielsen
                    // as the ad identifier.
                    vastAd.id.let { iVerification ->
                        // Set up open measurement ad logger.
                        controller.activity?.apply {
                            // A new logger is created only when an activity exists. Otherwise
                            // startAdSession below uses whatever logger the controller already
                            // holds.
                            controller.adLogger = OpenMeasurementAdLogger(
                                this,
                                AdVerificationParser.getVerificationScripts(iVerification)
                            )
                        }

                        // Add obstructions that will be buttons or buttons' containers.
                        val friendlyObstructions =
                            mutableListOf<Pair<View, FriendlyObstructionPurpose>>()
                        // The clickable view and the seek bar are declared as video controls, and
                        // the quick-seek widgets as not visible. Views missing from the layout are
                        // skipped.
                        controller.view?.findViewById<View>(R.id.playerController_clickable_view)?.let {
                            friendlyObstructions.add(
                                Pair(
                                    it,
                                    FriendlyObstructionPurpose.VIDEO_CONTROLS
                                )
                            )
                        }
                        controller.view?.findViewById<View>(R.id.playerController_seekBar)?.let {
                            friendlyObstructions.add(
                                Pair(
                                    it,
                                    FriendlyObstructionPurpose.VIDEO_CONTROLS
                                )
                            )
                        }
                        controller.view?.findViewById<ConstraintLayout>(R.id.video_quick_seek_widgets)
                            ?.let {
                                friendlyObstructions.add(
                                    Pair(
                                        it,
                                        FriendlyObstructionPurpose.NOT_VISIBLE
                                    )
                                )
                            }

                        controller.videoPlayer?.videoView?.let {
                            // The session starts only if both the video view and a logger exist,
                            // with the roll position computed above and the duration parsed from
                            // the VAST ad.
                            controller.adLogger?.startAdSession(
                                it,
                                friendlyObstructions.toTypedArray(),
                                position,
                                AdVerificationParser.getDuration(vastAd)
                            )
                        }

                        // Nielsen track the ad.
                        NielsenTracker.getInstance().trackAdStart(position.label, iVerification)
                    }
                } else if (event.properties.containsKey("adId")) {
                    (event.properties["adId"] as? String)?.let {
                        if (it.isNotEmpty()) {
                            NielsenTracker.getInstance().trackAdStart(position.label, it)
                        }
                    }
                }
            }
            20 -> {
                val presenter = controller.presenter
                // The current position is saved so that code 1 can seek back to it when playback
                // returns.
                presenter.retryTarget = presenter.currentPosition
                val nielsenTracker = NielsenTracker.getInstance()
                val appSdk = nielsenTracker.appSdk
                // Pending metadata is cleared and the SDK stopped only when a Nielsen SDK instance
                // exists.
                if (appSdk != null) {
                    nielsenTracker.pendingMetadata = null
                    appSdk.stop()
                }
                presenter.view?.onStopped()
            }
            21 -> {
                val requestedOrientation = event.getIntegerProperty("requestedOrientation")
                // The orientation value from the event is applied unchanged to the activity, if
                // one exists.
                controller.activity?.requestedOrientation = requestedOrientation
            }
            22 -> {
                controller.holder?.hideSeekControls()
                val presenter = controller.presenter
                // The position is read before any ad state changes, so the Nielsen check below
                // uses the content position.
                val currentTime = controller.videoPlayer?.currentPosition() ?: 0

                presenter.crashlytics.setCustomKey("ad_break", true)
                presenter.view?.setProgress(0)
                controller.videoPlayer?.isAdPlaying = true
                presenter.playbackHelper.flushElapsed()
                presenter.view?.onAdStart()

                // At position 0, which is a preroll, content tracking is not stopped, since
                // nothing has been measured yet.
                if (FloatMath.round(currentTime / 1000.0f) > 0) {
                    NielsenTracker.getInstance().appSdk?.stop()
                }

                if (presenter.hidden) {
                    // Controls are hidden for the ad only when the presenter is hidden.
                    presenter.view?.hideControls()
                }
            }
            23 -> {
                val presenter = controller.presenter
                presenter.crashlytics.setCustomKey("ad_break", false)
                // This pairs with code 22, which set the ad_break key to true and isAdPlaying.
                controller.videoPlayer?.isAdPlaying = false

                // Only resume Nielsen tracking if the episode has not completed.
                if (presenter.videoState().ended.not()) {
                    val nielsenTracker = NielsenTracker.getInstance()
                    // Reloading the content metadata resumes the content measurement that code 22
                    // stopped.
                    nielsenTracker.appSdk?.loadMetadata(nielsenTracker.contentMetadata)
                }
            }
            24 -> {
                // Set ad CTA click listeners
                val vastLinear = event.getProperty("vastLinear") as? Linear
                // If any link in the chain from vastLinear to the click-through URI is missing, no
                // listener is set, and the views keep their current click listeners.
                val clickThrough = vastLinear?.videoClicks?.clickThrough?.textAsUri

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
                    controller.videoPlayer?.videoView?.setOnClickListener(clickListener)
                    controller.labelView?.setOnClickListener(clickListener)
                    controller.view?.findViewById<View>(R.id.playerController_clickable_view)?.setOnClickListener(clickListener)
                    controller.view?.setOnClickListener(clickListener)
                }
            }
            25 -> {
                // The logger is the one created in code 19; nothing happens if none exists.
                controller.adLogger?.onAdCompleted()
            }
            26, 27 -> {
                // Codes 26 and 27 share this branch. A missing or non-Int duration becomes 0 and
                // is ignored.
                val duration = event.properties["duration"] as? Int ?: 0
                if (duration > 0) {
                    controller.presenter.videoState().duration = duration

                    controller.holder?.hideSeekControls()
                }
            }
            28 -> {
                val presenter = controller.presenter
                presenter.view?.onAdEnd()
                // isAdPlaying is cleared after the view is told the ad ended, and the view is then
                // notified of the change.
                controller.videoPlayer?.isAdPlaying = false
                presenter.view?.notifyChanged()
            }
            else -> {
                val presenter = controller.presenter
                // Every unlisted code is treated as an ad starting on live content: live is set to
                // true, isAdPlaying is set, and Nielsen tracking ends.
                presenter.videoState().live = true
                presenter.view?.onAdStart()
                controller.videoPlayer?.isAdPlaying = true
                NielsenTracker.getInstance().end()
            }
        }
    }
}
