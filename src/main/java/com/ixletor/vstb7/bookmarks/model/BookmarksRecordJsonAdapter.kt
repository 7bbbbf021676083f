/*
 * Maps BookmarksRecord objects to and from JSON objects with the keys itemId, offset, ut,
 * seasonId, episodeId, videoId, mode, snum, epnum, cty and pb. Reading gathers values into locals
 * while mask0 tracks which of the ten defaulted parameters arrived. If all of them arrived, the
 * plain constructor is called. Otherwise the defaults constructor, found by reflection and cached
 * in constructorRef, fills each gap with the data class default, such as -1 for offset and
 * timestamp. Writing emits all eleven keys in a fixed order through the same delegate adapters.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BookmarksRecordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookmarksRecord>() {
    /**
     * selectName returns an index into this list, so 2 is ut and 10 is pb; the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "offset", "ut",
        "seasonId", "episodeId", "videoId", "mode", "snum", "epnum", "cty", "pb")

    private val itemIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "contentId")

    /**
     * One adapter serves both Long properties, offset and timestamp, and fromJson turns a null
     * from it into an error.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "offset")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "seasonId")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "seasonNumber")

    private val playlistBookmarksAdapter: JsonAdapter<List<PlaylistBookmarkRecord>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            PlaylistBookmarkRecord::class.java), emptySet(), "playlistBookmarks")

    /**
     * Looked up lazily and reused by later reads that lack some key; volatile so a constructor
     * cached by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<BookmarksRecord>? = null

    /**
     * 37 is the exact result length: 21 characters for the prefix, 15 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("BookmarksRecord").append(')')
    }

    override fun fromJson(reader: JsonReader): BookmarksRecord {
        // Bit 1 stands for offset, bit 2 for timestamp and so on up to bit 10 for
        // playlistBookmarks; bit 0, for contentId, stays set because that parameter has no
        // default.
        var mask0 = -1
        // offset and timestamp start at 0 only as placeholders; when a key is missing, its bit
        // stays set and the constructor default of -1 replaces them.
        var offset: Long = 0L
        var timestamp: Long = 0L
        var contentId: String? = null
        var seasonId: String? = null
        var episodeId: String? = null
        var videoId: String? = null
        var streamingMode: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        var contentType: String? = null
        var playlistBookmarks: List<PlaylistBookmarkRecord>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped along with its whole value, nested arrays and
                    // objects included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    contentId = itemIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contentId", "itemId", reader)
                }
                1 -> {
                    offset = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset",
                        "offset", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // A null ut is an error that names both the property timestamp and the JSON
                    // key ut; a repeated ut keeps its last value.
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timestamp", "ut", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    seasonId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    episodeId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    videoId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    // The mode key lands in the property mode; an explicit null clears the bit, so
                    // null is stored, which matches the default.
                    streamingMode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    seasonNumber = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    episodeNumber = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    contentType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    playlistBookmarks = playlistBookmarksAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFF801 is -1 with bits 1 through 10 cleared. {"itemId":"a","ut":7} clears only bit
        // 2, giving 0xFFFFFFFB, so the reflective path runs and the record gets offset -1 and
        // timestamp 7.
        if (mask0 == 0xFFFFF801.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            // Validate non-nullable constructor parameters
            return BookmarksRecord(
                contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
                offset,
                timestamp,
                seasonId,
                episodeId,
                videoId,
                streamingMode,
                seasonNumber,
                episodeNumber,
                contentType,
                playlistBookmarks
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BookmarksRecord> = this.constructorRef ?:
            BookmarksRecord::class.java.getDeclaredConstructor(String::class.java,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The lookup above uses exact parameter types: primitive long for offset and
            // timestamp, boxed Integer for snum and epnum, then the int mask and the marker type.
            // A changed property type in BookmarksRecord needs the same change there. The trailing
            // null fills the marker, and a missing itemId throws on either path.
            return localConstructor.newInstance(
                contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
                offset,
                timestamp,
                seasonId,
                episodeId,
                videoId,
                streamingMode,
                seasonNumber,
                episodeNumber,
                contentType,
                playlistBookmarks,
                mask0,
                null
            )
        }
    }

    /**
     * A null record is rejected; wrapping with nullSafe() writes JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: BookmarksRecord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // timestamp is written under ut even when it still holds the -1 default.
        writer.beginObject()
        writer.name("itemId")
        itemIdAdapter.toJson(writer, value_.contentId)
        writer.name("offset")
        longAdapter.toJson(writer, value_.offset)
        writer.name("ut")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("seasonId")
        stringAdapter.toJson(writer, value_.seasonId)
        writer.name("episodeId")
        stringAdapter.toJson(writer, value_.episodeId)
        writer.name("videoId")
        stringAdapter.toJson(writer, value_.videoId)
        writer.name("mode")
        stringAdapter.toJson(writer, value_.mode)
        writer.name("snum")
        integerAdapter.toJson(writer, value_.seasonNumber)
        writer.name("epnum")
        integerAdapter.toJson(writer, value_.episodeNumber)
        writer.name("cty")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("pb")
        playlistBookmarksAdapter.toJson(writer, value_.playlistBookmarks)
        writer.endObject()
    }
}
