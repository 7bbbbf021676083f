/*
 * Refreshes the player controls of whichever screen owns this listener when an IMA ad fails,
 * picking the screen type by kind. The owner is cast to the type that matches kind, so a kind that
 * does not fit the owner throws ClassCastException. Only the fallback branch logs the error.
 */
package app.player

import androidx.lifecycle.LifecycleOwner

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.orhanobut.logger.Logger

import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerController
import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity

class AdErrorDispatcher(val owner: LifecycleOwner, val kind: Int) : AdErrorEvent.AdErrorListener {
    override fun onAdError(event: AdErrorEvent) {
        // 0, 1 and 2 select the episode, sport and news controllers; any other kind is treated as
        // the live activity.
        when (kind) {
            0 -> {
                (owner as LiveEpisodeVideoPlayerController).holder?.refreshControls()
            }
            1 -> {
                (owner as LiveSportVideoPlayerController).holder?.refreshControls()
            }
            2 -> {
                (owner as NewsVideoPlayerController).holder?.refreshControls()
            }
            else -> {
                val activity = owner as LiveVideoPlayerActivity
                Logger.e("adError")
                activity.mMediaController?.refreshControls()
            }
        }
    }
}
