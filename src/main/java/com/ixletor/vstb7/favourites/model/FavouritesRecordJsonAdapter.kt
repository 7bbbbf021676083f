/*
 * Moshi adapter that turns a JSON object with keys itemId and ut into a FavouritesRecord and back.
 * fromJson records in a bit mask whether ut was read. It then uses the plain constructor when ut
 * was read, or else a default-argument constructor found by reflection, so the declared default
 * fills the timestamp. toJson always writes both keys in a fixed order.
 */
package com.ixletor.vstb7.favourites.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FavouritesRecordJsonAdapter(moshi: Moshi) : JsonAdapter<FavouritesRecord>() {

    /**
     * Cached default-argument constructor. If two threads look it up at the same time, the
     * reflection simply runs twice, so no lock is used.
     */
    @Volatile
    private var constructorRef: Constructor<FavouritesRecord>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("itemId", "ut")

    private val contentIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "contentId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timestamp")

    override fun fromJson(reader: JsonReader): FavouritesRecord {
        var contentId: String? = null
        // Only a placeholder: when ut is absent, its mask bit stays set and the constructor
        // ignores this value.
        var timestamp: Long? = 0L

        // With all bits set, every defaultable parameter uses its default; bit 1 (value 2) tracks
        // ut. A repeated key overwrites the earlier value, so the last one wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> contentId =
                        contentIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId",
                                "itemId", reader)

                1 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "ut",
                            reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with only bit 1 cleared is 0xFFFFFFFD, meaning ut was read, so every argument is
        // known and the ordinary constructor is enough.
        if (mask0 == 0xFFFFFFFD.toInt()) {
            return FavouritesRecord(
                contentId = contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
                timestamp = timestamp!!,
            )
        } else {
            // Example: {"itemId":"a"} leaves the mask at -1, so the synthetic constructor sees bit
            // 1 set and fills timestamp with Long.MIN_VALUE.
            @Suppress("UNCHECKED_CAST")
            val constructor: Constructor<FavouritesRecord> = this.constructorRef ?: FavouritesRecord::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return constructor.newInstance(
                contentId ?: throw Util.missingProperty("contentId", "itemId", reader),
                timestamp, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FavouritesRecord?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("itemId")
        contentIdAdapter.toJson(writer, value_.contentId)
        writer.name("ut")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }

    /**
     * 38 is the exact length of GeneratedJsonAdapter(FavouritesRecord).
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("FavouritesRecord").append(')')
    }
}
