/*
 * Converts AnonymousTokenRequest to and from a JSON object holding one deviceId string. It has no
 * defaulted property, so it needs no mask or reflection. fromJson collects deviceId, skips other
 * keys and calls the constructor directly, while toJson writes the single key.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnonymousTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AnonymousTokenRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "deviceId")

    override fun fromJson(reader: JsonReader): AnonymousTokenRequest {
        var deviceId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null deviceId throws unexpectedNull at once, while a missing key throws
                // missingProperty after endObject. If the key repeats, the last value is kept.
                0 -> deviceId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("deviceId", "deviceId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AnonymousTokenRequest(
            deviceId = deviceId
                ?: throw Util.missingProperty("deviceId", "deviceId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AnonymousTokenRequest?) {
        // A null value is rejected rather than written; to output null, callers must wrap the
        // adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AnonymousTokenRequest").append(')')
    }
}
