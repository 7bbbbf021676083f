package views

import android.view.View
import appversion.PlaybackRequest
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo

/**
 * Plays [video] (its page, in the player) when the view is clicked; [kind] tells which row the click
 * came from (0 the older smart watch row, 1 the current one).
 */
class PlayClickListener(private val video: ShowVideo, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        OnDemandApp.startPlayback(PlaybackRequest(video.page?.link, true, true, video.isLive))
    }
}
