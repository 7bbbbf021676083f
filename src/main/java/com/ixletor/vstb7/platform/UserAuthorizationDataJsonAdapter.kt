/*
 * Converts UserAuthorizationData to and from a JSON object with a single accessToken key. Reading
 * ignores any other keys. It requires accessToken to be present and non-null. Writing rejects a
 * null value and emits only that one key.
 */
package com.ixletor.vstb7.platform

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class UserAuthorizationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserAuthorizationData>() {
    /**
     * With a single name, index 0 is the only match, and every other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accessToken")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "accessToken")

    override fun fromJson(reader: JsonReader): UserAuthorizationData {
        var accessToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "accessToken": null throws here, before the object has been fully read.
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
                        "accessToken", reader)
                -1 -> {
                    // Unknown keys are consumed together with their values so that parsing can
                    // continue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key fails only after endObject. For example, {} or {"other":1} throws a
        // missing-property error here.
        return UserAuthorizationData(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UserAuthorizationData?) {
        // A null value is rejected, so callers that need to write null must use a nullSafe
        // wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.endObject()
    }

    override fun toString(): String = buildString(43) {
                append("GeneratedJsonAdapter(").append("UserAuthorizationData").append(')') }
}
