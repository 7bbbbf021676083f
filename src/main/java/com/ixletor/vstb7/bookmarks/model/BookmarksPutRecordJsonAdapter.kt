/*
 * Converts between BookmarksPutRecord objects and JSON objects with the keys itemId, offset,
 * seasonId, episodeId, videoId, mode, snum, epnum, cty and pb. fromJson reads the object key by
 * key into locals and clears one bit of mask0 for each defaulted parameter it finds. It then
 * builds the record with the plain constructor when every such bit is cleared. Otherwise it uses
 * the Kotlin defaults constructor, which it finds by reflection once and caches in constructorRef.
 * toJson writes the same keys in a fixed order through the same delegate adapters.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BookmarksPutRecordJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookmarksPutRecord>() {
    /**
     * The position of each key here is the index that selectName returns and that the when
     * branches in fromJson match, so inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "offset", "seasonId",
        "episodeId", "videoId", "mode", "snum", "epnum", "cty", "pb")

    private val itemIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "contentId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "offset")

    /**
     * Serves every nullable String property; a JSON null yields null here, whereas a null itemId
     * is rejected in fromJson.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "seasonId")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "seasonNumber")

    private val playlistBookmarksAdapter: JsonAdapter<List<PlaylistBookmarkRecord>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            PlaylistBookmarkRecord::class.java), emptySet(), "playlistBookmarks")

    /**
     * Stays null until the first fromJson call that needs defaults; volatile so other threads see
     * the cached constructor, and concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<BookmarksPutRecord>? = null

    /**
     * 40 is the exact result length: 21 characters for the prefix, 18 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("BookmarksPutRecord").append(')')
    }

    override fun fromJson(reader: JsonReader): BookmarksPutRecord {
        // Starts with all bits set; bit n stands for constructor parameter n, and a cleared bit
        // means that value came from JSON. Bit 0, for contentId, is never cleared because that
        // parameter has no default.
        var mask0 = -1
        // Only a placeholder: if offset is absent its bit stays set and the defaults constructor
        // replaces this value.
        var offset: Long = 0L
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
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value, and an explicit null throws
                    // instead of leaving contentId unset.
                    contentId = itemIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contentId", "itemId", reader)
                }
                1 -> {
                    offset = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset",
                        "offset", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // An explicit JSON null still clears the bit, so the record gets null rather
                    // than the constructor's default.
                    seasonId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    episodeId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    videoId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    streamingMode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    seasonNumber = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    episodeNumber = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    contentType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    playlistBookmarks = playlistBookmarksAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFC01 is -1 with bits 1 to 9 cleared, so it means all nine defaulted keys were
        // present. {"itemId":"a","offset":5} leaves mask0 at 0xFFFFFFFD and takes the reflective
        // path.
        if (mask0 == 0xFFFFFC01.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            // Validate non-nullable constructor parameters
            return BookmarksPutRecord(
                contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
                offset,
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
            val localConstructor: Constructor<BookmarksPutRecord> = this.constructorRef ?:
            BookmarksPutRecord::class.java.getDeclaredConstructor(String::class.java,
                Long::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.javaObjectType, String::class.java, List::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passing mask0 lets the defaults constructor substitute the declared default for each
            // parameter whose bit is still set; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
                offset,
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
     * A null record is rejected; wrapping this adapter with nullSafe() writes JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: BookmarksPutRecord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including null ones; the writer's serializeNulls setting
        // decides whether a null name and value pair appears.
        writer.beginObject()
        writer.name("itemId")
        itemIdAdapter.toJson(writer, value_.contentId)
        writer.name("offset")
        longAdapter.toJson(writer, value_.offset)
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
