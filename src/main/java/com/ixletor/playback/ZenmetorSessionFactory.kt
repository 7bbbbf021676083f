package com.ixletor.playback

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import media.PlaylistItem
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.platform.model.PlaybackMode
import config.BroadpeakConfig

/**
 * Maps the values that JavaScript hands the native modules into the video SDK's types.
 */
object ZenmetorSessionFactory {

    /** The content mode of a bookmark ("LIVE", "RESTART", "CATCHUP", "LIVE360"); null for any other name. */
    fun toMode(mode: String): PlaybackMode? = PlaybackMode.values().firstOrNull { it.name == mode }

    /** A content mode as JavaScript spells it, in any case ("live", "Catchup", ...). */
    fun parseMode(mode: String): PlaybackMode? = toMode(mode.uppercase(java.util.Locale.ROOT))

    /** A queue item as JavaScript sees it: its id, stream, format, start position and metadata. */
    fun mediaItemToMap(item: PlaylistItem): WritableMap = Arguments.createMap().apply {
        putString("id", item.id)
        putString("mediaURL", item.contentUrl)
        putString("mediaType", item.mediaType.name)
        putDouble("startPositionMs", item.startPositionMs.toDouble())
        putMap("metadata", Arguments.createMap().also { m -> item.metadata.forEach { (k, v) -> m.putString(k, v) } })
    }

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
