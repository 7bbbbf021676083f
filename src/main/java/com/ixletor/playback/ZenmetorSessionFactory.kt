package com.ixletor.playback

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.platform.model.PlaybackMode
import config.BroadpeakConfig

/**
 * Maps the values that JavaScript hands the native modules into the video SDK's types.
 */
object ZenmetorSessionFactory {

    /** The content mode of a bookmark ("LIVE", "RESTART", "CATCHUP", "LIVE360"); null for any other name. */
    fun toMode(mode: String): PlaybackMode? = PlaybackMode.values().firstOrNull { it.name == mode }

    /** The Broadpeak session settings from JavaScript's config; null without an analytics address or CDN host. */
    fun create(config: ReadableMap, reactContext: ReactContext): BroadpeakConfig? {
        fun string(key: String) = if (config.hasKey(key) && !config.isNull(key)) config.getString(key) else null
        val analytics = string("analyticsAddress")
        val nanoCdn = string("nanoCDNHost")
        if (analytics == null && nanoCdn == null) return null
        val options = if (config.hasKey("options")) config.getMap("options")?.toHashMap().orEmpty() else emptyMap()
        return BroadpeakConfig(analytics, nanoCdn, string("broadpeakDomainNames"), string("uuid"), options)
    }
}
