/*
 * Moshi adapter for WebCompanionAd in which both properties are required and non-null. fromJson
 * matches names through the options table and throws as soon as either value is JSON null. It
 * skips unknown names, and once the object ends it throws if either name never appeared. toJson
 * writes both fields in a fixed order.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WebCompanionAdJsonAdapter(moshi: Moshi) : JsonAdapter<WebCompanionAd>() {
    private val options: JsonReader.Options = JsonReader.Options.of("targetAPI",
            "companionAdURL")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "targetAPI")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("WebCompanionAd").append(')')
    }

    override fun fromJson(reader: JsonReader): WebCompanionAd {
        var targetAPI: String? = null
        var companionAdURL: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null is rejected here instead of being left for the missing-property
                    // check, so the error tells a null value apart from an absent name.
                    targetAPI = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetAPI", "targetAPI", reader)
                }
                1 -> {
                    companionAdURL = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("companionAdURL", "companionAdURL", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Null here can only mean the name was absent, since null values already threw inside the
        // loop; with duplicate names the last value wins.
        return WebCompanionAd(
                targetAPI = targetAPI ?: throw Util.missingProperty("targetAPI", "targetAPI", reader),
                companionAdURL = companionAdURL ?: throw Util.missingProperty("companionAdURL", "companionAdURL", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WebCompanionAd?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("targetAPI")
        this.stringAdapter.toJson(writer, value_.targetAPI)
        writer.name("companionAdURL")
        this.stringAdapter.toJson(writer, value_.companionAdURL)
        writer.endObject()
    }
}
