/*
 * Converts APSVideoImpression to and from JSON with Moshi. The optional id and customExtensions
 * each clear a bit in a mask when their key appears, while video is required and is read by the
 * adapter Moshi resolves for APSVideo. After the object is read, the mask chooses either the
 * primary constructor or a cached default-arguments constructor, so absent keys take the declared
 * defaults. toJson always writes all three keys in the same order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSVideoImpressionJsonAdapter(moshi: Moshi) : JsonAdapter<APSVideoImpression>() {
    /**
     * The indices 0 to 2 that selectName returns from this list must line up with the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "video", "customExtensions")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val aPSVideoAdapter: JsonAdapter<APSVideo> =
        moshi.adapter(APSVideo::class.java, emptySet(), "video")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "customExtensions"
        )

    @Volatile
    private var constructorRef: Constructor<APSVideoImpression>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("APSVideoImpression").append(')')
    }

    override fun fromJson(reader: JsonReader): APSVideoImpression {
        var id: String? = null
        var video: APSVideo? = null
        var customExtensions: Map<String, Any>? = null
        // Bits cleared here mark optional properties that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // Bit 0 matches id's constructor position; it is cleared even when the value
                    // read is null.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                // A JSON null for video throws here; an absent video key passes this loop and
                // throws after endObject.
                1 -> video = aPSVideoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("video", "video", reader)
                2 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ((1 shl 0) or (1 shl 2)).inv() is ~5, which is -6: both optional keys were seen and bit
        // 1 for video was never touched. {"video":{…}} leaves mask0 at -1, so the reflective path
        // gives id and customExtensions their defaults.
        if (mask0 == ((1 shl 0) or (1 shl 2)).inv()) {
            return APSVideoImpression(
                id,
                video ?: throw Util.missingProperty("video", "video", reader),
                customExtensions
            )
        }
        // The parameter types must follow the primary constructor's order, then the Int mask and
        // the marker type.
        val localConstructor: Constructor<APSVideoImpression> = this.constructorRef
            ?: APSVideoImpression::class.java.getDeclaredConstructor(
                String::class.java,
                APSVideo::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // video is checked before the reflective call, so a missing video fails with Moshi's
        // missing-property error and not a reflection error.
        return localConstructor.newInstance(
            id,
            video ?: throw Util.missingProperty("video", "video", reader),
            customExtensions,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSVideoImpression?) {
        // A null top-level value is rejected here; wrapping the adapter with nullSafe() handles
        // null before this method runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // id and customExtensions are named even when null; whether the null is then emitted
        // depends on the writer's serializeNulls setting.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("video")
        aPSVideoAdapter.toJson(writer, value_.video)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
