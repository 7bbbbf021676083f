/*
 * Converts EpisodeBookmarkRecord to and from JSON with Moshi, using child adapters fetched once
 * from the Moshi instance when the adapter is built. Reading walks the object's keys and fills
 * local variables. A bit mask records which keys were seen, and it then decides between the
 * ordinary constructor and a defaults-aware constructor that is found by reflection and cached.
 * Writing emits the eight keys in a fixed order under their JSON names.
 */
package com.ixletor.vstb7.bookmarks.model

import com.ixletor.vstb7.platform.model.PlaybackMode as Mode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class EpisodeBookmarkRecordJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EpisodeBookmarkRecord>() {

    /**
     * The key order here fixes the index that selectName returns, so it must match the when
     * branches in fromJson: index 0 is "itemId" and index 7 is "cty".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "itemId", "seasonId", "episodeId", "seasonNumber", "episodeNumber", "mode", "nextEpisodeDetails", "cty",
    )

    /**
     * One String adapter serves contentId, seasonId, episodeId and contentType.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "contentId")

    /**
     * Uses the boxed Integer class to match the Int? properties, and serves both seasonNumber and
     * episodeNumber.
     */
    private val integerAdapter = moshi.adapter<Int>(Int::class.javaObjectType, emptySet(), "seasonNumber")

    private val modeAdapter = moshi.adapter<Mode>(Mode::class.java, emptySet(), "mode")

    private val nextEpisodeDetailsAdapter = moshi.adapter<BookmarksPutRecord>(BookmarksPutRecord::class.java, emptySet(), "nextEpisodeDetails")

    @Volatile
    private var constructorRef: Constructor<EpisodeBookmarkRecord>? = null

    override fun fromJson(reader: JsonReader): EpisodeBookmarkRecord {
        var contentId: String? = null
        var seasonId: String? = null
        var episodeId: String? = null
        var seasonNumber: Int? = null
        var episodeNumber: Int? = null
        var mode: Mode? = null
        var nextEpisodeDetails: BookmarksPutRecord? = null
        var contentType: String? = null
        // Starts with all 32 bits set, and each key read clears its own bit, from bit 0 for itemId
        // to bit 7 for cty. A bit still set later means the default is used, so with all eight
        // keys read the mask equals 0xffffff00.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Whatever the child adapter returns is stored and the bit is cleared, so an
                // explicit value replaces the default.
                0 -> { contentId = stringAdapter.fromJson(reader); mask = mask and 0x0000_0001.inv() }
                1 -> { seasonId = stringAdapter.fromJson(reader); mask = mask and 0x0000_0002.inv() }
                2 -> { episodeId = stringAdapter.fromJson(reader); mask = mask and 0x0000_0004.inv() }
                3 -> { seasonNumber = integerAdapter.fromJson(reader); mask = mask and 0x0000_0008.inv() }
                4 -> { episodeNumber = integerAdapter.fromJson(reader); mask = mask and 0x0000_0010.inv() }
                5 -> { mode = modeAdapter.fromJson(reader); mask = mask and 0x0000_0020.inv() }
                6 -> { nextEpisodeDetails = nextEpisodeDetailsAdapter.fromJson(reader); mask = mask and 0x0000_0040.inv() }
                7 -> { contentType = stringAdapter.fromJson(reader); mask = mask and 0x0000_0080.inv() }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All eight properties were present, so no defaults are needed
        if (mask == 0xffffff00.toInt()) {
            return EpisodeBookmarkRecord(
                contentId = contentId,
                seasonId = seasonId,
                episodeId = episodeId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                mode = mode,
                nextEpisodeDetails = nextEpisodeDetails,
                contentType = contentType,
            )
        }

        // Targets the synthetic Kotlin constructor that takes the eight values, an int mask and a
        // DefaultConstructorMarker, and it applies the default for every parameter whose bit is
        // still set. For example, a payload with only itemId and mode gives mask 0xffffffde, so
        // the other six fields fall back to null.
        val localConstructor: Constructor<EpisodeBookmarkRecord> = this.constructorRef
            ?: EpisodeBookmarkRecord::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType,
                Mode::class.java, BookmarksPutRecord::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }

        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            contentId, seasonId, episodeId, seasonNumber, episodeNumber, mode, nextEpisodeDetails, contentType, mask, null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeBookmarkRecord?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Each property is written under its JSON key, in the same order as options, so the output
        // can be read back by fromJson.
        writer.beginObject()
        writer.name("itemId"); stringAdapter.toJson(writer, value_.contentId)
        writer.name("seasonId"); stringAdapter.toJson(writer, value_.seasonId)
        writer.name("episodeId"); stringAdapter.toJson(writer, value_.episodeId)
        writer.name("seasonNumber"); integerAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episodeNumber"); integerAdapter.toJson(writer, value_.episodeNumber)
        writer.name("mode"); modeAdapter.toJson(writer, value_.mode)
        writer.name("nextEpisodeDetails"); nextEpisodeDetailsAdapter.toJson(writer, value_.nextEpisodeDetails)
        writer.name("cty"); stringAdapter.toJson(writer, value_.contentType)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 43 is the exact length of the result: 21 characters of prefix, 21 of class name
        // and the closing parenthesis.
        return buildString(capacity = 43) {
            append("GeneratedJsonAdapter(").append("EpisodeBookmarkRecord").append(')')
        }
    }
}
