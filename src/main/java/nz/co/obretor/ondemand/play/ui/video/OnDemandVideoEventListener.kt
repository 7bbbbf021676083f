/*
 * Routes Brightcove player events to the on-demand presenter, its view, Nielsen tracking and Open
 * Measurement ad sessions. Each listener is built with one integer code, and processEvent switches
 * on that code, so one instance is needed per handled code. Branches share state through presenter
 * fields, the player's isAdPlaying flag and the controller's openMeasurementLogger. Several
 * branches depend on earlier ones: the ad-start branch creates the logger that code 14 completes,
 * code 10 stores the countdown length and the progress base that code 3 reads, and codes 15 and 16
 * set a buffering flag that code 17 consumes. The else branch prepares a new video by setting
 * isReloading, which code 25 later clears.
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
import com.brightcove.player.model.CuePoint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.iab.omid.library.tvnzconz.adsession.FriendlyObstructionPurpose
import app.util3.DeviceQuirks
import app.util2.NetworkDiagnostics
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementAdLogger
import nz.co.obretor.ondemand.support.ads.openmeasurement.OpenMeasurementPosition
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import ad.verification.AdVerificationParser
import videoplayer.LinkClickListener
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Handles one kind of player event, selected by [eventCode], for [playerController].
 */
class OnDemandVideoEventListener(val playerController: OnDemandVideoPlayerController, val eventCode: Int) : EventListener {

    /**
     * One instance handles exactly one event code; several codes share presenter fields
     * (lastPlayheadPosition, progressBasePosition, countdownDuration, buffering, videoState
     * flags), so each branch relies on the others' effects. The else branch takes every code not
     * listed here.
     */
    override fun processEvent(event: Event) {
        var secondsLabel: String
        when (eventCode) {
            0 -> {
                val presenter = playerController.presenter
                // Marks the presenter as playing and the player as in an ad before the view is
                // told that the ad has started.
                presenter.videoState().playing = true
                presenter.view?.onAdStart()
                playerController.videoPlayer?.isAdPlaying = true
                // Ends the Nielsen session once the ad has started; the else branch calls end() as
                // well.
                NielsenTracker.getInstance().end()
            }

            1 -> {
                val presenter = playerController.presenter
                // A null player counts as not suspended, because null != true, so
                // onPlaybackStarted still runs.
                if (playerController.videoPlayer?.isSuspended != true) {
                    presenter.view?.onPlaybackStarted()
                }
            }

            2 -> {
                // The overlay and seek controls are hidden so the ad plays without them.
                playerController.hideOverlay()
                playerController.holder?.hideSeekControls()
                val properties = event.properties
                val positionMsec = playerController.videoPlayer?.currentPosition() ?: 0
                // Classifies the ad by playhead. 0 ms gives PREROLL. With a 60000 ms duration,
                // 59600 ms rounds to 60 s, and 60 >= 60 gives POSTROLL. 30000 ms gives 30 < 60, so
                // MIDROLL. A null player yields position 0 and therefore PREROLL.
                val adPosition = when {
                    positionMsec == 0 -> {
                        OpenMeasurementPosition.PREROLL
                    }
                    ((positionMsec / 1000f).roundToInt() >= (playerController.videoPlayer?.duration() ?: 0) / 1000) -> {
                        OpenMeasurementPosition.POSTROLL
                    }
                    else -> {
                        OpenMeasurementPosition.MIDROLL
                    }
                }
                // Only inline VAST ads get an Open Measurement session. Other ads fall through to
                // the adId check, which feeds Nielsen only.
                val vastAd = properties["vastAd"] as? Ad
                if (vastAd != null && vastAd.type == Ad.Type.IN_LINE) {
                    val creativeId = vastAd.id
                    // A new logger is built for each inline ad when an activity exists, using the
                    // verification scripts looked up by creative id. It is stored on the
                    // controller so the completion branch can reach it.
                    playerController.activity?.let {
                        playerController.openMeasurementLogger = OpenMeasurementAdLogger(
                            it,
                            AdVerificationParser.getVerificationScripts(creativeId)
                        )
                    }
                    // Friendly obstructions are the overlay views that Open Measurement should not
                    // count as blocking the video. The clickable view and seek bar are registered
                    // as controls, and the quick-seek overlay as not visible. Any view that is not
                    // found is left out.
                    val friendlyObstructions: MutableList<Pair<View, FriendlyObstructionPurpose>> = mutableListOf()
                    playerController.view?.findViewById<View>(R.id.playerController_clickable_view)?.let {
                        friendlyObstructions.add(Pair(it, FriendlyObstructionPurpose.VIDEO_CONTROLS))
                    }
                    playerController.view?.findViewById<View>(R.id.playerController_seekBar)?.let {
                        friendlyObstructions.add(Pair(it, FriendlyObstructionPurpose.VIDEO_CONTROLS))
                    }
                    playerController.view?.let {
                        val quickSeekOverlay = it.findViewById<ConstraintLayout>(R.id.video_quick_seek_widgets)
                        quickSeekOverlay?.let {
                            friendlyObstructions.add(Pair(it, FriendlyObstructionPurpose.NOT_VISIBLE))
                        }
                    }
                    // The session starts only when both a video view and a logger exist. The ad
                    // duration comes from the VAST ad.
                    playerController.videoPlayer?.videoView?.let {
                        playerController.openMeasurementLogger?.run {
                            startAdSession(it, friendlyObstructions.toTypedArray(), adPosition, AdVerificationParser.getDuration(vastAd))
                        }
                    }
                    // Nielsen receives the same position label that was used for Open Measurement,
                    // plus the creative id.
                    NielsenTracker.getInstance().trackAdStart(adPosition.label, creativeId)
                } else if (properties.containsKey("adId")) {
                    val adId = properties["adId"] as? String
                    if (adId != null && adId.isNotEmpty()) {
                        NielsenTracker.getInstance().trackAdStart(adPosition.label, adId)
                    }
                }
            }

            3 -> {
                // A missing or non-Int playhead returns early and leaves all presenter state
                // unchanged.
                val position = event.properties["progressBarPlayheadPosition"] as? Int ?: return
                val presenter = playerController.presenter

                presenter.videoState().playing = true
                // Both dialog tags are re-enabled on every progress event.
                presenter.view?.setTrackEnabled("retry_dialog_tag", true)
                presenter.view?.setTrackEnabled("conn_error_dialog_tag", true)

                // Code 4 copies this value into progressBasePosition, and the countdown below
                // reads it for seconds left.
                presenter.lastPlayheadPosition = position

                // progressBasePosition is the base set by code 4 (current lastPlayheadPosition) or
                // code 10 (0), so this is the playhead relative to that point.
                val sequence = position - presenter.progressBasePosition
                presenter.view?.setProgress(sequence)

                // Nielsen receives whole seconds, truncated; for example, 12999 ms gives 12.
                NielsenTracker.getInstance().updatePlayhead(sequence / 1000)

                // The countdown logic runs only after code 10 has stored a nonzero duration. When
                // it runs, the setProgress below overwrites the relative progress set above with a
                // percentage.
                if (presenter.countdownDuration != 0)
                {
                    presenter.view?.hideLoading()

                    // countdownDuration is the countdown length stored by code 10. For example, 3000 *
                    // 100 / 10000 = 30 percent. Integer math truncates.
                    val progress = position * 100 / presenter.countdownDuration
                    presenter.view?.setProgress(progress)
                    // With a 10000 ms countdown at playhead 7400, (10000 - 7400) / 1000 = 2. Once
                    // the playhead passes the countdown length, the result is zero or negative and
                    // the "now" messages are shown.
                    val secondsLeft = (presenter.countdownDuration - presenter.lastPlayheadPosition) / 1000
                    if (secondsLeft > 0)
                    {
                        presenter.view?.setCountdownPrefix(" $secondsLeft")
                        presenter.view?.setSecondsSuffix(" $secondsLeft ")
                    }
                    else
                    {
                        presenter.view?.setCountdownPrefix("")
                        presenter.view?.setSecondsSuffix("")
                        // adBreakType 0 selects the preroll strings and any other value selects
                        // midroll. The message uses capitalised "Movie"/"Show", and the tap
                        // message uses lowercase.
                        val message = presenter.app.getString(
                            if (presenter.videoState().adBreakType == 0) R.string.ondemand_video_ssai_preroll_now else R.string.ondemand_video_ssai_midroll_now,
                            if (presenter.show?.isMovie() == true) "Movie" else "Show"
                        )
                        presenter.view?.setCountdownMessage(message)
                        val tapMessage = presenter.app.getString(
                            if (presenter.videoState().adBreakType == 0) R.string.ondemand_video_ssai_preroll_tapped_now else R.string.ondemand_video_ssai_midroll_tapped_now,
                            if (presenter.show?.isMovie() == true) "movie" else "show"
                        )
                        presenter.view?.setCountdownTapMessage(tapMessage)
                    }
                    // 0 gives an empty label, 1 gives "second", and any other value, including
                    // negatives, gives "seconds".
                    secondsLabel = if (secondsLeft != 0) if (secondsLeft != 1) "seconds" else "second" else ""
                    presenter.view?.setSecondsLabel(secondsLabel)
                }

            }

            4 -> {
                val presenter = playerController.presenter
                // Rebases progress so later code-3 events count from here. With
                // lastPlayheadPosition 45000, a later playhead of 47000 shows 2000.
                presenter.progressBasePosition = presenter.lastPlayheadPosition
                val nielsenTracker = NielsenTracker.getInstance()
                val appSdk = nielsenTracker.appSdk
                // The Nielsen SDK is stopped only if it exists, and pending metadata is cleared at
                // the same time. The view is notified either way.
                if (appSdk != null) {
                    nielsenTracker.pendingMetadata = null
                    appSdk.stop()
                }
                presenter.view?.onNielsenStop()
            }

            5 -> {
                val presenter = playerController.presenter
                val properties = event.properties
                // Playback is paused before the error is classified.
                presenter.view?.pause()
                val errorCode = properties["errorCode"]
                val error = properties["error"] as? Exception
                val errorMessage = properties["errorMessage"] ?: "Unknown message"
                // Detects DRM errors by a case-insensitive "drms" substring. The English locale
                // keeps lowercasing independent of the device locale.
                val isDrmError = errorMessage.toString().lowercase(Locale.ENGLISH).contains("drms")
                val app = presenter.app
                // The app-level flag limits the DRM restart to the first such error while the flag
                // stays set. The L3 branch below also reads drmErrorHandled, through
                // OnDemandApp.instance.
                if (isDrmError && !app.drmErrorHandled) {
                    app.drmErrorHandled = true
                    presenter.view?.restartForDrmError()
                } else {
                    // Errors that are not DRM, or any DRM error after the first, are logged
                    // together with the current network state.
                    NetworkDiagnostics.logNetworkState(
                            app,
                            PlayerErrorLogger(errorMessage.toString(), errorCode?.toString(), presenter, error)
                    )
                    // An error with a code is retried later. One without a code hides progress and
                    // posts a PlaybackException, carrying lastSeekPosition, after 5000 ms.
                    if (errorCode != null) {
                        presenter.retryLater()
                    } else {
                        presenter.view?.hideProgress()
                        OnDemandApp.postEventDelayed(
                                5000,
                                PlaybackException(presenter.lastSeekPosition, properties, error)
                        )
                    }
                }
            }

            6 -> {
                playerController.refreshControls()
            }

            7 -> {
                playerController.refreshControls()
            }

            // Entering an ad break hides seek controls, tags Crashlytics with ad_break, flushes
            // elapsed playback time and restores the view position from lastPosition.
            8 -> {
                playerController.holder?.hideSeekControls()
                val presenter = playerController.presenter
                val pos = playerController.videoPlayer?.currentPosition() ?: 0
                presenter.crashlytics.setCustomKey("ad_break", true)
                presenter.view?.showAdOverlay()
                playerController.videoPlayer?.isAdPlaying = true
                presenter.playbackHelper.flushElapsed()
                presenter.view?.setPosition(presenter.lastPosition)
                // Nielsen is stopped only once the playhead rounds to at least 1 s. 400 ms rounds
                // to 0 and skips the stop; 500 ms rounds to 1.
                if ((pos / 1000f).roundToInt() > 0) {
                    NielsenTracker.getInstance().appSdk?.stop()
                }
                // Clears the loading indicator when playback was waiting to start.
                if (presenter.playbackPending) {
                    presenter.view?.hideLoading()
                }
            }

            9 -> {
                // The orientation requested in the event is passed straight to the activity, if
                // one is attached.
                val requestedOrientation = event.getIntegerProperty("requestedOrientation")
                playerController.activity?.requestedOrientation = requestedOrientation
            }

            10 -> {
                playerController.holder?.hideSeekControls()
                val duration = event.properties["duration"] as Int
                val presenter = playerController.presenter
                playerController.videoPlayer?.isAdPlaying = true
                presenter.videoState().playing = true
                // A zero base makes code-3 progress equal to the raw playhead during the
                // countdown.
                presenter.progressBasePosition = 0
                presenter.view?.onAdCountdownStarted()
                presenter.view?.hideLoading()
                // The countdown strings follow the same preroll/midroll and Movie/Show choice as
                // the "now" strings in code 3.
                val message = presenter.app.getString(
                    if (presenter.videoState().adBreakType == 0) R.string.ondemand_video_ssai_preroll_countdown else R.string.ondemand_video_ssai_midroll_countdown,
                    if (presenter.show?.isMovie() == true) "Movie" else "Show"
                )
                val tapMessage = presenter.app.getString(
                    if (presenter.videoState().adBreakType == 0) R.string.ondemand_video_ssai_preroll_tapped_countdown else R.string.ondemand_video_ssai_midroll_tapped_countdown,
                    if (presenter.show?.isMovie() == true) "movie" else "show"
                )
                presenter.view?.showAdCountdown()
                presenter.view?.setCountdownMessage(message)
                presenter.view?.setCountdownTapMessage(tapMessage)
                // Stored last. Code 3 uses it as the divisor for percent progress and to compute
                // seconds left.
                presenter.countdownDuration = duration
            }

            11 -> {
                val presenter = playerController.presenter
                // Clears the ad_break key and the ad flag when the break ends.
                presenter.crashlytics.setCustomKey("ad_break", false)
                playerController.videoPlayer?.isAdPlaying = false
                // Nielsen content metadata is reloaded only if the video has not ended.
                if (!presenter.videoState().ended) {
                    val nielsenTracker = NielsenTracker.getInstance()
                    nielsenTracker.appSdk?.loadMetadata(nielsenTracker.contentMetadata)
                }
            }

            12 -> {
                val presenter = playerController.presenter
                playerController.videoPlayer?.isAdPlaying = false
                presenter.videoState().playing = false
                // After the ad flag and playing state are cleared, the presenter is reset before
                // the view is told that the ad ended.
                presenter.reset()
                presenter.view?.onAdEnd()
                presenter.view?.showAds()
            }

            13 -> {
                // When the VAST linear has a click-through URI, one LinkClickListener replaces the
                // click listeners on the video view, label, clickable view and root view. Without
                // a URI, those listeners are left as they are.
                val linear = event.getProperty("vastLinear") as? Linear
                val link = linear?.videoClicks?.clickThrough?.textAsUri
                if (link != null) {
                    val linkListener = LinkClickListener(Uri.parse(link.toString()), playerController)
                    playerController.videoPlayer?.videoView?.setOnClickListener(linkListener)
                    playerController.labelView?.setOnClickListener(linkListener)
                    playerController.view?.findViewById<View>(R.id.playerController_clickable_view)?.setOnClickListener(linkListener)
                    playerController.view?.setOnClickListener(linkListener)
                }
            }

            14 -> {
                // Completes the session started in the ad-start branch; nothing happens if no
                // logger was created.
                playerController.openMeasurementLogger?.onAdCompleted()
            }

            15 -> {
                val presenter = playerController.presenter
                // Codes 15 and 16 both set buffering. Code 17 then consumes the flag instead of
                // showing the loading indicator.
                presenter.buffering = true
                presenter.view?.onBuffering()
            }

            16 -> {
                val presenter = playerController.presenter
                presenter.buffering = true
                presenter.view?.onBufferingStarted()
            }

            17 -> {
                val presenter = playerController.presenter
                presenter.crashlytics.setCustomKey("buffering", true)
                if (playerController.videoPlayer?.isAdPlaying == true) {
                    presenter.view?.onAdBufferingStarted()
                }
                // A buffering start preceded by code 15 or 16 only clears the flag. Otherwise the
                // loading indicator is shown.
                if (presenter.buffering) {
                    presenter.buffering = false
                } else {
                    presenter.view?.showLoading()
                }
            }

            18 -> {
                val presenter = playerController.presenter
                presenter.crashlytics.setCustomKey("buffering", false)
                // The ad-specific buffering callback fires only during an ad, while
                // onBufferingComplete fires every time.
                if (playerController.videoPlayer?.isAdPlaying == true) {
                    presenter.view?.onAdBufferingEnded()
                }
                presenter.view?.onBufferingComplete()
            }

            19 -> {
                val presenter = playerController.presenter
                val bufferedPosition = event.getIntegerProperty("bufferedPosition")
                // A zero buffered position returns early, so progress is not hidden either.
                if (bufferedPosition == 0)
                {
                    return
                }
                // lastPosition is updated only while the video is buffered, is not reloading, and
                // the value has changed. This makes onBufferingComplete fire once per new
                // position. Code 8 later restores the view from lastPosition.
                if (presenter.videoState().isBuffered && !presenter.videoState().isReloading && bufferedPosition != presenter.lastPosition)
                {
                    presenter.lastPosition = bufferedPosition
                    presenter.view?.onBufferingComplete()
                }
                presenter.view?.hideProgress()
            }

            20 -> {
                val languages = event.properties["languages"] as? ArrayList<*>
                // Captions count as enabled only for a non-empty language list. A null value, or a
                // value that is not an ArrayList, disables them.
                playerController.presenter.playbackHelper.captionsEnabled = languages != null && languages.isNotEmpty()
            }

            21 -> {
                val presenter = playerController.presenter
                presenter.playbackHelper.flushElapsed()
                // isBuffered gates the update in code 19 and is cleared again on each seek in code
                // 22.
                presenter.videoState().isBuffered = true
            }

            22 -> {
                val presenter = playerController.presenter
                val playheadPosition = event.getIntegerProperty("playheadPosition")
                presenter.view?.onSeek()
                // Saves the resume position at the sought playhead and marks the video as not
                // buffered until code 21 sets the flag again.
                presenter.saveResumePosition(playheadPosition, false, true, false)
                presenter.videoState().isBuffered = false
                presenter.onPlaybackProgress(playheadPosition, true)
                presenter.view?.onBufferingComplete()
                // initialized acts as a one-shot flag armed by code 28. The first seek after it is
                // set shows the overlay and clears the flag.
                if (presenter.initialized)
                {
                    presenter.initialized = false
                    presenter.maybeShowOverlay()
                }
                presenter.view?.refreshControls()
            }

            23 -> {
                // Any exception here is recorded to Crashlytics instead of being thrown. A value
                // that is not a Boolean is ignored.
                try {
                    val captionsTurnedOn = event.getProperty("captionsTurnedOn") as? Boolean
                    if (captionsTurnedOn != null) {
                        playerController.presenter
                            .trackEvent(if (captionsTurnedOn) AnalyticsEvent.CaptionsOn else AnalyticsEvent.CaptionsOff)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            24 -> {
                val presenter = playerController.presenter
                presenter.view?.onComplete()
                // ended blocks the Nielsen metadata reload in code 11 and the Nielsen resume in
                // code 25 until the else branch clears it.
                presenter.videoState().ended = true
                // The presenter's reset action runs 2500 ms after completion, via its handler.
                presenter.handler.postDelayed(presenter.resetPlayerAction, 2500L)
            }

            25 -> {
                val presenter = playerController.presenter
                // -1 signals that no position was available, and the resume save below falls back
                // to lastSeekPosition.
                val playheadPosition = playerController.videoPlayer?.updatePosition() ?: -1
                val isPlaying = playerController.videoPlayer?.isPlaying() == true
                presenter.videoState().playing = isPlaying
                // Only the first such event after the else branch set isReloading restarts
                // playback state. Later events only update playing.
                if (presenter.videoState().isReloading) {
                    presenter.videoState().isReloading = false
                    presenter.view?.onPlaybackStarted()
                    if (!presenter.videoState().ended) {
                        NielsenTracker.getInstance().resume()
                    }
                    presenter.saveResumePosition(
                        if (playheadPosition == -1) presenter.lastSeekPosition else playheadPosition,
                        isPlaying,
                        false,
                        false
                    )
                    presenter.view?.refreshControls()
                }
            }

            26 -> {
                val presenter = playerController.presenter
                presenter.view?.onAdEnd()
                playerController.videoPlayer?.isAdPlaying = false
                presenter.view?.refreshControls()
            }

            27 -> {
                // Force the L3 DRM security level when required
                if (DeviceQuirks.isGtP5210Device || OnDemandApp.instance.drmErrorHandled)
                {
                    try
                    {
                        // The DRM session manager is reachable only when the display is an
                        // ExoPlayerVideoDisplayComponent. The L3 level is set on it and also
                        // recorded in Crashlytics. Exceptions from this lookup are caught so the
                        // cue-point handling below still runs.
                        val exoPlayerDrmSessionManager = ((playerController.videoPlayer?.videoView?.videoDisplay) as? ExoPlayerVideoDisplayComponent)?.exoPlayerDrmSessionManager
                        exoPlayerDrmSessionManager?.let {
                            FirebaseCrashlytics.getInstance().setCustomKey("security_level", "L3")
                            it.setPropertyString("securityLevel", "L3")
                        }
                    }
                    catch (e: Exception)
                    {
                    }
                }
                // After the player state is applied, cue points are split by type. CODE points go
                // to the view one at a time, AD positions are collected into a single
                // setAdCuePoints call, and other types are ignored. With no video, an empty list
                // is still sent.
                playerController.presenter.apply {
                    applyPlayerState(this, true)
                    val adBreakPositions = arrayListOf<Int>()
                    video?.cuePoints?.forEach {
                        when (it.cuePointType) {
                            CuePoint.CuePointType.CODE -> {
                                view?.onCuePoint(it)
                            }
                            CuePoint.CuePointType.AD -> {
                                adBreakPositions.add(it.position)
                            }
                            else -> {}
                        }
                    }
                    view?.setAdCuePoints(adBreakPositions)
                }
            }

            28 -> {
                val presenter = playerController.presenter
                presenter.view?.onPlaybackStarted()
                // With SSAI and a positive resume position, initialized is armed unless autoplay
                // is disabled, so the next seek event shows the overlay. Ad markers and the badge
                // are also refreshed at that position.
                if (presenter.ssaiEnabled) {
                    val resumePosition = presenter.calculateResumePosition()
                    if (resumePosition > 0) {
                        presenter.initialized = !presenter.autoplayDisabled
                        presenter.view?.updateAdMarkers()
                        presenter.view?.showAdBadge(resumePosition, false)
                        presenter.view?.hideAdOverlay()
                    }
                    // Both paths show the overlay when playback is pending.
                    if (presenter.playbackPending)
                    {
                        presenter.maybeShowOverlay()
                    }
                } else {
                    if (presenter.playbackPending)
                    {
                        presenter.maybeShowOverlay()
                    }
                }
            }

            else -> {
                // Prepares for a new video by resetting controls and clearing ended. It also sets
                // isReloading, which code 25 clears when playback resumes.
                val presenter = playerController.presenter
                presenter.view?.resetControls()
                presenter.view?.showAdOverlay()
                presenter.playbackPending
                presenter.view?.onVideoChanged()
                presenter.videoState().ended = false
                presenter.videoState().isReloading = true
                playerController.videoPlayer?.isAdPlaying = false
                presenter.playbackHelper.startPosition = -1
                // Ends any Nielsen session from the previous video.
                NielsenTracker.getInstance().end()
                presenter.view?.refreshControls()
                // Controls disabled elsewhere are re-enabled for the new video.
                playerController.holder?.setControllerEnabled(true)
            }
        }
    }
}
