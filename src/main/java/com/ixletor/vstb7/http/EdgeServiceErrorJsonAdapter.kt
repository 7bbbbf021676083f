/*
 * Maps EdgeServiceError to and from a JSON object whose single key, header, holds a Header handled
 * by the Header adapter from the Moshi instance. Reading requires header to be present and not
 * null, and writing emits just that key.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EdgeServiceErrorJsonAdapter(moshi: Moshi) : JsonAdapter<EdgeServiceError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("header")

    private val headerAdapter: JsonAdapter<Header> = moshi.adapter(Header::class.java, emptySet(),
        "header")

    override fun fromJson(reader: JsonReader): EdgeServiceError? {
        var _reader = reader
        var header: Header? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(this.options)) {
                -1 -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
                // A JSON null for header fails right here, naming header_ as the property, instead
                // of waiting for the missing-key check.
                0 -> header = this.headerAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("header_", "header", _reader)
            }
        }
        _reader.endObject()
        // If header is still null at this point, the key never appeared, because a null value
        // would already have thrown inside the loop.
        return header?.let {
            EdgeServiceError(it)
        } ?: throw Util.missingProperty("header_", "header", _reader)
    }

    override fun toJson(writer: JsonWriter, value_: EdgeServiceError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        this.headerAdapter.toJson(writer, value_.header)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "EdgeServiceError" + ')'
    }
}
