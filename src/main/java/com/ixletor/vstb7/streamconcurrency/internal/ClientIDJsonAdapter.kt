/*
 * Converts ClientID to and from a JSON object with the single key deviceId, using one shared
 * String adapter from the given Moshi instance. Reading an explicit null fails at once, and a
 * missing key fails after the object ends.
 */
package com.ixletor.vstb7.streamconcurrency.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientIDJsonAdapter(moshi: Moshi) : JsonAdapter<ClientID>() {

    private val options = JsonReader.Options.of(
        "deviceId"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): ClientID {
        var id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for deviceId; any other key gives -1 and is skipped with its
            // value, and a repeated deviceId keeps the last value.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "deviceId", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching here without a deviceId key throws a missing-property error.
        return ClientID(
            id ?: throw Util.missingProperty("id", "deviceId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ClientID?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    /**
     * The capacity of 30 matches the length of "GeneratedJsonAdapter(ClientID)".
     */
    override fun toString(): String =
        buildString(30) {
            append("GeneratedJsonAdapter(").append("ClientID")
            append(')')
        }

}
