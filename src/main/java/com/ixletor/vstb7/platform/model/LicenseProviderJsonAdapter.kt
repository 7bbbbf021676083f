/*
 * Converts LicenseProvider to and from a JSON object with the string keys provider and version,
 * and both keys are required. fromJson collects each key into a nullable local in any order, skips
 * unknown keys and builds the object only after the JSON object closes. toJson writes both keys
 * back in that same order. One string adapter serves both fields.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class LicenseProviderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LicenseProvider>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "provider",
        "version"
    )

    /**
     * Shared by both fields; fromJson rejects any null this adapter returns, so neither property
     * can end up null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "provider"
    )

    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(")
            append("LicenseProvider")
            append(')')
        }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): LicenseProvider {
        var provider: String? = null
        var version: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws unexpectedNull at once, while a key that never
                // appears throws missingProperty after endObject; a repeated key keeps its last
                // value.
                0 -> provider =
                    this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "provider",
                            "provider",
                            reader
                        )
                1 -> version = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "version",
                        "version",
                        reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return LicenseProvider(
            provider = provider ?: throw Util.missingProperty(
                "provider", "provider", reader
            ),
            version = version ?: throw Util.missingProperty(
                "version", "version", reader
            )
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: LicenseProvider?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("provider")
        this.stringAdapter.toJson(writer, value_.provider)
        writer.name("version")
        this.stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
