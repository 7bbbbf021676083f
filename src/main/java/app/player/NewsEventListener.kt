/*
 * Handles news player events, with the branch fixed by the action code given at construction.
 * Codes 0 and 1 end and begin ad playback by toggling the video state's ended flag and the view's
 * ad display. Code 2 forwards playhead progress and code 3 finishes playback. Any other code does
 * the start-of-playback setup: it may force the L3 DRM level, then marks the video state as
 * playing and splits the video's cue points between the view and an ad cue list.
 */
package app.player

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.CuePoint
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import app.util3.DeviceQuirks

class NewsEventListener(
    val controller: NewsVideoPlayerController,
    val action: Int
) : EventListener {
    override fun processEvent(event: Event) {
        val ctrl = controller
        when (action) {
            0 -> {
                val presenter = ctrl.presenter
                presenter.view?.onAdEnd()
                // The ended flag, set true when an ad starts, is cleared here, so the video state
                // no longer reports ended once the ad is over.
                presenter.videoState().ended = false
                presenter.view?.hideAdOverlay()
            }
            1 -> {
                val presenter = ctrl.presenter
                // adPlayed is never reset by code 0, so it stays true once any ad has started; the
                // tracker singleton is paused on every ad start.
                presenter.videoState().adPlayed = true
                presenter.view?.onAdStart()
                presenter.videoState().ended = true
                NielsenTracker.getInstance().pause()
            }
            2 -> {
                // A missing or non-Int playhead makes the cast null, so no progress update is
                // made.
                val position = event.properties["progressBarPlayheadPosition"] as? Int
                position?.let { ctrl.presenter.updateProgress(it) }
            }
            3 -> ctrl.presenter.finishPlayback()
            else -> {
                val isGTP5210 = DeviceQuirks.isGtP5210Device
                var displayComponent: ExoPlayerVideoDisplayComponent? = null
                // Force the L3 DRM security level on the player's DRM session
                if (isGTP5210 || (OnDemandApp.instance.debugEnabled && ctrl.presenter.videoPlayer == null)) {
                    try {
                        displayComponent = ctrl.videoPlayer?.videoView?.videoDisplay as? ExoPlayerVideoDisplayComponent
                        displayComponent?.exoPlayerDrmSessionManager?.let { drmManager ->
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("security_level", "L3")
                            drmManager.setPropertyString("securityLevel", "L3")
                        }
                    } catch (_: Exception) {}
                }
                ctrl.presenter.videoState().playing = true
                val adCuePoints = arrayListOf<Int>()
                // CODE cue points go to the view one at a time, AD ones add only their position,
                // and other types are ignored; with no video the list stays empty, but the view
                // still receives it.
                ctrl.presenter.brightcoveVideo?.cuePoints?.forEach { cuePoint ->
                    when {
                        cuePoint.cuePointType == CuePoint.CuePointType.CODE -> {
                            ctrl.presenter.view?.onCuePoint(cuePoint)
                        }
                        cuePoint.cuePointType == CuePoint.CuePointType.AD -> {
                            adCuePoints.add(cuePoint.position)
                        }
                    }
                }
                ctrl.presenter.view?.setAdCuePoints(adCuePoints)
            }
        }
    }
}
