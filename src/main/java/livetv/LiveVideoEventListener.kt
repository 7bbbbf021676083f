/*
 * Handles the Brightcove player events it is registered for, using only the activity's state.
 */
package livetv

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity

class LiveVideoEventListener(private val activity: LiveVideoPlayerActivity,
                             private val resumePlayback: Boolean) : EventListener {
    /**
     * The event is never read. If the activity is paused, its paused handler runs. Otherwise the
     * player is resumed or paused, depending on the flag passed at construction.
     */
    override fun processEvent(event: Event?) {
        if (activity.isPaused) {
            activity.onPausedEvent()
        } else {
            if (resumePlayback) {
                activity.brightcovePlayer?.resume()
            } else {
                activity.pausePlayback()
            }
        }
    }

}
