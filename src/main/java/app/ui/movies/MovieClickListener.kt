/*
 * Handles clicks on a movie hero item by kind: 0 toggles the synopsis view, and any other value
 * starts playback of the item's show video.
 */
package app.ui.movies

import android.view.View

import appversion.PlaybackRequest

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.ui.viewadapters.movies.MovieHeroViewItem

class MovieClickListener(
    private val owner: MovieHeroViewItem,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> owner.tvSynopsis.toggle()
            else -> {
                // Without a show video the click does nothing.
                val show = owner.showVideo ?: return
                val request = PlaybackRequest(show.page?.link, true, true, show.isLive)
                OnDemandApp.startPlayback(request)
            }
        }
    }
}
