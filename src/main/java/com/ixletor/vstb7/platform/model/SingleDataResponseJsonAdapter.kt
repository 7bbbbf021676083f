/*
 * Generic Moshi adapter for SingleDataResponse that builds its Data adapter from the one type
 * argument passed at construction. fromJson reads header and data in any order and skips unknown
 * keys. It requires a non-null header, and a data value that is null or missing both end up as
 * null. toJson always writes header first and then the data name with its value.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Type

class SingleDataResponseJsonAdapter<Data>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<SingleDataResponse<Data>>() {
    init {
        // types holds the concrete type arguments. For SingleDataResponse<User> it is [User], and
        // types[0] then picks the data adapter. Any other count throws IllegalArgumentException at
        // construction.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [Data], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("header", "data")

    private val responseHeaderAdapter: JsonAdapter<ResponseHeader> =
        moshi.adapter(ResponseHeader::class.java, emptySet(), "header")

    private val nullableDataNullableAnyAdapter: JsonAdapter<Data?> = moshi.adapter<Data?>(types[0],
        emptySet(), "data")

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter").append('(').append("SingleDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SingleDataResponse<Data> {
        var header_: ResponseHeader? = null
        var data: Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null header throws here at once, while a missing header throws
                    // missingProperty when the result is built after endObject.
                    header_ = responseHeaderAdapter.fromJson(reader) ?: throw
                        unexpectedNull("header_", "header", reader)
                }
                1 -> {
                    // 'data' may be null
                    data = nullableDataNullableAnyAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return SingleDataResponse(
            header_ ?: throw missingProperty("header_", "header", reader),
            data
        )
    }

    /**
     * Null is rejected instead of being written as JSON null; a null data is still handed to the
     * Data adapter under the data name.
     */
    override fun toJson(writer: JsonWriter, value_: SingleDataResponse<Data>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        responseHeaderAdapter.toJson(writer, value_.header)
        writer.name("data")
        nullableDataNullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
