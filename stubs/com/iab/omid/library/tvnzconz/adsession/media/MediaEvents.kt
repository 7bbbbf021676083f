package com.iab.omid.library.tvnzconz.adsession.media

import com.iab.omid.library.tvnzconz.adsession.AdSession

/** Stand-in for the OM SDK partner build (not served): how a video ad plays; a user's interaction with it. */
enum class InteractionType { CLICK, INVITATION_ACCEPTED }

/** Stand-in for the OM SDK partner build (not served): a video ad's playback events, told to its session. */
class MediaEvents private constructor(private val session: AdSession) {
    fun start(duration: Float, mediaPlayerVolume: Float) {
        session.events.add("start $duration s")
    }

    fun complete() {
        session.events.add("complete")
    }

    fun adUserInteraction(interactionType: InteractionType) {
        session.events.add("interaction $interactionType")
    }

    companion object {
        @JvmStatic
        fun createMediaEvents(session: AdSession) = MediaEvents(session)
    }
}
