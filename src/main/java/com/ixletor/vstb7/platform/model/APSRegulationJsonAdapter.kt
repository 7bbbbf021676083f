/*
 * Converts APSRegulation to and from a JSON object keyed "ext" and "customExtensions", passing
 * each value to a nested adapter taken from the Moshi instance. fromJson accepts the keys in any
 * order and skips unknown ones. It then builds the result through the primary constructor, or,
 * when customExtensions was absent, through a cached default-argument constructor. toJson writes
 * "ext" and then "customExtensions".
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSRegulationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSRegulation>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ext",
        "customExtensions")

    private val aPSRegulationExtensionAdapter: JsonAdapter<APSRegulationExtension> =
        moshi.adapter(APSRegulationExtension::class.java, emptySet(), "extension")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "customExtensions")

    @Volatile
    private var constructorRef: Constructor<APSRegulation>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("APSRegulation").append(')')
    }

    override fun fromJson(reader: JsonReader): APSRegulation {
        var aPSRegulationExtension: APSRegulationExtension? = null
        var customExtensions: Map<String, Any>? = null
        // All bits start set; clearing bit 1 records that customExtensions was present, and -1 and
        // 0x7FFFFFFD gives exactly 0x7FFFFFFD.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null under "ext" fails here at once; an absent "ext" fails only
                // after the object is closed.
                0 -> aPSRegulationExtension = aPSRegulationExtensionAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("extension", "ext", reader)

                1 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x7FFFFFFD
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When the key was present, even as an explicit null, the constructor is called directly
        // and null is kept. When the key was absent, the mask stays -1, so bit 1 stays set and the
        // constructor below gives customExtensions its default value.
        if (mask0 == 0x7FFFFFFD) {
            return APSRegulation(
                extension = aPSRegulationExtension ?: throw Util.missingProperty("extension", "ext", reader),
                customExtensions = customExtensions,
            )
        }
        val localConstructor = constructorRef
            ?: APSRegulation::class.java.getDeclaredConstructor(APSRegulationExtension::class.java,
                Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        return localConstructor.newInstance(
            aPSRegulationExtension ?: throw Util.missingProperty("extension", "ext", reader),
            customExtensions,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSRegulation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ext")
        aPSRegulationExtensionAdapter.toJson(writer, value_.extension)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
