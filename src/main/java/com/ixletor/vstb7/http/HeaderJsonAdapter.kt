/*
 * Converts Header values to and from a JSON object with the keys source, code, message,
 * system_time, tracking_id and errors. Each value is handed to a String, Int, Long or
 * List<ErrorDetail> adapter, all taken from the Moshi instance when the adapter is constructed.
 * fromJson collects fields in any order and builds the Header only after the whole object has been
 * read. Of the six fields, only errors may be absent or null. toJson writes all six keys in a
 * fixed order.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class HeaderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Header>() {
    /**
     * The position of each name here is the index that selectName returns, and the numbered
     * branches in fromJson depend on it, so reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("source", "code", "message",
            "system_time", "tracking_id", "errors")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "source")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "code")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "systemTime")

    override fun toString(): String = buildString(28) {
                append("GeneratedJsonAdapter(").append("Header").append(')') }
    /**
     * errors is the only nullable property, so its adapter is typed as a nullable
     * List<ErrorDetail>.
     */
    private val errorListAdapter: JsonAdapter<List<ErrorDetail>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ErrorDetail::class.java),
            emptySet(), "errors")

    override fun fromJson(reader: JsonReader): Header {
        var source: String? = null
        var code: Int? = null
        var message: String? = null
        var systemTime: Long? = null
        var trackingId: String? = null
        // Unlike the other five locals, errors has no missing-property check below, so it stays
        // null when the key is absent.
        var errors: List<ErrorDetail>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns a key's index in options, or -1 for any key not listed there.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent key fails only after
                // the object ends.
                0 -> source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                        "source", reader)
                1 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                        reader)
                2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                3 -> systemTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime",
                        "system_time", reader)
                4 -> trackingId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackingId",
                        "tracking_id", reader)
                // There is no null check here, so "errors": null is accepted as a null list.
                5 -> errors = errorListAdapter.fromJson(reader)
                -1 -> {
                    // Skipping both the name and its value keeps the reader positioned at the next
                    // key, so unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only here. For example, {"source":"a","code":1} reaches this
        // point and then fails on message.
        return Header(
                source = source ?: throw Util.missingProperty("source", "source", reader),
                code = code ?: throw Util.missingProperty("code", "code", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                systemTime = systemTime ?: throw Util.missingProperty("systemTime", "system_time", reader),
                trackingId = trackingId ?: throw Util.missingProperty("trackingId", "tracking_id", reader),
                errors = errors
        )
    }

    override fun toJson(writer: JsonWriter, value: Header?) {
        // A null Header is rejected, so callers that need to write null must use a nullSafe
        // wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source")
        stringAdapter.toJson(writer, value.source)
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("system_time")
        longAdapter.toJson(writer, value.systemTime)
        writer.name("tracking_id")
        stringAdapter.toJson(writer, value.trackingId)
        writer.name("errors")
        // A null errors list is passed to the list adapter like any other value rather than being
        // skipped here.
        errorListAdapter.toJson(writer, value.errors)
        writer.endObject()
    }
}
