package com.iab.omid.library.tvnzconz.adsession.media

/** Stand-in for the OM SDK partner build (not served): a video ad's place in the content. */
enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }

/** Stand-in for the OM SDK partner build (not served): the VAST properties an ad is loaded with. */
class VastProperties private constructor(val isAutoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) = VastProperties(isAutoPlay, position)
    }
}
