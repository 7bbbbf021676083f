package nz.co.obretor.ondemand.ui

import android.app.Activity
import android.content.Intent
import appversion.PlaybackRequest
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.Show

/**
 * Leaves a screen for another app or the player: a show's share link to the share sheet, a show's
 * trailers to the player.
 */
object AppNavigator {

    /** Offers the web address of [action]'s page to the apps that send text. */
    @JvmStatic
    fun shareVideo(activity: Activity, action: ContentLink) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://www.videoservice.example${action.link.orEmpty()}")
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Plays [show]'s trailers; nothing when it has none. */
    @JvmStatic
    fun playShowTrailers(activity: Activity?, show: Show) {
        show.trailersAction?.link?.let {
            OnDemandApp.startPlayback(PlaybackRequest(it, false, true))
        }
    }
}
