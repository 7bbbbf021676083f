/*
 * Reads and writes ResponseError as a two-key JSON object, matching keys by their index in options
 * and passing the int and string values to adapters obtained from Moshi. fromJson collects both
 * values into nullable locals and builds the object only after the closing brace, so the order of
 * keys in the input does not matter.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [ResponseError]. Missing or null fields are rejected.
 */
class ResponseErrorJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseError>() {
    /**
     * Index 0 is code and 1 is description, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "description",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!, emptySet(), "code"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "description"
    )

    override fun toString(): String =
        StringBuilder(35).append("GeneratedJsonAdapter(").append("ResponseError").append(')').toString()

    override fun fromJson(reader: JsonReader): ResponseError {
        reader.beginObject()
        var code: Int? = null
        var description: String? = null

        // Unknown keys are skipped along with their values, and a repeated key keeps its last
        // value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ResponseError(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
        )
    }

    /**
     * Always emits both keys, code first; a null value_ throws instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: ResponseError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
