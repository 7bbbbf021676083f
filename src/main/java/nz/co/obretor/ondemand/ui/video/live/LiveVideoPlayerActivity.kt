package nz.co.obretor.ondemand.ui.video.live

import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The screen for live channel playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 */
class LiveVideoPlayerActivity : BaseActivity() {
    /** While true, touches on the tiles over the player are swallowed. */
    var consumeTouchEvents = false
}
