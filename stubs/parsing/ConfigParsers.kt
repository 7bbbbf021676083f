// Stand-in for the vstb7 SDK's React Native config parsers (the SDK runtime is not here): JavaScript's maps
// into the SDK's subtitle style, playback mode and next-episode bookmark.
package parsing

import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.bookmarks.model.BookmarksPutRecord
import com.ixletor.vstb7.platform.model.PlaybackMode

class SubtitleStyleInfo(private val fontSize: Int?, private val foregroundColor: String?, private val backgroundColor: String?) {
    fun fontSize() = fontSize
    fun foregroundColor() = foregroundColor
    fun backgroundColor() = backgroundColor
}

object ConfigParsers {
    private fun ReadableMap.string(key: String) = if (hasKey(key) && !isNull(key)) getString(key) else null
    private fun ReadableMap.int(key: String) = if (hasKey(key) && !isNull(key)) getInt(key) else null

    @JvmStatic fun toSubtitleStyleInfo(map: ReadableMap) =
        SubtitleStyleInfo(map.int("fontSize"), map.string("foregroundColor"), map.string("backgroundColor"))

    @JvmStatic fun toPlaybackMode(mode: String): PlaybackMode? = PlaybackMode.values().firstOrNull { it.name.equals(mode, true) }

    @JvmStatic fun toNextEpisodeDetails(map: ReadableMap) = BookmarksPutRecord(
        requireNotNull(map.string("assetId") ?: map.string("contentId")) { "assetId is required" },
        map.int("offset")?.toLong() ?: -1, map.string("seasonId"), map.string("episodeId"), map.string("videoId"),
        map.string("mode"), map.int("seasonNumber"), map.int("episodeNumber"), map.string("contentType"))
}
