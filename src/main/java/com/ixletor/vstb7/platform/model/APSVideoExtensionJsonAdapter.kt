/*
 * Converts APSVideoExtension to and from JSON with Moshi, storing the property slotID under the
 * JSON key "slotId". fromJson reads the object into locals and uses a bit mask to record whether
 * the defaulted customExtensions appeared. The mask decides between a plain constructor call and
 * Kotlin's default-arguments constructor, which is found once and cached in constructorRef. toJson
 * writes both keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSVideoExtensionJsonAdapter(moshi: Moshi) : JsonAdapter<APSVideoExtension>() {
    /**
     * selectName returns the index of a key in this list, so the order must match the when
     * branches below; a key not in the list gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("slotId", "customExtensions")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "slotID")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "customExtensions"
        )

    @Volatile
    private var constructorRef: Constructor<APSVideoExtension>? = null

    /**
     * The capacity of 39 is exactly the length of the 39-character label built here.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("APSVideoExtension").append(')')
    }

    override fun fromJson(reader: JsonReader): APSVideoExtension {
        var slotID: String? = null
        var customExtensions: Map<String, Any>? = null
        // Bits cleared here mark optional properties that were present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for slotId fails at once, while a missing key is only caught after
                // endObject.
                0 -> slotID = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("slotID", "slotId", reader)
                1 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Bit 1 is customExtensions' constructor position; an explicit JSON null also
                    // clears it, so the null that was read is passed on.
                    mask0 = mask0 and (1 shl 1).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ~(1 shl 1) is -3, meaning customExtensions was present. {"slotId":"a"} leaves mask0 at
        // -1 and takes the reflective path, where the set bit applies the declared default.
        if (mask0 == (1 shl 1).inv()) {
            return APSVideoExtension(
                slotID ?: throw Util.missingProperty("slotID", "slotId", reader),
                customExtensions
            )
        }
        val localConstructor: Constructor<APSVideoExtension> = this.constructorRef
            ?: APSVideoExtension::class.java.getDeclaredConstructor(
                String::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the default-arguments constructor's marker parameter.
        return localConstructor.newInstance(
            slotID ?: throw Util.missingProperty("slotID", "slotId", reader),
            customExtensions,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSVideoExtension?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slotId")
        stringAdapter.toJson(writer, value_.slotID)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
