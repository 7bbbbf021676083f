/*
 * Routes Brightcove player events to the live episode controller and its presenter, with the
 * constructor's integer deciding which branch of processEvent runs for every event this instance
 * receives. Branches copy event properties such as seek bounds, orientation, the IMA ads manager,
 * caption state and error details into the controller's video player, holder, activity or
 * presenter. Several branches cooperate through shared presenter flags: skipNextOnBuffering, set
 * by cases 9 and 10, is consumed by case 7, and isReloading, set by case 4, is cleared by case 23
 * on the next start. Nielsen tracking is ended by cases 4 and 20 and resumed only in case 23.
 */
package nz.co.obretor.ondemand.play.ui.video

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import app.util2.NetworkDiagnostics
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import app.player.AdErrorDispatcher
import app.player.AdEventDispatcher

/**
 * Handles one kind of Brightcove player event for the live episode controller; [eventCase] selects which.
 */
class LiveEpisodePlayerEventListener(private val controller: LiveEpisodeVideoPlayerController, private val eventCase: Int) : EventListener {

    /**
     * Dispatch depends only on eventCase fixed at construction, not on the event's own type, so
     * the listener must be registered for the matching event; values outside 0 to 23 reach the
     * else branch, which changes nothing.
     */
    override fun processEvent(event: Event) {
        when (eventCase) {
            0 -> {
                val minPosition = event.getIntegerProperty("minPosition")
                val maxPosition = event.getIntegerProperty("maxPosition")
                // With no video player the bounds are dropped, but the holder's controls are still
                // refreshed.
                controller.videoPlayer?.apply {
                    this.minPosition = minPosition
                    this.maxPosition = maxPosition
                }
                controller.holder?.refreshControls()
            }
            1 -> {
                controller.presenter.startStream()
                // The presenter starts the stream before the player is reloaded, and only then are
                // the controls enabled again.
                controller.reloadPlayer()
                controller.holder?.setControllerEnabled(true)
            }
            2 -> {
                // The safe cast means a missing or differently typed property leaves the previous
                // ads manager in place and adds no listeners.
                val adsManager = event.properties.get("adsManager") as? AdsManager
                if (adsManager != null) {
                    controller.adsManager = adsManager

                    // Add listeners to the IMA SDK for other events.
                    adsManager.addAdErrorListener(AdErrorDispatcher(controller, 0))
                    // This reads back the field assigned just above, so both dispatchers attach to
                    // the same manager.
                    controller.adsManager?.addAdEventListener(AdEventDispatcher(controller, 0))
                }
            }
            3 -> {
                val reqOrientation = event.getIntegerProperty("requestedOrientation")
                controller.activity?.requestedOrientation = reqOrientation
            }
            // Tears playback down and marks the presenter as reloading, so the next start event in
            // case 23 does the post-reload work; suppressNextResume is cleared here so that start
            // resumes Nielsen.
            4 -> {
                val presenter = controller.presenter
                presenter.isRetrying = false
                presenter.view?.pause()
                presenter.release()
                presenter.view?.hideControls()
                presenter.view?.clearLive()
                // A start position of -1 is the reset value written here before the reload.
                presenter.playbackHelper.startPosition = -1
                presenter.playbackState.suppressNextResume = false
                presenter.playbackState.isReloading = true
                presenter.playbackState.appInBackground = false
                NielsenTracker.getInstance().end()
                presenter.view?.setTrackEnabled("retry_dialog_tag", true)
                presenter.resetState()
                presenter.playerState.value = 6
                if (!presenter.isLive) {
                    // The progress indicator is shown only for non-live content.
                    presenter.view?.showProgress()
                }
                presenter.view?.resetPlayer()
            }
            5 -> {
                val position = event.getIntegerProperty("playheadPosition")
                controller.presenter.apply {
                    view?.hideLoading()
                    playbackState.seeking = false
                    onPlaybackPosition(position, true)
                    view?.resetPlayer()
                    controller.holder?.let { holder ->
                        val player = holder.player
                        if (player != null && !player.isLive()) {
                            holder.seekBar?.let { seekbar ->
                                holder.setLive(seekbar.max - seekbar.progress < 3000)
                            }
                        }
                    }
                }
            }
            6 -> {
                controller.presenter.apply {
                    view?.setTrackEnabled("retry_dialog_tag", true)
                    resetState()
                }
            }
            7 -> {
                controller.presenter.apply {
                    crashlytics.setCustomKey("buffering", true)
                    // skipNextOnBuffering is a one-shot flag: after case 9 or 10 sets it, the
                    // first buffering event skips stopping the view and clears it, and a later one
                    // stops the view.
                    if (skipNextOnBuffering) {
                        skipNextOnBuffering = false
                    } else {
                        view?.stop()
                    }
                    if (isLive) {
                        view?.showLiveBuffering()
                    }
                }
            }
            8 -> {
                controller.presenter.let {
                    // Clears the buffering key set in case 7 so crash reports reflect the current
                    // state.
                    it.crashlytics.setCustomKey("buffering", false)
                    it.view?.hideLoading()
                }
            }
            9 -> {
                controller.presenter.apply {
                    skipNextOnBuffering = true
                    view?.dismissSettings()
                }
            }
            10 -> {
                controller.presenter.apply {
                    skipNextOnBuffering = true
                    view?.showNextEpisode()
                }
            }
            11 -> {
                controller.presenter.apply {
                    view?.pause()
                    // Setting suppressNextResume makes case 23 skip the Nielsen resume after the
                    // next reload.
                    playbackState.suppressNextResume = true
                    if (shouldResume) resumePlayback()
                    view?.showCastingMessage()
                }
            }
            12 -> {
                controller.presenter.apply {
                    // Elapsed time is flushed before the seeking flag goes up; case 5 clears the
                    // flag when the seek completes.
                    playbackHelper.flushElapsed()
                    playbackState.seeking = true
                }
            }
            13 -> {
                try {
                    // An absent or non-Boolean property gives null, so no analytics event is sent;
                    // any exception is recorded instead of being rethrown.
                    val captionsTurnedOn = (event.getProperty("captionsTurnedOn") as? Boolean)
                    captionsTurnedOn?.let {
                        controller.presenter.trackEvent(if (captionsTurnedOn) AnalyticsEvent.CaptionsOn else AnalyticsEvent.CaptionsOff)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            14 -> {
                val languages = (event.properties.get("languages") as? java.util.ArrayList<*>)
                // False when the property is missing, not an ArrayList, or empty.
                val hasLanguages = languages?.isEmpty() == false
                controller.presenter.playbackHelper.captionsEnabled = hasLanguages
            }
            15 -> {
                val presenter = controller.presenter
                val properties = event.properties
                presenter.view?.pause()
                val code = properties.get("errorCode")
                val exception = (properties.get("error") as? Exception)
                // The fallback text can't contain "drms", so an error without a message always
                // takes the error branch.
                val message = properties.get("errorMessage") ?: "Unknown message"

                val app = presenter.app
                // The DRM-message path runs once per app: drmErrorHandled is set here, so a repeat
                // goes to the error branch. Locale.ENGLISH keeps lowercasing independent of the
                // device locale, so "DRMS" still matches.
                if (message.toString().lowercase(Locale.ENGLISH).contains("drms") && !app.drmErrorHandled) {
                    app.drmErrorHandled = true
                    presenter.view?.onError()
                } else {
                    // The presenter callback runs first because it builds the argument that is
                    // logged with the network state.
                    NetworkDiagnostics.logNetworkState(app, presenter.onPlayerErrorCallback(message, code, presenter, exception))
                    // Any non-null error code is shown as a missing video source; without one, a
                    // live error is shown and a PlaybackException holding the last playhead is
                    // posted with a delay of 5000.
                    if (code != null) {
                        presenter.view?.showPlaybackError(MissingVideoSourceException())
                    } else {
                        presenter.view?.showLiveError()
                        val playbackException = PlaybackException(presenter.lastPlayhead, properties, exception)
                        OnDemandApp.postEventDelayed(5000, playbackException)
                    }
                }
            }
            16 -> {
                // Cases 16 and 17 both only reload the player.
                controller.reloadPlayer()
            }
            17 -> {
                controller.reloadPlayer()
            }
            18 -> {
                controller.presenter.refreshLive()
            }
            19 -> {
                controller.presenter.apply {
                    playbackState.appInBackground = false
                    view?.resetPlayer()
                }
            }
            20 -> {
                // Case 19 clears this flag again when the player is reset.
                controller.presenter.playbackState.appInBackground = true
                NielsenTracker.getInstance().end()
            }
            // Cases 21 and 22 share the same live state refresh.
            21 -> controller.presenter.refreshLiveState()
            22 -> controller.presenter.refreshLiveState()
            23 -> {
                val presenter = controller.presenter
                controller.videoPlayer?.updatePosition()
                // -1 stands for no video player; it only raises lastPlayhead if that is below -1.
                val position = controller.videoPlayer?.currentPosition() ?: -1
                // Only the first start after a (re)load is handled here
                if (presenter.playbackState.isReloading) {
                    presenter.playbackState.isReloading = false
                    presenter.view?.hideLoading()
                    if (!presenter.playbackState.suppressNextResume) {
                        NielsenTracker.getInstance().resume()
                    }
                    // lastPlayhead only moves forward: with lastPlayhead 120000 and position 90000
                    // it stays 120000.
                    if (position > presenter.lastPlayhead) {
                        presenter.lastPlayhead = position
                    }
                    presenter.view?.resetPlayer()
                    presenter.updatePlayhead(position, true, false)
                }
            }
            else -> {
                controller.presenter
            }
        }
    }
}
