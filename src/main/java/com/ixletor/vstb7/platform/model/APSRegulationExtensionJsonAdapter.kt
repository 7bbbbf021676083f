/*
 * Converts APSRegulationExtension to and from a JSON object with a required "us_privacy" string
 * and an optional "customExtensions" map. fromJson reads keys into locals and clears bit 1 of a
 * mask when customExtensions appears. With the bit cleared it calls the primary constructor.
 * Otherwise it hands the mask to a cached reflective handle on the Kotlin default-argument
 * constructor, so customExtensions takes its declared default. toJson names both keys in order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSRegulationExtensionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<APSRegulationExtension>() {
    /**
     * Filled on the first read that omits customExtensions and reused on later reads.
     */
    @Volatile
    private var constructorRef: Constructor<APSRegulationExtension>? = null

    /**
     * Indices 0 and 1 are the values selectName returns for the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "us_privacy",
            "customExtensions",
        )

    /**
     * Used only for privacyToken.
     */
    @Suppress("UNCHECKED_CAST")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "privacyToken")

    @Suppress("UNCHECKED_CAST")
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter<Map<String, Any>?>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java,
            ),
            emptySet(),
            "customExtensions",
        ) as JsonAdapter<Map<String, Any>?>

    /**
     * 44 is the exact result length: 21 prefix characters, 22 for the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(").append("APSRegulationExtension").append(')') }

    override fun fromJson(reader: JsonReader): APSRegulationExtension {
        var privacyToken: String? = null
        var customExtensions: Map<String, Any>? = null
        // Bit 1 stands for customExtensions, the second constructor parameter, and it is the only
        // bit ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    privacyToken =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacyToken", "us_privacy", reader)
                1 -> {
                    // A JSON null here still counts as present; because the declared default is
                    // also null, both paths yield the same value.
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equality holds only when customExtensions was read: -1 with bit 1 cleared is the inverse
        // of 2.
        if (mask0 == 0x00000002.inv()) {
            return APSRegulationExtension(
                privacyToken = privacyToken ?: throw Util.missingProperty("privacyToken", "us_privacy", reader),
                customExtensions = customExtensions,
            )
        } else {
            // Defaults were used for some properties, so go through the synthetic constructor.
            val localConstructor: Constructor<APSRegulationExtension> =
                this.constructorRef ?: APSRegulationExtension::class.java.getDeclaredConstructor(
                    String::class.java,
                    Map::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // A missing us_privacy key throws before the constructor runs; mask0 still at -1 makes
            // it use the default for customExtensions, and the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                privacyToken ?: throw Util.missingProperty("privacyToken", "us_privacy", reader),
                customExtensions,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: APSRegulationExtension?,
    ) {
        // A null instance throws; wrap this adapter with nullSafe to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("us_privacy")
        stringAdapter.toJson(writer, value_.privacyToken)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
