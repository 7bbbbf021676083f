/*
 * Converts ResponseHeader to and from a JSON object with the keys source, code, message,
 * system_time and errors. fromJson reads the keys in any order into local variables and uses a bit
 * mask to track which of the two defaulted properties, system_time and errors, appeared. It then
 * builds the object with the plain constructor when both appeared. Otherwise it uses the Kotlin
 * synthetic defaults constructor, which it finds by reflection once and caches. toJson always
 * writes all five keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class ResponseHeaderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseHeader>() {
    /**
     * The position of each name here is the index that selectName returns in fromJson, so this
     * order must match the when branches: 0 source, 1 code, 2 message, 3 system_time, 4 errors.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("source", "code", "message",
        "system_time", "errors")

    /**
     * This one adapter is used for both source and message.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "source")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "systemTime")

    private val listOfResponseErrorAdapter: JsonAdapter<List<ResponseError>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ResponseError::class.java),
        emptySet(), "subErrors")

    @Volatile
    private var constructorRef: Constructor<ResponseHeader>? = null

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter").append('(').append("ResponseHeader").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseHeader {
        var source: String? = null
        var code: Int? = null
        var message: String? = null
        var systemTime: Long = 0
        var subErrors: List<ResponseError>? = null
        // All bits start set. Reading system_time clears bit 3 and reading errors clears bit 4,
        // and any bit still set tells the defaults constructor to use that parameter's declared
        // default.
        var mask: Int = -1
        reader.beginObject()
        // Keys may arrive in any order, and a repeated key overwrites the value read earlier.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    source = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here, while an absent key only fails after
                    // endObject, through missingProperty.
                    if (source == null) {
                        throw unexpectedNull("source", "source", reader)
                    }
                }
                1 -> {
                    code = intAdapter.fromJson(reader)
                    if (code == null) {
                        throw unexpectedNull("code", "code", reader)
                    }
                }
                2 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw unexpectedNull("message", "message", reader)
                    }
                }
                3 -> {
                    systemTime = longAdapter.fromJson(reader) ?: throw unexpectedNull("systemTime",
                        "system_time", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    subErrors = listOfResponseErrorAdapter.fromJson(reader) ?: throw
                        unexpectedNull("subErrors", "errors", reader)
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // -1 with bits 3 and 4 cleared equals 0xffffffe7, so this branch runs only when both
        // defaulted keys were read; subErrors then holds a non-null list, which makes the cast
        // below hold.
        if (mask == 0xffffffe7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return ResponseHeader(
                source = source ?: throw missingProperty("source", "source", reader),
                code = code ?: throw missingProperty("code", "code", reader),
                message = message ?: throw missingProperty("message", "message", reader),
                systemTime = systemTime,
                subErrors = subErrors as List<ResponseError>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (happens when we use default
            // parameters and one or more of them is absent)
            val localConstructor: Constructor<ResponseHeader> = this.constructorRef ?:
                    ResponseHeader::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.java, String::class.java, Long::class.java, List::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
                    it }
            // Example: JSON with system_time but no errors leaves mask at 0xfffffff7, so bit 4
            // stays set and subErrors gets its default while the null passed for it is ignored; if
            // system_time is missing, the placeholder 0 is likewise ignored. The trailing null
            // fills the marker parameter.
            return localConstructor.newInstance(
                source ?: throw missingProperty("source", "source", reader),
                code ?: throw missingProperty("code", "code", reader),
                message ?: throw missingProperty("message", "message", reader),
            /* systemTime = */ systemTime,
                subErrors,
            /* mask = */ mask,
            /* DefaultConstructorMarker = */ null
            )
        }
    }

    /**
     * Null is rejected instead of being written as JSON null. The keys system_time and errors are
     * the JSON names for systemTime and subErrors, mirroring the names that fromJson accepts.
     */
    override fun toJson(writer: JsonWriter, value_: ResponseHeader?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("system_time")
        longAdapter.toJson(writer, value_.systemTime)
        writer.name("errors")
        listOfResponseErrorAdapter.toJson(writer, value_.subErrors)
        writer.endObject()
    }
}
