/*
 * Converts ErrorDetail to and from a JSON object holding two required strings, code and
 * description, both through one shared String adapter. Unknown keys are skipped. A null value
 * fails during the read loop, and a key that never appears fails once the object has been closed.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorDetailJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorDetail>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "code")

    override fun fromJson(reader: JsonReader): ErrorDetail? {
        var _reader = reader
        var code: String? = null
        var description: String? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(this.options)) {
                -1 -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
                // For example, {"code":null} throws here for code, while {"description":"x"} gets
                // through the loop and fails afterwards for the missing code.
                0 -> code = this.stringAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("code", "code", _reader)
                1 -> description = this.stringAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("description", "description", _reader)
            }
        }
        _reader.endObject()
        // An ErrorDetail is built only when both fields were seen, and code is checked first.
        return when {
            code == null -> throw Util.missingProperty("code", "code", _reader)
            description == null -> throw Util.missingProperty("description", "description", _reader)
            else -> ErrorDetail(code, description)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ErrorDetail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.stringAdapter.toJson(writer, value_.code)
        writer.name("description")
        this.stringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ErrorDetail" + ')'
    }
}
