/*
 * Converts APSBidExtension to and from JSON under its single key, targeting. fromJson reads the
 * object, skips any other keys, and requires targeting to be present and non-null. toJson writes
 * that one key through the APSTargetting adapter obtained from Moshi.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APSBidExtensionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSBidExtension>() {
    private val options: JsonReader.Options = JsonReader.Options.of("targeting")

    private val aPSTargettingAdapter: JsonAdapter<APSTargetting> =
        moshi.adapter(APSTargetting::class.java, emptySet(), "targeting")

    /**
     * The capacity of 37 matches 21 prefix characters, 15 for APSBidExtension and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("APSBidExtension").append(')')
    }

    /**
     * An explicit null throws unexpectedNull inside the loop, and a missing key is caught after
     * endObject with missingProperty, so both cases fail before construction.
     */
    override fun fromJson(reader: JsonReader): APSBidExtension {
        var targeting: APSTargetting? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    targeting = aPSTargettingAdapter.fromJson(reader)
                    if (targeting == null) {
                        throw Util.unexpectedNull("targeting", "targeting", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (targeting == null) {
            throw Util.missingProperty("targeting", "targeting", reader)
        }
        return APSBidExtension(
            targeting = targeting
        )
    }

    /**
     * A null value throws NullPointerException; wrap the adapter with nullSafe to write JSON null
     * instead.
     */
    override fun toJson(writer: JsonWriter, value_: APSBidExtension?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("targeting")
        aPSTargettingAdapter.toJson(writer, value_.targeting)
        writer.endObject()
    }
}
