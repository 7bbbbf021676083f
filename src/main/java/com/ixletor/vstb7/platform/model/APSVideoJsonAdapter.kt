/*
 * Converts APSVideo to and from JSON with Moshi, mapping width, height and videoExtension to the
 * short keys "w", "h" and "ext". Those three are required, and only customExtensions has a
 * default, tracked by bit 3 of a mask. fromJson collects values in locals, checks the required
 * ones after endObject, and then calls either the primary constructor or a cached
 * default-arguments constructor. toJson writes the four keys in a fixed order, and the ext value
 * is handled by the adapter Moshi resolves for APSVideoExtension.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSVideoJsonAdapter(moshi: Moshi) : JsonAdapter<APSVideo>() {
    /**
     * The JSON names differ from the Kotlin names; the error calls below pass both, for example
     * "width" with "w".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("w", "h", "ext", "customExtensions")

    /**
     * One Int adapter serves both w and h, in both directions.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "width")

    private val aPSVideoExtensionAdapter: JsonAdapter<APSVideoExtension> =
        moshi.adapter(APSVideoExtension::class.java, emptySet(), "videoExtension")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "customExtensions"
        )

    @Volatile
    private var constructorRef: Constructor<APSVideo>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("APSVideo").append(')')
    }

    override fun fromJson(reader: JsonReader): APSVideo {
        var width: Int? = null
        var height: Int? = null
        var ext: APSVideoExtension? = null
        var customExtensions: Map<String, Any>? = null
        // Bits cleared here mark optional properties that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for w, h or ext throws unexpectedNull at once; a missing key throws
                // missingProperty only after the object ends.
                0 -> width = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("width", "w", reader)
                1 -> height = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("height", "h", reader)
                2 -> ext = aPSVideoExtensionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("videoExtension", "ext", reader)
                3 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Bit 3 is customExtensions' constructor position, after width, height and
                    // videoExtension at 0 to 2.
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // (1 shl 3).inv() is -9: customExtensions was present, so every argument is known.
        // {"w":640,"h":360,"ext":{…}} leaves mask0 at -1, and the reflective path uses
        // customExtensions' default.
        if (mask0 == (1 shl 3).inv()) {
            return APSVideo(
                width ?: throw Util.missingProperty("width", "w", reader),
                height ?: throw Util.missingProperty("height", "h", reader),
                ext ?: throw Util.missingProperty("videoExtension", "ext", reader),
                customExtensions
            )
        }
        // The parameter list must match APSVideo's primary constructor exactly, with primitive
        // ints for width and height, followed by the mask and the marker, or the lookup fails.
        val localConstructor: Constructor<APSVideo> = this.constructorRef
            ?: APSVideo::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                APSVideoExtension::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The required values are checked again here because this path is taken whenever
        // customExtensions is absent.
        return localConstructor.newInstance(
            width ?: throw Util.missingProperty("width", "w", reader),
            height ?: throw Util.missingProperty("height", "h", reader),
            ext ?: throw Util.missingProperty("videoExtension", "ext", reader),
            customExtensions,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSVideo?) {
        // A null top-level value is rejected; use nullSafe() to allow null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("w")
        intAdapter.toJson(writer, value_.width)
        writer.name("h")
        intAdapter.toJson(writer, value_.height)
        writer.name("ext")
        // videoExtension is written under "ext", the same key fromJson reads it from.
        aPSVideoExtensionAdapter.toJson(writer, value_.videoExtension)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
