/*
 * Converts a ClientRegistrationToken to and from a JSON object whose keys "secret", "expiry" and
 * "deviceId" map to jwaSecret, expireInSeconds and deviceID. fromJson reads the keys in any order
 * into nullable locals and builds the token only after the object closes. A missing key or an
 * explicit null raises an error naming both the property and the key. toJson writes the three keys
 * in a fixed order and rejects a null token.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientRegistrationTokenJsonAdapter(moshi: Moshi) : JsonAdapter<ClientRegistrationToken>() {
    /**
     * The position of each name here is the case number in fromJson's when, so reordering these
     * names breaks the mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("secret", "expiry", "deviceId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "jwaSecret")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "expireInSeconds")
    override fun toString(): String = "GeneratedJsonAdapter(ClientRegistrationToken)"
    override fun fromJson(reader: JsonReader): ClientRegistrationToken {
        var result0: String? = null
        var result1: Long? = null
        var result2: String? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null for this key throws at once rather than being treated
                    // as absent.
                    result0 = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jwaSecret", "secret", reader)
                    continue
                }
                1 -> {
                    result1 = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expireInSeconds", "expiry", reader)
                    continue
                }
                2 -> {
                    result2 = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceID", "deviceId", reader)
                    continue
                }
                -1 -> {
                    // Unknown name: skip it and its value
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local null, so missingProperty throws. For example,
        // {"secret":"a","expiry":5} fails on deviceId.
        return ClientRegistrationToken(result0 ?: throw Util.missingProperty("jwaSecret", "secret", reader), result1 ?: throw Util.missingProperty("expireInSeconds", "expiry", reader), result2 ?: throw Util.missingProperty("deviceID", "deviceId", reader))
    }

    override fun toJson(writer: JsonWriter, value_: ClientRegistrationToken?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("secret")
        this.stringAdapter.toJson(writer, value_.jwaSecret)
        writer.name("expiry")
        this.longAdapter.toJson(writer, value_.expireInSeconds)
        writer.name("deviceId")
        this.stringAdapter.toJson(writer, value_.deviceID)
        writer.endObject()
    }
}
