/*
 * Reads and writes EdgeServiceProxyError as a JSON object with four required keys: code, type and
 * message as strings, and errorCode as an Int. Parsing first collects whatever known keys appear
 * and throws at once on a JSON null. After the object closes, it throws for the first required key
 * that never appeared.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EdgeServiceProxyErrorJsonAdapter(moshi: Moshi) : JsonAdapter<EdgeServiceProxyError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code",
        "errorCode", "type", "message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "code")

    /**
     * Uses the primitive int type, so the value read must fit an Int. The nullable local errorCode
     * is what stands for "not yet seen".
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "errorCode")

    override fun fromJson(reader: JsonReader): EdgeServiceProxyError? {
        var _reader = reader
        var code: String? = null
        var errorCode: Int? = null
        var type: String? = null
        var message: String? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            // Duplicate keys are not rejected: a later value simply overwrites an earlier one.
            when (_reader.selectName(this.options)) {
                -1 -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
                0 -> code = this.stringAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("code", "code", _reader)
                1 -> errorCode = this.intAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("errorCode", "errorCode", _reader)
                2 -> type = this.stringAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("type", "type", _reader)
                3 -> message = this.stringAdapter.fromJson(_reader)
                        ?: throw Util.unexpectedNull("message", "message", _reader)
            }
        }
        _reader.endObject()
        // Checks run in declaration order, so a body missing both code and type reports only code.
        return when {
            code == null -> throw Util.missingProperty("code", "code", _reader)
            errorCode == null -> throw Util.missingProperty("errorCode", "errorCode", _reader)
            type == null -> throw Util.missingProperty("type", "type", _reader)
            message == null -> throw Util.missingProperty("message", "message", _reader)
            else -> EdgeServiceProxyError(code, errorCode, type, message)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EdgeServiceProxyError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written in options order, which matches the field order of the data
        // class.
        writer.beginObject()
        writer.name("code")
        this.stringAdapter.toJson(writer, value_.code)
        writer.name("errorCode")
        this.intAdapter.toJson(writer, value_.errorCode)
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("message")
        this.stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "EdgeServiceProxyError" + ')'
    }
}
