package nz.co.obretor.ondemand.play.ui.video

import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The screen for live episode playback; BaseActivity opens it for a NavigateEvent, with the event's extras.
 */
class LiveEpisodePlayerActivity : BaseActivity()
