/*
 * Forwards a click to the holder's onVideoClick, passing the synopsis view's expandable state for
 * type 1 and false otherwise.
 */
package app.showvideo2

import android.view.View
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo

class ShowVideoClickListener(val holder: ShowVideoViewHolder, val showVideo: ShowVideo, val clickType: Int) : View.OnClickListener {

    val expanded: Boolean = false

    override fun onClick(v: View?) {
      when (clickType) {
        1 -> holder.onVideoClick(showVideo, holder.synopsisView.isExpandable)
        else -> holder.onVideoClick(showVideo, expanded)
      }
    }
}
