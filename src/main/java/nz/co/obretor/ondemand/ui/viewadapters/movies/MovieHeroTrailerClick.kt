/*
 * Starts playback of the show's trailer link when the show has one.
 */
package nz.co.obretor.ondemand.ui.viewadapters.movies

import appversion.PlaybackRequest
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.embedded.Show

/**
 * play the trailer
 */
class MovieHeroTrailerClick(private val show: Show): () -> Unit? {
    override fun invoke(): Unit? {
        // Returns null and starts nothing when trailersAction or its link is null; otherwise
        // returns the result of startPlayback.
        return show.trailersAction?.link?.let {
            OnDemandApp
                .startPlayback(PlaybackRequest(
                    contentLink = it,
                    isMyData = false,
                    isPartialContent = true,
                    cancelActivity = false))
        }
    }
}
