/*
 * Reads and writes NoDataResponse as a JSON object with a single "header" field, handing the
 * header itself to the ResponseHeader adapter that Moshi supplies. fromJson walks the object's
 * names once, keeps the last header it sees, skips unknown fields and then builds the response;
 * toJson writes just that one field.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NoDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NoDataResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("header")

    private val responseHeaderAdapter: JsonAdapter<ResponseHeader> = moshi.adapter(
        ResponseHeader::class.java, emptySet(), "header")

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("NoDataResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): NoDataResponse {
        reader.beginObject()
        var header_: ResponseHeader? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null header throws at once rather than being treated as absent.
                    header_ = responseHeaderAdapter.fromJson(reader)
                    if (header_ == null) {
                        throw Util.unexpectedNull("header_", "header", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without "header", such as {}, throws a missing-property error here.
        return NoDataResponse(
            header_ ?: throw Util.missingProperty("header_", "header", reader)
        )
    }

    /**
     * Null input throws; callers that need null output must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: NoDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }
        writer.beginObject()
        writer.name("header")
        responseHeaderAdapter.toJson(writer, value_.header)
        writer.endObject()
    }
}
