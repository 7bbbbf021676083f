package com.ixletor

import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaVideoAnalytics

/**
 * The app's one Conviva session: the video and ad analytics that QPNxgConvivaModule builds, and what it last
 * reported about the stream (live or not, the viewer, the stream URL) for the player's reporters.
 */
class ConvivaSession private constructor() {
    var videoAnalytics: ConvivaVideoAnalytics? = null
    var adAnalytics: ConvivaAdAnalytics? = null
    private var live = false
    private var viewer: String? = null
    private var url: String? = null

    fun attachVideoAnalytics(analytics: ConvivaVideoAnalytics) { videoAnalytics = analytics }

    fun attachAdAnalytics(analytics: ConvivaAdAnalytics) { adAnalytics = analytics }

    fun setLive(isLive: Boolean) { live = isLive }

    fun isLive() = live

    fun setViewerId(viewerId: String?) { viewer = viewerId }

    fun viewerId() = viewer

    fun setStreamUrl(streamUrl: String) { url = streamUrl }

    fun streamUrl() = url

    companion object {
        private val session = ConvivaSession()

        fun instance(): ConvivaSession? = session
    }
}
