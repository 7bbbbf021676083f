package nz.co.obretor.ondemand.common.model

import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.play.model.VideoPlayer

/**
 * The player of a news video page: the video it plays, from the page's embedded items.
 */
class NewsVideoPlayer : VideoPlayer() {
    val media: NewsVideo?
        get() = embeddedVideo as? NewsVideo
}
