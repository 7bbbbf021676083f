/*
 * Entry points that turn the JavaScript event maps into analytics model objects, mostly by handing
 * off to the ReadableMap extensions in ReadableMapConverters.
 */
package com.ixletor.analytics

import com.facebook.react.bridge.ReadableMap
import errors.Error
import model.CustomEvent
import model.ErrorEvent
import model.Metadata
import model.PlaybackRequest
import model.UserInfo

/**
 * The session modules' JavaScript event maps as the analytics SDK's events.
 */
object EventMapConverter {
    fun toMetadata(map: ReadableMap) = Metadata(map.toMap())

    fun toCustomEvent(map: ReadableMap): CustomEvent = map.toCustomEvent()

    /**
     * contentId is the only required field and throws IllegalArgumentException when it is missing
     * or null; isLive defaults to false and attributes to an empty map.
     */
    fun toPlaybackRequest(map: ReadableMap) = PlaybackRequest(
        requireNotNull(if (map.hasKey("contentId")) map.getString("contentId") else null) { "contentId is required" },
        if (map.hasKey("title")) map.getString("title") else null,
        map.hasKey("isLive") && map.getBoolean("isLive"),
        (if (map.hasKey("attributes")) map.getMap("attributes")?.toHashMap() else null).orEmpty(),
    )

    fun toError(map: ReadableMap): Error = map.toError()

    fun toUserInfo(map: ReadableMap): UserInfo = map.toUserInfo()

    /**
     * fatal defaults to false when the key is absent.
     */
    fun toErrorEvent(map: ReadableMap) = ErrorEvent(map.toError(), map.hasKey("fatal") && map.getBoolean("fatal"))
}
