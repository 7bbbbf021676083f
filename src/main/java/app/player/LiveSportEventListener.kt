/*
 * Handles live sport player events, with the branch fixed by the action code given at
 * construction. Codes 0 and 1 forward progress and video end to the presenter. Code 2 may force
 * the L3 DRM level, then marks the presenter as playing and passes the video's cue points to the
 * view. Code 3 resets the presenter and clears the player. Any other code stores the event's ads
 * manager on the controller and attaches ad listeners to it.
 */
package app.player

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.CuePoint
import com.google.ads.interactivemedia.v3.api.AdsManager
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController
import app.util3.DeviceQuirks

class LiveSportEventListener(
    val controller: LiveSportVideoPlayerController,
    val action: Int
) : EventListener {
    override fun processEvent(event: Event) {
        val ctrl = controller
        when (action) {
            0 -> {
                // The playhead comes untyped from the event properties; if it is missing or not an
                // Int, the cast gives null and no progress is reported.
                val position = event.properties["progressBarPlayheadPosition"] as? Int
                position?.let { ctrl.presenter.onProgress(it) }
            }
            1 -> ctrl.presenter.onVideoEnded()
            2 -> {
                val isGTP5210 = DeviceQuirks.isGtP5210Device
                var displayComponent: ExoPlayerVideoDisplayComponent? = null
                // Force the L3 DRM security level on the player's DRM session
                if (isGTP5210 || (OnDemandApp.instance.debugEnabled && ctrl.presenter.videoPlayer == null)) {
                    try {
                        displayComponent = ctrl.videoView?.videoDisplay as? ExoPlayerVideoDisplayComponent
                        // Nothing is set when the display is not an ExoPlayer component or has no
                        // DRM session manager; the Crashlytics key is written just before the
                        // property, so reports carry the forced level.
                        displayComponent?.exoPlayerDrmSessionManager?.let { drmManager ->
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("security_level", "L3")
                            drmManager.setPropertyString("securityLevel", "L3")
                        }
                    } catch (_: Exception) {}
                }
                ctrl.presenter.playerPlaying(true)
                // Cue points are split by type: CODE ones go straight to the view, AD ones add
                // only their position, and other types are dropped; for example, AD cues at 0 and
                // 30000 plus one CODE cue give one onCuePoint call and setAdCuePoints([0, 30000]).
                val adCuePoints = arrayListOf<Int>()
                ctrl.presenter.video?.cuePoints?.forEach { cuePoint ->
                    when {
                        cuePoint.cuePointType == CuePoint.CuePointType.CODE -> {
                            ctrl.presenter.view?.onCuePoint(cuePoint)
                        }
                        cuePoint.cuePointType == CuePoint.CuePointType.AD -> {
                            adCuePoints.add(cuePoint.position)
                        }
                    }
                }
                // Called even when the video or its cue points are null, so the view then receives
                // an empty list.
                ctrl.presenter.view?.setAdCuePoints(adCuePoints)
            }
            3 -> {
                // The presenter is reset before the player is cleared, and the holder's controls
                // are enabled again last.
                ctrl.presenter.onReset()
                ctrl.clearPlayer()
                ctrl.holder?.setControllerEnabled(true)
                event.properties["error"] as? Throwable
            }
            else -> {
                // The event may carry no AdsManager, in which case nothing happens; otherwise it
                // is stored on the controller first, then both dispatchers are attached with code
                // 1.
                val adsManager = event.properties["adsManager"] as? AdsManager
                adsManager?.let {
                    ctrl.adsManager = it
                    it.addAdErrorListener(AdErrorDispatcher(ctrl, 1))
                    ctrl.adsManager?.addAdEventListener(AdEventDispatcher(ctrl, 1))
                }
            }
        }
    }
}
