// Stand-in for the vstb7 SDK's React Native bridge converters (the SDK runtime is not here): ReadableMaps from
// JavaScript into SDK configs and values, and SDK values back into WritableMaps/WritableArrays.
package converters

import authorizer.Config
import bridge.CastRequest
import com.ixletor.analytics.toPlatformClient
import com.ixletor.vstb7.bookmarks.model.EpisodeBookmarkRecord
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode
import platform.PlatformClient
import bookmark.BookmarkSettings
import bookmark.SortBy
import bookmark.SortOrder
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.ixletor.vstb7.bookmarks.model.BookmarksPutRecord
import com.ixletor.vstb7.bookmarks.model.BookmarksRecord
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import errors.Error
import errors.createError
import logging.LogConfig

internal fun ReadableMap.string(key: String): String? = if (hasKey(key) && !isNull(key)) getString(key) else null
internal fun ReadableMap.int(key: String): Int? = if (hasKey(key) && !isNull(key)) getInt(key) else null
internal fun ReadableMap.bool(key: String): Boolean? = if (hasKey(key) && !isNull(key)) getBoolean(key) else null

data class BookmarkConfig(val bookmarkSettings: BookmarkSettings)

fun ReadableMap.toBookmarkConfig() = BookmarkConfig(
    BookmarkSettings(requireNotNull(string("endpointUrl")) { "endpointUrl is required" }, int("maxPageSize") ?: 100))

data class BookmarkParams(val page: Int, val pageSize: Int, val sortBy: String?, val sortOrder: String?)

fun ReadableMap?.toBookmarkParams() =
    BookmarkParams(this?.int("page") ?: 1, this?.int("pageSize") ?: 20, this?.string("sortBy"), this?.string("sortOrder"))

fun String?.toSortBy(): SortBy = if (equals("contentId", ignoreCase = true)) SortBy.CONTENT_ID else SortBy.TIMESTAMP

fun String?.toSortOrder(): SortOrder = if (equals("asc", ignoreCase = true)) SortOrder.ASC else SortOrder.DESC

fun Error.toErrorMap(): WritableMap = Arguments.createMap().apply {
    putInt("code", errorCode)
    putString("description", description)
    contextDescription?.let { putString("context", it) }
}

fun BookmarksRecord.toWritableMap(): WritableMap = Arguments.createMap().apply {
    putString("contentId", contentId)
    putDouble("offset", offset.toDouble())
    putDouble("timestamp", timestamp.toDouble())
    seasonId?.let { putString("seasonId", it) }
    episodeId?.let { putString("episodeId", it) }
    videoId?.let { putString("videoId", it) }
    mode?.let { putString("mode", it) }
    seasonNumber?.let { putInt("seasonNumber", it) }
    episodeNumber?.let { putInt("episodeNumber", it) }
    contentType?.let { putString("contentType", it) }
}

fun List<BookmarksRecord>.toWritableArray(): WritableArray = Arguments.createArray().also { a -> forEach { a.pushMap(it.toWritableMap()) } }

object BookmarkConverters {
    /** The next episode's bookmark from a queue item's "nextEpisodeDetails" map. */
    @JvmStatic fun toBookmarksPutRecord(map: ReadableMap): BookmarksPutRecord? = map.getMap("nextEpisodeDetails")?.let {
        BookmarksPutRecord(requireNotNull(it.string("assetId") ?: it.string("contentId")) { "assetId is required" },
            it.int("offset")?.toLong() ?: -1, it.string("seasonId"), it.string("episodeId"), it.string("videoId"),
            it.string("mode"), it.int("seasonNumber"), it.int("episodeNumber"), it.string("contentType"))
    }

    @JvmStatic fun toError(map: ReadableMap?): Error? =
        map?.takeIf { it.hasKey("code") || it.hasKey("description") }
            ?.let { createError(it.int("code") ?: -1, it.string("description") ?: it.string("message") ?: "") }

    private val moshi by lazy { com.squareup.moshi.Moshi.Builder().add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory()).build() }

    @JvmStatic fun toMap(map: ReadableMap): Map<String, Any?>? = map.toHashMap()

    @JvmStatic fun toJson(map: Map<String, Any?>): String = moshi.adapter(Map::class.java).toJson(map)

    @JvmStatic fun <T> fromJson(json: String, type: Class<T>): T = requireNotNull(moshi.adapter(type).fromJson(json))

    @Suppress("UNCHECKED_CAST")
    private fun ReadableMap.anyMap(key: String) = getMap(key)?.toHashMap()?.filterValues { it != null } as Map<String, Any>?
    @Suppress("UNCHECKED_CAST")
    private fun ReadableMap.stringMap(key: String) = getMap(key)?.toHashMap()?.mapValues { it.value.toString() }

    /** What castMedia is asked to cast, from JavaScript's maps. */
    @JvmStatic fun toCastRequest(request: ReadableMap, adConfig: ReadableMap?, deviceInfo: ReadableMap?, metaData: ReadableMap?,
                                 bookmark: ReadableMap?) = CastRequest(
        requireNotNull(request.string("mediaID")) { "mediaID is required" },
        request.string("consumptionType") ?: "vod",
        request.string("catalogType") ?: "movie",
        request.string("mediaType")?.let { t -> MediaType.values().firstOrNull { it.name.equals(t, true) } } ?: MediaType.DASH,
        request.string("drmScheme")?.let { t -> DrmType.values().firstOrNull { it.name.equals(t, true) } } ?: DrmType.NONE,
        request.string("playbackMode")?.let { m -> PlaybackMode.values().firstOrNull { it.name.equals(m, true) } },
        request.string("eventID"), request.string("startTime"), request.string("endTime"),
        if (request.hasKey("initialPlaybackPositionMs")) request.getDouble("initialPlaybackPositionMs").toLong() else -1L,
        request.stringMap("urlParameters"), request.stringMap("headers"),
        deviceInfo?.toHashMap()?.filterValues { it != null } as Map<String, Any>?, request.anyMap("videoAnalyticsData"),
        adConfig?.toHashMap()?.filterValues { it != null } as Map<String, Any>?,
        bookmark?.let { fromJson(toJson(it.toHashMap()), EpisodeBookmarkRecord::class.java) },
        metaData?.string("castMediaType"), metaData?.string("title") ?: request.string("title") ?: "",
        metaData?.takeIf { it.hasKey("seasonNumber") }?.getDouble("seasonNumber"),
        metaData?.takeIf { it.hasKey("episodeNumber") }?.getDouble("episodeNumber"),
        metaData?.string("seriesTitle"), metaData?.string("subtitle"), metaData?.string("imageURL"))

    @JvmStatic fun toPlatformClient(map: ReadableMap?): PlatformClient? = map?.toPlatformClient()

    /** [value] as [type], through its JSON. */
    @JvmStatic fun <T> convert(value: Any?, type: Class<T>): T? = value?.let { fromJson(moshi.adapter(Any::class.java).toJson(it), type) }

    /** [value]'s JSON fields as a WritableMap. */
    @JvmStatic fun toWritableMap(value: Any?): WritableMap? = value?.let {
        @Suppress("UNCHECKED_CAST")
        fun fill(map: Map<String, Any?>): WritableMap = Arguments.createMap().apply {
            map.forEach { (k, v) ->
                when (v) {
                    null -> putNull(k)
                    is Boolean -> putBoolean(k, v)
                    is Number -> putDouble(k, v.toDouble())
                    is Map<*, *> -> putMap(k, fill(v as Map<String, Any?>))
                    else -> putString(k, v.toString())
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        fill(moshi.adapter(Map::class.java).fromJson(moshi.adapter(Any::class.java).toJson(it)) as Map<String, Any?>)
    }

    @JvmStatic fun describeError(error: Error?): String = error?.let { "${it.errorCode}: ${it.description}" } ?: "unknown error"

    @JvmStatic fun fromAuthorizationData(authorizationData: Any): WritableMap = Arguments.createMap().apply {
        val data = authorizationData as AuthorizationData
        putString("accessToken", data.accessToken)
        putInt("tokenExpiresInSeconds", data.tokenExpiresInSeconds)
        putString("tokenType", data.tokenType)
        data.scope?.let { putString("scope", it) }
    }

    @JvmStatic fun callbackIdParams(callbackID: Int): WritableMap = Arguments.createMap().apply { putInt("callbackID", callbackID) }

    @JvmStatic fun toLogConfig(map: ReadableMap) = LogConfig(map.bool("enabled") ?: true,
        when (map.string("level")?.lowercase()) { "verbose" -> 2; "debug" -> 3; "warn" -> 5; "error" -> 6; else -> 4 })

    @JvmStatic fun toConfig(map: ReadableMap) = Config(requireNotNull(map.string("endpointUrl")) { "endpointUrl is required" },
        requireNotNull(map.string("clientId")) { "clientId is required" }, map.string("scope"))
}
