/*
 * Plays the show's trailer link and returns the result of startPlayback.
 */
package nz.co.obretor.ondemand.ui.viewadapters.shows

import appversion.PlaybackRequest
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.embedded.Show

class ShowHeroTabletTrailerClick(
    private val model: Show
): () -> Unit? {
    override fun invoke(): Unit? {
        // Returns null and plays nothing when trailersAction or its link is null; the request
        // flags match those of the other trailer clicks.
        return model.trailersAction?.link?.let {
            OnDemandApp
                .startPlayback(PlaybackRequest(
                    contentLink = it,
                    isMyData = false,
                    cancelActivity = false,
                    isPartialContent = true))
        }
    }
}
