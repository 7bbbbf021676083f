package com.iab.omid.library.tvnzconz.adsession

import com.iab.omid.library.tvnzconz.adsession.media.VastProperties

/** Stand-in for the OM SDK partner build (not served): an ad session's load and impression events. */
class AdEvents private constructor(private val session: AdSession) {
    fun loaded(properties: VastProperties) {
        session.events.add("loaded ${properties.position}")
    }

    fun impressionOccurred() {
        session.events.add("impression")
    }

    companion object {
        @JvmStatic
        fun createAdEvents(session: AdSession) = AdEvents(session)
    }
}
