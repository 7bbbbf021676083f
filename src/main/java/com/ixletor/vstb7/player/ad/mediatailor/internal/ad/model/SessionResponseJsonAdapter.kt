/*
 * Converts SessionResponse to and from JSON with Moshi. fromJson reads manifestUrl and trackingUrl
 * through one String adapter and skips any other key. It calls the constructor only after the
 * object is closed, so both keys must be present and non-null. toJson writes the same two keys
 * back. Neither field has a default, so no mask or reflective constructor is needed.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SessionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionResponse>() {
    /**
     * selectName returns 0 for manifestUrl and 1 for trackingUrl, which matches the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("manifestUrl",
                                                                    "trackingUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
                                                                   "manifestUrl")

    public override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SessionResponse").append(')') }

    public override fun fromJson(reader: JsonReader): SessionResponse {
        var manifestUrl: String? = null
        var trackingUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but holds JSON null fails at once with unexpectedNull.
                0 -> manifestUrl =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manifestUrl",
                                                                                    "manifestUrl",
                                                                                    reader)
                1 -> trackingUrl =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackingUrl",
                                                                                    "trackingUrl",
                                                                                    reader)
                // Unknown name, skip
                -1 -> {
                    // Unknown keys are read and dropped, so extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local variable null, which throws missingProperty. For
        // example, {"manifestUrl":"x"} fails on trackingUrl.
        return SessionResponse(manifestUrl ?: throw Util.missingProperty("manifestUrl",
                                                                         "manifestUrl", reader),
                               trackingUrl ?: throw Util.missingProperty("trackingUrl",
                                                                         "trackingUrl", reader))
    }

    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    public override fun toJson(
        writer: JsonWriter,
        value: SessionResponse?
    ) {
        // A null value is refused here. Nullable values need a nullSafe() wrapper around this
        // adapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes the keys under the same names fromJson reads, so the output parses back.
        writer.beginObject()
        writer.name("manifestUrl")
        stringAdapter.toJson(writer, value.manifestUrl)
        writer.name("trackingUrl")
        stringAdapter.toJson(writer, value.trackingUrl)
        writer.endObject()
    }
}
