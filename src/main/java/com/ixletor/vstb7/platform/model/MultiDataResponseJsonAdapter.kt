/*
 * Converts between JSON objects holding a "header" and a "data" list and MultiDataResponse values
 * for one element type Data. The constructor asks Moshi for a ResponseHeader adapter and a
 * List<Data> adapter built from the single type argument, and fromJson and toJson hand each field
 * to them. fromJson records in a bitmask whether "data" appeared. When it did, it calls the
 * constructor directly; otherwise it looks up the defaults constructor by reflection once and
 * keeps it in constructorRef for later calls.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class MultiDataResponseJsonAdapter<Data>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<MultiDataResponse<out Data>>() {
    /**
     * Only one type argument is accepted because types[0] alone builds the list adapter; passing
     * two types, for example, throws IllegalArgumentException here.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [Data], " + "but received ${types.size}"
        }
    }

    /**
     * The order of names matters: selectName returns 0 for header and 1 for data, which match the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("header", "data")

    private val responseHeaderAdapter: JsonAdapter<ResponseHeader> = moshi.adapter(
        ResponseHeader::class.java, emptySet(), "header")

    private val listOfDataNullableAnyAdapter: JsonAdapter<List<Data>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, types[0]), emptySet(), "data")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; two first callers may
     * each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<MultiDataResponse<Data>>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("MultiDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MultiDataResponse<Data> {
        reader.beginObject()
        var header_: ResponseHeader? = null
        var data_: List<Data>? = null
        // Each cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        // Names not in options give -1 and their values are skipped, so extra JSON fields are
        // ignored; a repeated name overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    header_ = responseHeaderAdapter.fromJson(reader)
                    if (header_ == null) {
                        throw Util.unexpectedNull("header_", "header", reader)
                    }
                }
                1 -> {
                    data_ = listOfDataNullableAnyAdapter.fromJson(reader)
                    if (data_ == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                    // Only the data bit is cleared, so after a present data field mask0 equals
                    // exactly this value.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"header":{...},"data":[]} leaves the mask at the data-cleared value and
        // uses the plain constructor; without "data" the mask stays -1, and the reflected
        // constructor lets MultiDataResponse fill data itself.
        return if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST")
            MultiDataResponse<Data>(
                header = header_ ?: throw Util.missingProperty("header_", "header", reader),
                data = data_ as List<Data>
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MultiDataResponse<Data>> =
                this.constructorRef ?: (MultiDataResponse::class.java.getDeclaredConstructor(
                    ResponseHeader::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ) as Constructor<MultiDataResponse<Data>>).also { this.constructorRef = it }
            localConstructor.newInstance(
                header_ ?: throw Util.missingProperty("header_", "header", reader),
                data_,
                mask0,
                null
            )
        }
    }

    /**
     * Writes header then data in that order; a null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: MultiDataResponse<out Data>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }
        writer.beginObject()
        writer.name("header")
        responseHeaderAdapter.toJson(writer, value_.header)
        writer.name("data")
        listOfDataNullableAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
