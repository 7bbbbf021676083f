/*
 * Routes Google IMA ad events to one of four player screens chosen by the integer kind: 0 a
 * live-episode controller, 1 a live-sport controller, 2 a news controller, and any other value a
 * live-video activity. Each branch pauses content when the ad SDK asks and resumes it afterwards,
 * re-emitting PLAY through the Brightcove event emitter. It also turns ad progress into countdown
 * and percent UI, and sets isAdsDisabled once a break or all ads finish. Presenter flags such as
 * adInProgress, adBreakActive and adBreakPending are both read and written here, so their values
 * depend on the order events arrive.
 */
package app.player

import androidx.lifecycle.LifecycleOwner
import com.brightcove.player.event.EventType
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerController
import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity

/**
 * The owner is cast by kind inside every event, so pairing a kind with an owner of another type
 * throws ClassCastException on the first ad event rather than at construction.
 */
class AdEventDispatcher(val owner: LifecycleOwner, val kind: Int) : AdEvent.AdEventListener {

    /**
     * Dispatches first on kind, then on event type; any event type without a branch falls into an
     * empty else and is ignored.
     */
    override fun onAdEvent(event: AdEvent) {
        when (kind) {
            // Live-episode controller: ad progress drives the presenter's countdown text and
            // percent bar directly.
            0 -> (owner as LiveEpisodeVideoPlayerController).let { controller ->
                when (event.type) {
                    AdEvent.AdEventType.TAPPED ->
                        controller.holder?.showControllerTemporarily()
                    // A missing video view makes this a no-op, so content keeps playing under the
                    // ad.
                    AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                        // regular content
                        controller.videoView?.pause()
                    }
                    AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                        // regular content
                        controller.presenter.adInProgress = false
                        controller.updatePlayerState()
                        controller.videoView?.eventEmitter?.emit(EventType.PLAY)
                    }
                    AdEvent.AdEventType.AD_PROGRESS ->
                        controller.presenter.let { vp ->
                            val playhead = controller.adProgressProvider?.adProgress?.currentTimeMs
                            // If the provider or its progress is null, playhead is null and the
                            // whole update is skipped for this tick.
                            val duration = controller.adProgressProvider?.adProgress?.durationMs
                            if (playhead != null) {
                                // lastAdPosition is only overwritten once it holds something other
                                // than -1 and the stream is live; otherwise it keeps its value.
                                if (vp.lastAdPosition != -1L) {
                                    if (vp.playerState().isLive) {
                                        vp.lastAdPosition = playhead
                                    }
                                }
                                // Reset and hide-loading run on every progress tick, not just the
                                // first.
                                vp.view?.resetPlayer()
                                vp.view?.hideLoading()

                                duration?.let { safeDuration ->
                                    var percent = (playhead * 100 / safeDuration).toInt()
                                    vp.view?.setAdProgressPercent(percent)
                                    // Remaining seconds truncate: 30000 - 7500 = 22500 ms gives
                                    // 22; at playhead 29500 it gives 0 and the else branch runs.
                                    val timeRemaining = (safeDuration - playhead) / 1000L
                                    if (timeRemaining > 0) {
                                        // The leading space, and for the tapped view the trailing
                                        // one as well, separate the number from the prefix and
                                        // postfix text set elsewhere.
                                        vp.view?.setAdPlayingCountdown(" $timeRemaining")
                                        vp.view?.setAdTappedCountdown(" $timeRemaining ")
                                    } else {
                                        vp.view?.setAdPlayingCountdown("")
                                        vp.view?.setAdTappedCountdown("")
                                        // At zero seconds the countdowns are blanked and the
                                        // prefixes switch to the "now" strings; a DVR showVideo
                                        // fills them with Show/show, anything else, including a
                                        // null showVideo, with Stream/stream.
                                        val playType =
                                            if (vp.showVideo?.isDVR == true) "Show" else "Stream"
                                        vp.view?.setAdPlayingPrefix(vp.context.getString(R.string.ondemand_video_ssai_preroll_now, playType))
                                        val playTypeLow =
                                            if (vp.showVideo?.isDVR == true) "show" else "stream"
                                        vp.view?.setAdTappedPrefix(vp.context.getString(R.string.ondemand_video_ssai_preroll_tapped_now, playTypeLow))
                                    }
                                    // 0 gives an empty postfix, 1 gives "second", and any other
                                    // value, negative ones included, gives "seconds".
                                    val plural = when (timeRemaining) {
                                        0L -> ""
                                        1L -> "second"
                                        else -> "seconds"
                                    }
                                    vp.view?.setAdPlayingPostfix(plural)
                                }
                            }
                        }
                    AdEvent.AdEventType.STARTED -> {
                        // State is refreshed before the presenter is told the ad started.
                        controller.updatePlayerState()
                        controller.presenter.onAdStarted()
                    }
                    AdEvent.AdEventType.LOADED -> {
                        controller.holder?.setControllerEnabled(true)
                    }
                    // Controls are shown only when a break is already marked in progress.
                    AdEvent.AdEventType.AD_BREAK_READY -> {
                        controller.presenter.let { vp ->
                            if (vp.adInProgress) {
                                vp.view?.showControls()
                            }
                        }
                    }
                    AdEvent.AdEventType.AD_BREAK_STARTED -> {
                        Logger.e("AD_BREAK_STARTED")
                    }
                    AdEvent.AdEventType.AD_BREAK_ENDED -> {
                        // The return leaves onAdEvent entirely when there is no video view or
                        // playback controller; otherwise ads are switched off on that controller.
                        val playbackController = controller.videoView?.playbackController ?: return
                        playbackController.isAdsDisabled = true
                    }
                    AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                        controller.presenter.onAdBreakFetchError()
                    }
                    else -> {
                    }
                }
            }
            // Live-sport controller: unlike kind 0, a tap hides the ad overlay, and progress is
            // passed to the presenter as raw positions.
            1 -> (owner as LiveSportVideoPlayerController).let { controller ->
                when (event.type) {
                    AdEvent.AdEventType.TAPPED ->
                        controller.hideAdOverlay()
                    AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                        // regular content
                        controller.videoView?.pause()
                    }
                    AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                        // regular content
                        controller.apply {
                            // Content is resumed only when a break was both pending and active;
                            // clearing adBreakPending keeps a repeated resume request from
                            // resuming twice.
                            if (presenter.adBreakPending && presenter.adBreakActive) {
                                resumeContent()
                                presenter.adBreakPending = false
                            }
                            // adInProgress is restored from wasPlaying rather than simply set to
                            // false.
                            presenter.adInProgress = presenter.wasPlaying

                            // Nielsen stats
                            NielsenTracker.instance().apply {
                                // The Nielsen session is cleared and the SDK stopped only when an
                                // app SDK exists.
                                appSdk?.let { sdk ->
                                    session = null
                                    sdk.stop()
                                }
                            }

                            // Ad controls are hidden before the state refresh and the PLAY emit
                            // that restarts content.
                            presenter.view?.hideAdControls()
                            updatePlayerState()
                            videoView?.eventEmitter?.emit(EventType.PLAY)
                        }
                    }
                    AdEvent.AdEventType.AD_PROGRESS -> {
                        // Position is the ad's current time in milliseconds as an Int, or 0 when
                        // the ads manager or its progress is missing.
                        controller.presenter.setAdPosition(controller.adsManager?.adProgress?.currentTimeMs?.toInt() ?: 0)
                    }
                    AdEvent.AdEventType.STARTED -> {
                        controller.adsManager?.adProgress?.let { adProgress ->
                            if (adProgress.durationMs.toInt() > 0) {
                                controller.presenter.adBreakActive = true
                                controller.updatePlayerState()
                                controller.presenter.setAdDuration(controller.adsManager?.adProgress?.durationMs?.toInt() ?: 0)
                            }
                        }
                    }
                    AdEvent.AdEventType.AD_BREAK_READY -> {
                        controller.presenter.let { vp ->
                            if (vp.adPlayRequested) {
                                // Controls appear only when ad playback was requested.
                                vp.view?.showControls()
                            }
                        }
                    }
                    AdEvent.AdEventType.LOADED -> {
                        controller.holder?.setControllerEnabled(true)
                        // While a break is already active, a newly loaded break is discarded
                        // instead of queued.
                        if (controller.presenter.adBreakActive) {
                            controller.adsManager?.discardAdBreak()
                        }
                    }
                    AdEvent.AdEventType.AD_BREAK_STARTED -> {
                        Logger.e("AD_BREAK_STARTED")
                    }
                    AdEvent.AdEventType.AD_BREAK_ENDED -> {
                        val playbackController = controller.videoView?.playbackController ?: return
                        playbackController.isAdsDisabled = true
                    }
                    AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                        controller.presenter.onAdBreakFetchError()
                    }
                    else -> {
                    }
                }
            }
            // News controller: every event is handled exactly as for kind 1, including the Nielsen
            // stop on resume.
            2 -> (owner as NewsVideoPlayerController).let { controller ->
                when (event.type) {
                    AdEvent.AdEventType.TAPPED ->
                        controller.hideAdOverlay()
                    AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                        // regular content
                        controller.videoView?.pause()
                    }
                    AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                        // regular content
                        controller.apply {
                            if (presenter.adBreakPending && presenter.adBreakActive) {
                                resumeContent()
                                presenter.adBreakPending = false
                            }
                            presenter.adInProgress = presenter.wasPlaying

                            // Nielsen stats
                            NielsenTracker.instance().apply {
                                appSdk?.let { sdk ->
                                    session = null
                                    sdk.stop()
                                }
                            }

                            presenter.view?.hideAdControls()
                            updatePlayerState()
                            videoView?.eventEmitter?.emit(EventType.PLAY)
                        }
                    }
                    AdEvent.AdEventType.AD_PROGRESS -> {
                        controller.presenter.setAdPosition(controller.adsManager?.adProgress?.currentTimeMs?.toInt() ?: 0)
                    }
                    AdEvent.AdEventType.STARTED -> {
                        controller.adsManager?.adProgress?.let { adProgress ->
                            if (adProgress.durationMs.toInt() > 0) {
                                controller.presenter.adBreakActive = true
                                controller.updatePlayerState()
                                controller.presenter.setAdDuration(controller.adsManager?.adProgress?.durationMs?.toInt() ?: 0)
                            }
                        }
                    }
                    AdEvent.AdEventType.AD_BREAK_READY -> {
                        controller.presenter.let { vp ->
                            if (vp.adPlayRequested) {
                                vp.view?.showControls()
                            }
                        }
                    }
                    AdEvent.AdEventType.LOADED -> {
                        controller.holder?.setControllerEnabled(true)
                        if (controller.presenter.adBreakActive) {
                            controller.adsManager?.discardAdBreak()
                        }
                    }
                    AdEvent.AdEventType.AD_BREAK_STARTED -> {
                        Logger.e("AD_BREAK_STARTED")
                    }
                    AdEvent.AdEventType.AD_BREAK_ENDED -> {
                        val playbackController = controller.videoView?.playbackController ?: return
                        playbackController.isAdsDisabled = true
                    }
                    AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                        controller.presenter.onAdBreakFetchError()
                    }
                    else -> {
                    }
                }
            }
            else -> {
                (owner as LiveVideoPlayerActivity).let { activity ->
                    when (event.type) {
                        // Any kind other than 0, 1 or 2 uses the activity and its view model;
                        // pausing is a no-op without a video view.
                        AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                            // regular content
                            activity.mVideoView?.pause()
                        }

                        // Resuming, including any ad-state reset, is left to the activity.
                        AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> activity.resumeContent()

                        AdEvent.AdEventType.LOADED -> activity.onAdLoaded()
                        // A failed break fetch is treated as a finished load followed by resume,
                        // so content continues without the ad.
                        AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                            activity.onAdLoaded()
                            activity.resumeContent()
                        }
                        // The ads manager is started only after the user asked to play an ad.
                        AdEvent.AdEventType.AD_BREAK_READY -> {
                            if (activity.adPlayRequested) {
                                activity.mAdsManager?.start()
                            }
                        }
                        AdEvent.AdEventType.AD_BREAK_STARTED -> Logger.e("AD_BREAK_STARTED")
                        // On ad start the view model enters full-screen mode and shows the playing
                        // banner while hiding the tapped one.
                        AdEvent.AdEventType.STARTED -> {
                            activity.liveViewModel().apply {
                                fullScreenMode = true
                                adPlayingViewVisible.value = true
                                adTappedViewVisible.value = false
                            }
                        }
                        AdEvent.AdEventType.AD_PROGRESS ->
                            activity.liveViewModel().let { vm ->
                                val playhead = activity.mAdsManager?.adProgress?.currentTimeMs
                                val duration = activity.mAdsManager?.adProgress?.durationMs
                                // Both playhead and duration must be present; otherwise nothing in
                                // the view model changes.
                                if (playhead != null && duration != null) {
                                    // Whole-second truncation: duration 15000 ms, playhead 14200
                                    // ms gives 800 / 1000 = 0, so the "now" texts show.
                                    val remaining = (duration - playhead) / 1000
                                    vm.adPlayingPrefixText.let { txt ->
                                        if (remaining <= 0) {
                                            txt.value = vm.app.getString(R.string.live_channel_video_now)
                                            vm.adPlayingCountdownText.value = ""
                                            vm.adTappedPrefixText.value =
                                                vm.app.getString(R.string.live_channel_video_tapped_now)
                                            vm.adTappedCountdownText.value = ""
                                            vm.adTappedPostfixText.value = ""
                                        } else {
                                            txt.value = vm.app.getString(R.string.live_channel_video_prefix)
                                            vm.adPlayingCountdownText.value = " $remaining"
                                            vm.adTappedPrefixText.value = vm.app.getString(
                                                R.string.live_channel_video_tapped_prefix
                                            )
                                            vm.adTappedCountdownText.value = " $remaining "
                                            // The postfix is set only for the tapped view: exactly
                                            // 1 gives "second", larger values "seconds".
                                            vm.adTappedPostfixText.value =
                                                if (remaining == 1L) "second" else "seconds"
                                        }
                                    }
                                    // Example: playhead 6000 of duration 24000 gives 25; the value
                                    // feeds only the tapped view's progress.
                                    val percent = (playhead * 100 / duration).toInt()
                                    vm.adTappedProgress.value = percent
                                }
                            }
                        AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                            // In this branch ads are disabled on all-ads-completed rather than on
                            // break end, and both banners are hidden.
                            activity.mVideoView?.playbackController?.isAdsDisabled = true
                            activity.liveViewModel().apply {
                                adPlayingViewVisible.value = false
                                adTappedViewVisible.value = false
                            }
                        }
                        // Break end is only logged here.
                        AdEvent.AdEventType.AD_BREAK_ENDED -> {
                            Logger.e("AD_BREAK_ENDED")
                        }
                        // These three types are only logged, together with their ad data.
                        AdEvent.AdEventType.COMPLETED,
                        AdEvent.AdEventType.AD_PERIOD_STARTED,
                        AdEvent.AdEventType.SKIPPED -> Logger.e("type=${event.type}, ${event.adData}")
                        // A tap briefly shows the activity's media controller.
                        AdEvent.AdEventType.TAPPED -> {
                            activity.mMediaController?.showControllerTemporarily()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
