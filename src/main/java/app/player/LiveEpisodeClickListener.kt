/*
 * Click handler shared by live-episode controls, with kind choosing the action: restart from the
 * live start, re-prepare at the largest position, forward the click to clickTarget, or report that
 * play started.
 */
package app.player

import android.view.View

import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerController

class LiveEpisodeClickListener(val controller: LiveEpisodeVideoPlayerController, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val presenter = controller.presenter
                presenter.playerView?.onSeek()
                presenter.playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVESTART)
                // Both positions are reset to 0 so that the restart begins at position 0 and not
                // at an earlier playback point.
                presenter.lastPosition = 0
                presenter.playbackHelper.startPosition = 0
                presenter.preparePlayer(false, true)
            }
            1 -> {
                val presenter = controller.presenter
                presenter.playerView?.onSeek()
                // Int.MAX_VALUE is the largest possible position; unlike kind 0, the stream type
                // is left unchanged here.
                presenter.lastPosition = Int.MAX_VALUE
                presenter.preparePlayer(true, true)
            }
            2 -> {
                controller.clickTarget?.performClick()
            }
            else -> controller.onPlayStarted()
        }
    }
}
