/*
 * Converts StreamSidebandMetadata to and from JSON with Moshi, using adapters fetched once in the
 * constructor and shared by both directions. fromJson collects keys in any order into nullable
 * locals and builds the object only after the whole JSON object is read. An explicit null fails at
 * once, while an absent key fails afterwards as a missing property. toJson always writes the four
 * keys in a fixed order.
 */
package com.ixletor.vstb7.player.triton.internal.sbm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [StreamSidebandMetadata].
 */
class StreamSidebandMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<StreamSidebandMetadata>() {

    /**
     * selectName returns the index of the matching name here, so this order must match the when
     * branches in fromJson; for example, "timestamp" gives 2.
     */
    private val options = JsonReader.Options.of(
        "type",
        "name",
        "timestamp",
        "parameters"
    )

    /**
     * One String adapter serves both the type and name fields.
     */
    private val stringAdapter = moshi.adapter<String>(kotlin.String::class.java, emptySet(), "type")
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "timestampMs")
    /**
     * Values inside the parameters map are read as plain Any, so nested objects stay as maps.
     */
    private val mapAdapter = moshi.adapter<Map<String, Any>>(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "cuePointParameters")

    override fun fromJson(reader: JsonReader): StreamSidebandMetadata {
        var type: String? = null
        var name: String? = null
        var timestampMs: Long? = null
        var cuePointParameters: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice keeps its last value.
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> timestampMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timestampMs", "timestamp", reader)
                3 -> cuePointParameters = mapAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cuePointParameters", "parameters", reader)
                -1 -> {
                    // Keys not listed in options give -1 and are skipped together with their
                    // values, so extra fields in the JSON are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so when several keys are absent the error names type
        // first, then name, timestamp and parameters.
        return StreamSidebandMetadata(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            timestampMs = timestampMs ?: throw Util.missingProperty("timestampMs", "timestamp", reader),
            cuePointParameters = cuePointParameters
                ?: throw Util.missingProperty("cuePointParameters", "parameters", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StreamSidebandMetadata?) {
        // A null value is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("type")
            stringAdapter.toJson(writer, value_.type)
            writer.name("name")
            stringAdapter.toJson(writer, value_.name)
            writer.name("timestamp")
            longAdapter.toJson(writer, value_.timestampMs)
            writer.name("parameters")
            mapAdapter.toJson(writer, value_.cuePointParameters)
            writer.endObject()
        }
    }

    /**
     * The capacity of 44 matches the length of "GeneratedJsonAdapter(StreamSidebandMetadata)".
     */
    override fun toString() = buildString(44) {
        append("GeneratedJsonAdapter(").append("StreamSidebandMetadata").append(')')
    }
}
