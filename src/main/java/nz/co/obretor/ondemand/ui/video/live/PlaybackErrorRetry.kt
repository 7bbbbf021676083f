package nz.co.obretor.ondemand.ui.video.live

import com.brightcove.player.event.Event
import com.orhanobut.logger.Logger

/**
 * Plays the live channel again after a playback [error]: the video that failed is set again and
 * plays on from [position], where it was when the error came.
 */
class PlaybackErrorRetry(private val activity: LiveVideoPlayerActivity, private val position: Int, private val error: Event) : () -> Unit {
    override fun invoke() {
        val player = activity.mVideoPlayer ?: return
        val video = player.videoView.currentVideo ?: return
        Logger.d("Retrying playback at $position after ${error.properties["error"]}")
        player.add(video)
        player.seekTo(position)
        player.play()
    }
}
