package nz.co.obretor.ondemand.common.model

import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.play.model.VideoPlayer

/**
 * The player of a sport video page: the video it plays, from the page's embedded items.
 */
class SportVideoPlayer : VideoPlayer() {
    val media: SportsVideo?
        get() = embeddedVideo as? SportsVideo
}
