package nz.co.obretor.ondemand.common.model

import nz.co.obretor.ondemand.common.model.embedded.NewsVideo

/**
 * The player of a news video page: the video it plays, from the page's embedded items, and its dynamic ad settings.
 */
class NewsVideoPlayer : DynamicAdAwareVideoPlayer() {
    val media: NewsVideo?
        get() = embeddedVideo as? NewsVideo
}
