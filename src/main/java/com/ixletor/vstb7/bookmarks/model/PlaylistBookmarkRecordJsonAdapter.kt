/*
 * Converts PlaylistBookmarkRecord to and from JSON with Moshi, using a String adapter and a
 * primitive long adapter. Reading rejects a null value for any field and requires "vid" and "pid".
 * Its bit mask tracks only "o" and "ut", since only those two have defaults. When both were seen
 * the plain constructor is used; otherwise a cached reflective constructor supplies -1 for
 * whichever is missing.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class PlaylistBookmarkRecordJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaylistBookmarkRecord>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "vid", "o", "pid", "ut",
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "videoId")

    /**
     * Shared by offset and timestamp; javaPrimitiveType requests the adapter for primitive long.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "offset")

    @Volatile
    private var constructorRef: Constructor<PlaylistBookmarkRecord>? = null

    override fun fromJson(reader: JsonReader): PlaylistBookmarkRecord {
        var videoId: String? = null
        // 0L is only a placeholder: if "o" is missing, its mask bit stays set and the constructor
        // substitutes the -1 default.
        var offset: Long = 0L
        var playlistId: String? = null
        var timestamp: Long = 0L
        // Bit 1 tracks offset and bit 3 tracks timestamp, matching their parameter positions; the
        // required ids at positions 0 and 2 never touch the mask.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value for a required id fails at once with unexpectedNull instead of
                // being treated as missing.
                0 -> videoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoId", "vid", reader)
                1 -> { offset = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "o", reader); mask = mask and 0x0000_0002.inv() }
                2 -> playlistId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlistId", "pid", reader)
                3 -> { timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "ut", reader); mask = mask and 0x0000_0008.inv() }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both offset and timestamp were present, so no defaults are needed
        if (mask == 0xfffffff5.toInt()) {
            // The required ids are checked only after the whole object is consumed, so an absent
            // "vid" or "pid" throws missingProperty with both the Kotlin and the JSON name.
            if (videoId == null) throw Util.missingProperty("videoId", "vid", reader)
            if (playlistId == null) throw Util.missingProperty("playlistId", "pid", reader)
            return PlaylistBookmarkRecord(
                videoId = videoId,
                offset = offset,
                playlistId = playlistId,
                timestamp = timestamp,
            )
        }

        // Reached when offset, timestamp or both were absent. For example, seeing only "o" gives
        // mask 0xfffffffd with bit 3 still set, so timestamp becomes -1 while offset keeps the
        // parsed value.
        val localConstructor: Constructor<PlaylistBookmarkRecord> = this.constructorRef
            ?: PlaylistBookmarkRecord::class.java.getDeclaredConstructor(
                String::class.java, Long::class.javaPrimitiveType, String::class.java,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }

        if (videoId == null) throw Util.missingProperty("videoId", "vid", reader)
        if (playlistId == null) throw Util.missingProperty("playlistId", "pid", reader)

        // The trailing null fills the DefaultConstructorMarker parameter.
        return localConstructor.newInstance(videoId, offset, playlistId, timestamp, mask, null)
    }

    override fun toJson(writer: JsonWriter, record: PlaylistBookmarkRecord?) {
        if (record == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Both longs are written even when they hold the -1 default, so a round trip through
        // toJson and fromJson keeps them.
        writer.beginObject()
        writer.name("vid"); stringAdapter.toJson(writer, record.videoId)
        writer.name("o"); longAdapter.toJson(writer, record.offset)
        writer.name("pid"); stringAdapter.toJson(writer, record.playlistId)
        writer.name("ut"); longAdapter.toJson(writer, record.timestamp)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 44 is the exact length: a 21-character prefix, a 22-character class name and
        // the closing parenthesis.
        return buildString(capacity = 44) {
            append("GeneratedJsonAdapter(").append("PlaylistBookmarkRecord").append(')')
        }
    }
}
