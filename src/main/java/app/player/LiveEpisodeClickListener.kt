package app.player

import android.view.View

import nz.co.obretor.ondemand.common.ui.video.SegmentPlaybackHelper
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerController

class LiveEpisodeClickListener(val controller: LiveEpisodeVideoPlayerController, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val presenter = controller.presenter
                // The view is told about the seek before the position changes.
                presenter.playerView?.onSeekRequested()
                presenter.playbackHelper.setStreamType(SegmentPlaybackHelper.VideoStreamType.LIVESTART)
                // Both positions are reset to 0 together, so playback restarts from the stream
                // start.
                presenter.position = 0
                presenter.startPosition = 0
                presenter.startPlayback(false, true)
            }
            1 -> {
                val presenter = controller.presenter
                presenter.playerView?.onSeekRequested()
                presenter.position = Int.MAX_VALUE
                presenter.startPlayback(true, true)
            }
            2 -> {
                // When clickTarget is null, the click is ignored.
                val view2 = controller.clickTarget
                view2?.performClick()
            }
            else -> controller.onPlayStarted()
        }
    }
}
