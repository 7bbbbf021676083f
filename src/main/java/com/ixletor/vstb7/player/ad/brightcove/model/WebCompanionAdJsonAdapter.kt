/*
 * Converts WebCompanionAd objects to and from JSON with Moshi, using the keys targetAPI and
 * companionAdURL. fromJson reads the object once and skips unknown keys. It fails if either value
 * is null or absent. toJson writes both keys in that order.
 */
package com.ixletor.vstb7.player.ad.brightcove.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WebCompanionAdJsonAdapter(moshi: Moshi) : JsonAdapter<WebCompanionAd>() {
    private val options: JsonReader.Options = JsonReader.Options.of("targetAPI", "companionAdURL")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "targetAPI",
    )

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("WebCompanionAd")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): WebCompanionAd {
        reader.beginObject()
        var targetAPI: String? = null
        var companionAdURL: String? = null
        while (reader.hasNext()) {
            // Indexes 0 and 1 follow the order given to Options.of above, and -1 means a key
            // outside that list.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key present with a JSON null fails here with unexpectedNull. A key never seen
                // leaves the local null and fails below with missingProperty.
                0 -> targetAPI =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("targetAPI", "targetAPI", reader)
                1 -> companionAdURL =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("companionAdURL", "companionAdURL", reader)
            }
        }
        reader.endObject()
        // Neither field has a default, so the regular constructor is called directly and no bit
        // mask is needed, unlike in the cue point adapter.
        return WebCompanionAd(
            targetAPI = targetAPI ?: throw Util.missingProperty("targetAPI", "targetAPI", reader),
            companionAdURL = companionAdURL ?: throw Util.missingProperty(
                "companionAdURL",
                "companionAdURL",
                reader,
            ),
        )
    }

    override fun toJson(writer: JsonWriter, value_: WebCompanionAd?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("targetAPI")
        stringAdapter.toJson(writer, value_.targetAPI)
        writer.name("companionAdURL")
        stringAdapter.toJson(writer, value_.companionAdURL)
        writer.endObject()
    }
}
